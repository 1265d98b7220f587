// Stand-in for Forge 1.20.1 net.minecraftforge.fml.common.Mod: the mod-class annotation and its auto-subscriber marker (subscribers go on the Forge bus).
package net.minecraftforge.fml.common;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        String modid() default "";
    }
}
