// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Blocks: the block constants the mod and the flat world use, registered by id.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class Blocks {
    /**
     * Unknown ids give null from byId, while vanilla's block registry falls back to air, and only
     * blocks passed through reg are found.
     */
    private static final Map<ResourceLocation, Block> REGISTRY = new LinkedHashMap<>();

    @SafeVarargs
    private static <B extends Block> B reg(B block, TagKey<Block>... tags) {
        REGISTRY.put(block.id(), block);
        for (TagKey<Block> t : tags) block.addTag(t);
        return block;
    }

    @SafeVarargs
    private static Block simple(String path, int kind, SoundType sound, TagKey<Block>... tags) {
        return reg(new Block(path, kind, sound), tags);
    }

    /** AIR */ public static final Block f_50016_ = simple("air", Block.AIR, SoundType.EMPTY);
    /** STONE */ public static final Block f_50069_ = simple("stone", Block.SOLID, SoundType.STONE, BlockTags.f_13061_);
    /** BEDROCK */ public static final Block f_50752_ = simple("bedrock", Block.SOLID, SoundType.STONE);
    /** GRASS_BLOCK */ public static final Block f_50440_ = simple("grass_block", Block.SOLID, SoundType.GRASS, BlockTags.f_144274_);
    /** DIRT */ public static final Block f_50493_ = simple("dirt", Block.SOLID, SoundType.GRAVEL, BlockTags.f_144274_);
    /** COARSE_DIRT */ public static final Block f_50546_ = simple("coarse_dirt", Block.SOLID, SoundType.GRAVEL, BlockTags.f_144274_);
    /** PODZOL */ public static final Block f_50599_ = simple("podzol", Block.SOLID, SoundType.GRAVEL, BlockTags.f_144274_);
    /** MYCELIUM */ public static final Block f_50195_ = simple("mycelium", Block.SOLID, SoundType.GRASS, BlockTags.f_144274_);
    /** GRAVEL */ public static final Block f_49994_ = simple("gravel", Block.SOLID, SoundType.GRAVEL);
    /** CLAY */ public static final Block f_50129_ = simple("clay", Block.SOLID, SoundType.GRAVEL);
    /** SNOW (a snow layer) */ public static final Block f_50125_ = simple("snow", Block.REPLACEABLE, SoundType.SNOW);
    /** SNOW_BLOCK */ public static final Block f_50127_ = simple("snow_block", Block.SOLID, SoundType.SNOW);
    /** WATER (a source block) */ public static final Block f_49990_ = simple("water", Block.FLUID, SoundType.EMPTY);
    /** FARMLAND */ public static final Block f_50093_ = reg(new FarmBlock("farmland", SoundType.GRAVEL));
    /** WHEAT */ public static final Block f_50092_ = reg(new CropBlock("wheat", SoundType.CROP));
    /** DIRT_PATH */ public static final Block f_152481_ = simple("dirt_path", Block.PARTIAL, SoundType.GRASS);
    /** LADDER */ public static final Block f_50155_ = reg(new LadderBlock("ladder", SoundType.LADDER));
    /** LANTERN */ public static final Block f_50681_ = simple("lantern", Block.PARTIAL, SoundType.LANTERN);
    /** BELL */ public static final Block f_50680_ = reg(new BellBlock("bell", SoundType.ANVIL));
    /** LECTERN */ public static final Block f_50624_ = reg(new LecternBlock("lectern", SoundType.WOOD));
    /** BARREL */ public static final Block f_50618_ = reg(new BarrelBlock("barrel", SoundType.WOOD));
    /** SMOKER */ public static final Block f_50619_ = reg(new Block("smoker", Block.SOLID, SoundType.STONE, BlockStateProperties.f_61443_));
    /** BLAST_FURNACE */ public static final Block f_50620_ = reg(new Block("blast_furnace", Block.SOLID, SoundType.STONE, BlockStateProperties.f_61443_));
    /** GRINDSTONE */ public static final Block f_50623_ = simple("grindstone", Block.PARTIAL, SoundType.STONE);
    /** STONECUTTER */ public static final Block f_50679_ = simple("stonecutter", Block.PARTIAL, SoundType.STONE);
    /** ANVIL */ public static final Block f_50322_ = simple("anvil", Block.PARTIAL, SoundType.ANVIL);
    /** CHIPPED_ANVIL */ public static final Block f_50323_ = simple("chipped_anvil", Block.PARTIAL, SoundType.ANVIL);
    /** DAMAGED_ANVIL */ public static final Block f_50324_ = simple("damaged_anvil", Block.PARTIAL, SoundType.ANVIL);
    /** CAULDRON */ public static final Block f_50256_ = simple("cauldron", Block.PARTIAL, SoundType.STONE);
    /** WATER_CAULDRON */ public static final Block f_152476_ = reg(new LayeredCauldronBlock("water_cauldron", SoundType.STONE));
    /** STONE_BRICK_WALL */ public static final Block f_50609_ = reg(new Block("stone_brick_wall", Block.PARTIAL, SoundType.STONE, BlockStateProperties.f_61362_));
    /** GOLD_BLOCK */ public static final Block f_50074_ = simple("gold_block", Block.SOLID, SoundType.METAL);
    /** OAK_PLANKS */ public static final Block f_50705_ = simple("oak_planks", Block.SOLID, SoundType.WOOD);
    /** OAK_LOG */ public static final Block f_49999_ = simple("oak_log", Block.SOLID, SoundType.WOOD, BlockTags.f_13106_);
    /** OAK_LEAVES */ public static final Block f_50050_ = simple("oak_leaves", Block.PARTIAL, SoundType.GRASS, BlockTags.f_13035_);
    /** HAY_BLOCK */ public static final Block f_50335_ = simple("hay_block", Block.SOLID, SoundType.GRASS);
    /** STONE_BRICKS */ public static final Block f_50222_ = simple("stone_bricks", Block.SOLID, SoundType.STONE);
    /** EMERALD_BLOCK */ public static final Block f_50268_ = simple("emerald_block", Block.SOLID, SoundType.METAL);
    /** BRICKS */ public static final Block f_50076_ = simple("bricks", Block.SOLID, SoundType.STONE);

    /** The block registered under this id, or null. */
    public static Block byId(ResourceLocation id) { return REGISTRY.get(id); }
}
