/*
 * Mod entry point. The loader builds it with its loading context, and the constructor registers
 * the server config spec and the network channel before logging that the mod has loaded.
 */
package com.prinevex.recruitsvillages;

import com.prinevex.recruitsvillages.config.RecruitsVillagesConfig;
import com.prinevex.recruitsvillages.network.RVNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(RecruitsVillages.MODID)
public class RecruitsVillages {

    public static final String MODID = "recruitsvillages";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Constructor. Registers the server config and the network channel.
     */
    public RecruitsVillages(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.SERVER, RecruitsVillagesConfig.SPEC);
        RVNetwork.register();
        LOGGER.info("Recruits: Living Villages loaded.");
    }
}
