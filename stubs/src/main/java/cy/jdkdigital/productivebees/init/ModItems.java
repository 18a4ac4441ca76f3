// Stand-in for Productive Bees (1.20.1): the PB items the apiary mod uses, with the items of PB's blocks.
package cy.jdkdigital.productivebees.init;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.common.item.BeeCage;
import cy.jdkdigital.productivebees.common.item.CombBlockItem;
import cy.jdkdigital.productivebees.common.item.CombItem;
import cy.jdkdigital.productivebees.common.item.Gene;
import cy.jdkdigital.productivebees.common.item.SturdyBeeCage;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import java.util.function.Supplier;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ProductiveBees.MODID);

    public static final RegistryObject<Item> BEE_CAGE = ITEMS.register("bee_cage", () -> new BeeCage(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> STURDY_BEE_CAGE = ITEMS.register("sturdy_bee_cage", () -> new SturdyBeeCage(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> CONFIGURABLE_HONEYCOMB = ITEMS.register("configurable_honeycomb", () -> new CombItem(new Item.Properties()));
    public static final RegistryObject<Item> CONFIGURABLE_COMB_BLOCK = ITEMS.register("configurable_comb",
            () -> new CombBlockItem(ModBlocks.CONFIGURABLE_COMB.get(), new Item.Properties()));
    public static final RegistryObject<Item> HONEYCOMB_MILKY = plain("honeycomb_milky");
    public static final RegistryObject<Item> HONEYCOMB_GHOSTLY = plain("honeycomb_ghostly");
    public static final RegistryObject<Item> HONEYCOMB_POWDERY = plain("honeycomb_powdery");

    /**
     * These upgrades are plain Items here, while PB gives its upgrades their own item class.
     */
    public static final RegistryObject<Item> UPGRADE_BEE_SAMPLER = plain("upgrade_bee_sampler");
    public static final RegistryObject<Item> UPGRADE_COMB_BLOCK = plain("upgrade_comb_block");
    public static final RegistryObject<Item> UPGRADE_PRODUCTIVITY = plain("upgrade_productivity");
    public static final RegistryObject<Item> UPGRADE_PRODUCTIVITY_2 = plain("upgrade_productivity_2");
    public static final RegistryObject<Item> UPGRADE_PRODUCTIVITY_3 = plain("upgrade_productivity_3");
    public static final RegistryObject<Item> UPGRADE_PRODUCTIVITY_4 = plain("upgrade_productivity_4");
    public static final RegistryObject<Item> UPGRADE_TIME = plain("upgrade_time");

    public static final RegistryObject<Item> GENE = ITEMS.register("gene", () -> new Gene(new Item.Properties()));
    public static final RegistryObject<Item> HONEY_BUCKET = ITEMS.register("honey_bucket",
            () -> new BucketItem(ModFluids.HONEY.get(), new Item.Properties().m_41487_(1)));

    // Items of PB's blocks, under the blocks' ids.
    public static final RegistryObject<Item> AMBER = block("amber", ModBlocks.AMBER::get);
    public static final RegistryObject<Item> COMB_MILKY = block("comb_milky", ModBlocks.COMB_MILKY::get);
    public static final RegistryObject<Item> COMB_GHOSTLY = block("comb_ghostly", ModBlocks.COMB_GHOSTLY::get);
    public static final RegistryObject<Item> COMB_POWDERY = block("comb_powdery", ModBlocks.COMB_POWDERY::get);

    private ModItems() {}

    private static RegistryObject<Item> plain(String name) { return ITEMS.register(name, () -> new Item(new Item.Properties())); }

    private static RegistryObject<Item> block(String name, Supplier<net.minecraft.world.level.block.Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
