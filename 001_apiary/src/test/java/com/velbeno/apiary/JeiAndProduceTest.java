/*
 * Covers the JEI registrations and hover lookup of the apiary screens, and the bee produce lookup
 * in BeeCombRecipeProvider. The JEI tests read what the host "jei" and "hover" commands print,
 * once with productivebees in the mod list and once with it removed for a moment. The produce
 * tests compare one-roll results from getAllOutputsDynamic, sampled results from
 * getAllOutputsSampledWithSource and the path trace from explainProduceLookup. Each produce test
 * clears the provider's static caches both before and in a finally block, because lookups and
 * rebuildIndexes leave state behind that would carry into the next test.
 */
package com.velbeno.apiary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbeno.apiary.recipe.BeeCombRecipeProvider;
import com.velbeno.apiary.recipe.BeeCombRecipeProvider.SampledOutputs;

import cy.jdkdigital.productivebees.init.ModItems;

import host.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.TagParser;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JeiAndProduceTest {

    /**
     * The printed form of an iron configurable honeycomb, matched against ItemStack toString
     * output.
     */
    private static final String IRON_COMB = "productivebees:configurable_honeycomb{EntityTag:{type:\"productivebees:iron\"}}";

    @Test
    void jeiListsTheBoxesAsProductiveBeesCatalystsOnlyWhenThatModIsLoaded() {
        String out = Hosts.run(Hosts.world(), "jei");
        assertTrue(out.contains("catalysts for productivebees:advanced_beehive (no category registered): "
                + "[1 mystianapiary:upgrade_block, 1 mystianapiary:input_block]"), out);
        assertTrue(out.contains("catalysts for productivebees:bee_flowering (no category registered): [1 mystianapiary:flower_block]"), out);
        assertTrue(out.contains("catalysts for productivebees:centrifuge (no category registered): [1 mystianapiary:output_block]"), out);
        assertTrue(out.contains("gui handler for com.velbeno.apiary.client.screen.InputBlockScreen: com.velbeno.apiary.jei.InputBlockJeiHandler"), out);
        assertTrue(out.contains("gui handler for com.velbeno.apiary.client.screen.Simple9x3Screen: com.velbeno.apiary.jei.OutputBlockJeiHandler"), out);

        // With productivebees gone from the mod list, the next world registers as if that mod were
        // absent; the finally block puts it back for the other tests.
        ModList.get().getMods().remove("productivebees");
        try {
            out = Hosts.run(Hosts.world(), "jei");
        } finally {
            ModList.get().getMods().add("productivebees");
        }
        // Without productivebees only the box's own multi_job category is registered.
        assertTrue(out.contains("category mystianapiary:multi_job"), out);
        assertFalse(out.contains("catalysts"), out);
        assertFalse(out.contains("gui handler"), out);
    }

    @Test
    void hoverGivesTheBeeOfAFilledBeeSlotAndTheFluidOfAnItemlessTank() {
        // 27-slot boxes: the screen's left/top are 125/35, slot 0 at 133,54 and slot 1 at 151,54.
        String in = Hosts.run(Hosts.world(), "place 0 64 0 mystianapiary:input_block",
                "give productivebees:bee_cage 1 {entity:\"productivebees:configurable_bee\",type:\"productivebees:iron\"}",
                "use 0 64 0", "click 54", "click 0", "hover 140 60", "hover 155 60");
        // The first hover falls inside slot 0 and finds the iron bee; the second falls on the
        // empty slot 1 and finds nothing.
        assertTrue(in.contains("ingredient BeeIngredient{productivebees:iron, entity productivebees:configurable_bee} at Rect2i[133,54 16x16]\n"
                + "no ingredient\n"), in);

        String out = Hosts.run(Hosts.world(), "place 2 64 0 mystianapiary:output_block",
                "give minecraft:water_bucket", "pipe 2 64 0", "give minecraft:honeycomb 5", "pipe 2 64 0",
                "give minecraft:lava_bucket", "pipe 2 64 0", "give minecraft:honeycomb", "use 2 64 0",
                "hover 140 60", "hover 155 60", "hover 175 60");
        // Slot 0 holds the honeycomb over its water, slot 1 only lava, slot 2 nothing.
        assertTrue(out.contains("no ingredient\ningredient 1000 mB minecraft:lava at Rect2i[151,54 16x16]\nno ingredient\n"), out);
    }

    @Test
    void hoverHitBoxIsTheSlotsHalfOpen16x16Square() {
        // 133,54 and 148,69 are opposite corners of slot 0; 132 and 149 across and 53 and 70 down
        // lie just outside, so the hit box is [133,149) by [54,70).
        String in = Hosts.run(Hosts.world(), "place 0 64 0 mystianapiary:input_block",
                "give productivebees:bee_cage 1 {entity:\"productivebees:configurable_bee\",type:\"productivebees:iron\"}",
                "use 0 64 0", "click 54", "click 0", "hover 133 54", "hover 148 69", "hover 132 60", "hover 149 60", "hover 140 53", "hover 140 70");
        String hit = "ingredient BeeIngredient{productivebees:iron, entity productivebees:configurable_bee} at Rect2i[133,54 16x16]\n";
        assertTrue(in.endsWith(hit + hit + "no ingredient\n".repeat(4)), in);
    }

    /**
     * A single plain bee cage whose whole tag is the given SNBT.
     */
    private static ItemStack cage(String snbt) {
        ItemStack cage = new ItemStack(ModItems.BEE_CAGE.get());
        cage.m_41751_(TagParser.m_129359_(snbt));
        return cage;
    }

    /**
     * Returns the list's toString so results can be compared as text with counts and tags.
     */
    private static String dynamic(String cageSnbt, ItemStack flower, Level level) {
        return BeeCombRecipeProvider.getAllOutputsDynamic(cage(cageSnbt), flower, level, false).toString();
    }

    /**
     * Unlike the input box test's iron bee, this one has no name or productivity keys.
     */
    private static final String IRON = "{entity:\"productivebees:configurable_bee\",type:\"productivebees:iron\"}";

    @Test
    void beeProduceRecipesGiveACagesOutputs() {
        Level level = Hosts.world().level;
        BeeCombRecipeProvider.clearCaches();
        try {
            ItemStack dandelion = new ItemStack(Items.DANDELION);
            // With a dandelion the iron bee yields 2 combs, an ingot and a stone.
            assertEquals("[2 " + IRON_COMB + ", 1 minecraft:iron_ingot, 1 minecraft:stone]", dynamic(IRON, dandelion, level));
            // Stone is no valid flower here, so nothing comes out.
            assertEquals("[]", dynamic(IRON, new ItemStack(Items.STONE), level));
            assertEquals("[1 productivebees:configurable_honeycomb{EntityTag:{type:\"productivebees:copper\"}}]",
                    dynamic("{entity:\"productivebees:configurable_bee\",type:\"productivebees:copper\"}", dandelion, level));

            // 200 attempts: the comb always hits (2 a hit), the ingot about half the time, the stone never.
            SampledOutputs sampled = BeeCombRecipeProvider.getAllOutputsSampledWithSource(cage(IRON), dandelion, level, false, 200);
            assertTrue(sampled.fromBeeProduce);
            List<ItemStack> combs = sampled.items.stream().filter(s -> s.m_41720_() == ModItems.CONFIGURABLE_HONEYCOMB.get()).toList();
            // 200 hits at 2 combs each make 400, split into six stacks of 64 (384) plus 16.
            assertEquals("[64, 64, 64, 64, 64, 64, 16]", combs.stream().map(ItemStack::m_41613_).toList().toString());
            // substring(3) strips the "64 " count prefix and leaves the item's printed form.
            assertEquals(IRON_COMB, combs.get(0).toString().substring(3));
            int ingots = sampled.items.stream().filter(s -> s.m_41720_() == Items.IRON_INGOT).mapToInt(ItemStack::m_41613_).sum();
            // About half of 200 attempts is near 100 ingots, so the wide 50 to 150 window keeps
            // the random draw from failing the test.
            assertTrue(ingots > 50 && ingots < 150, "ingots " + ingots);
            // The items hold only comb and ingot stacks, which proves the stone never dropped.
            assertEquals(combs.size() + sampled.items.stream().filter(s -> s.m_41720_() == Items.IRON_INGOT).count(), sampled.items.size());

            // The lumber bee copies the oak log flower and the quarry bee the stone flower.
            assertEquals("[1 minecraft:oak_log]", dynamic("{entity:\"productivebees:lumber_bee\"}", new ItemStack(Items.OAK_LOG), level));
            assertEquals("[1 minecraft:stone]", dynamic("{entity:\"productivebees:quarry_bee\"}", new ItemStack(Items.STONE), level));

            // The trace tries four paths in order: the recipes and recipe folders, each with and
            // without the _bee suffix, and it marks the first as found.
            assertEquals("used=productivebees:iron productivebees:recipes/bee_produce/iron_bee.json=found "
                    + "productivebees:recipes/bee_produce/iron.json=miss productivebees:recipe/bee_produce/iron_bee.json=miss "
                    + "productivebees:recipe/bee_produce/iron.json=miss", BeeCombRecipeProvider.explainProduceLookup(cage(IRON), level));
        } finally {
            BeeCombRecipeProvider.clearCaches();
        }
    }

    @Test
    void produceLookupFindsConditionFilesAndKeepsSpecialBeesToTheirTags() {
        Level level = Hosts.world().level;
        BeeCombRecipeProvider.clearCaches();
        try {
            ItemStack dandelion = new ItemStack(Items.DANDELION);
            // productivebees:gold has no file of its name; a file in another namespace names it in a bee_exists condition.
            String gold = "{entity:\"productivebees:configurable_bee\",type:\"productivebees:gold\"}";
            // Gold's comb comes through the condition file, so the trace lists no path as found.
            assertEquals("[3 minecraft:honeycomb]", dynamic(gold, dandelion, level));
            assertFalse(BeeCombRecipeProvider.explainProduceLookup(cage(gold), level).contains("found"));
            // A cage without an entity tag stops the lookup at once with no_entity.
            assertEquals("no_entity", BeeCombRecipeProvider.explainProduceLookup(new ItemStack(ModItems.BEE_CAGE.get()), level));
            // A vanilla bee without a recipe falls back to the vanilla comb.
            assertEquals("[1 minecraft:honeycomb]", dynamic("{entity:\"minecraft:bee\"}", dandelion, level));
            // A wrong flower yields nothing even over five attempts.
            SampledOutputs wrongFlower = BeeCombRecipeProvider.getAllOutputsSampledWithSource(cage(IRON), new ItemStack(Items.DIRT), level, false, 5);
            assertEquals("[]", wrongFlower.items.toString());

            // Lumber copies only logs, quarry only its tag minus the dupe blacklist (dirt is in both).
            assertEquals("[]", dynamic("{entity:\"productivebees:lumber_bee\"}", new ItemStack(Items.STONE), level));
            // Dirt is both in the quarry tag and on the blacklist, so it is not copied.
            assertEquals("[]", dynamic("{entity:\"productivebees:quarry_bee\"}", new ItemStack(Items.DIRT), level));
            // An oak log is not in the quarry tag, so the quarry bee yields nothing.
            assertEquals("[]", dynamic("{entity:\"productivebees:quarry_bee\"}", new ItemStack(Items.OAK_LOG), level));
            SampledOutputs logs = BeeCombRecipeProvider.getAllOutputsSampledWithSource(cage("{entity:\"productivebees:lumber_bee\"}"),
                    new ItemStack(Items.OAK_LOG), level, false, 70);
            // 70 attempts copy 70 logs, split into 64 and 6, and the source is the flower copy
            // rather than a bee produce recipe.
            assertEquals("[64 minecraft:oak_log, 6 minecraft:oak_log]", logs.items.toString());
            assertFalse(logs.fromBeeProduce);
        } finally {
            BeeCombRecipeProvider.clearCaches();
        }
    }

    @Test
    void rebuildIndexesKeepsEveryFilesBeeUntilTheCachesAreCleared(@TempDir Path dir) throws Exception {
        // The file is named after alpha, but its bee_exists condition names beta, so the index
        // must tie the file to both bees.
        Path file = dir.resolve("data/apiarytest/recipes/bee_produce/alpha_bee.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"conditions\":[{\"type\":\"productivebees:bee_exists\",\"bee\":\"productivebees:beta\"}],"
                + "\"results\":[{\"item\":\"minecraft:iron_ingot\",\"count\":4}]}");
        // This world loads the temporary datapack only to supply a resource manager for
        // rebuildIndexes.
        HostRunner withPack = new HostRunner(List.of(dir));
        // The lookups run in a world without that datapack, so only the index knows the file.
        Level level = Hosts.world().level;
        ItemStack dandelion = new ItemStack(Items.DANDELION);
        String alpha = "{entity:\"productivebees:configurable_bee\",type:\"productivebees:alpha\"}";
        String beta = "{entity:\"productivebees:configurable_bee\",type:\"productivebees:beta\"}";
        try {
            BeeCombRecipeProvider.rebuildIndexes(withPack.level.m_7654_().m_177941_());
            // alpha matches through the file name and beta through the condition, and both give 4
            // ingots.
            assertEquals("[4 minecraft:iron_ingot]", dynamic(alpha, dandelion, level));
            assertEquals("[4 minecraft:iron_ingot]", dynamic(beta, dandelion, level));
            // A single sample returns one stack of 4 ingots.
            assertEquals(4, BeeCombRecipeProvider.getAllOutputsSampledWithSource(cage(beta), dandelion, level, false, 1).items.get(0).m_41613_());
            // The class path's files are indexed too.
            assertEquals("[2 " + IRON_COMB + ", 1 minecraft:iron_ingot, 1 minecraft:stone]", dynamic(IRON, dandelion, level));

            // Clearing drops the index, and this level lacks the pack, so alpha falls back to its
            // own configurable comb.
            BeeCombRecipeProvider.clearCaches();
            assertEquals("[1 productivebees:configurable_honeycomb{EntityTag:{type:\"productivebees:alpha\"}}]", dynamic(alpha, dandelion, level));
        } finally {
            BeeCombRecipeProvider.clearCaches();
        }
    }
}
