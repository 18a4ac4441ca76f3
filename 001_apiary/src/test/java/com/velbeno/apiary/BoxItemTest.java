/*
 * Covers boxes as items and their recipes. Breaking a filled input, flower or output box keeps its
 * data in the dropped item, and placing that item restores it. Upgrade items raise a placed box by
 * exactly one tier and keep its contents. Tooltips show each box's capacity, crafting-grid box
 * upgrades and multi-job recipes survive a network round trip, and the JEI category lays out both
 * datapack and per-bee recipes. Each test builds a fresh world with Hosts.world() and drives it
 * with text commands through Hosts.run, asserting on the printed output or reading the world
 * directly.
 */
package com.velbeno.apiary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.blockentity.InputBlockEntity;
import com.velbeno.apiary.config.ApiaryConfig;
import com.velbeno.apiary.jei.MultiJobRecipeCategory;
import com.velbeno.apiary.recipe.BoxUpgradeRecipe;
import com.velbeno.apiary.recipe.MultiJobRecipe;

import host.HostRunner;

import java.util.List;

import mezz.jei.library.runtime.JeiRuntime.RecordedSlot;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;

import org.junit.jupiter.api.Test;

class BoxItemTest {
    /**
     * Command that gives one filled bee cage; piping it into an input box stores a bee there.
     */
    private static final String BEE = "give productivebees:bee_cage 1 {entity:\"productivebees:iron_bee\",name:\"Iron\"}";

    /**
     * Text of the data at (x, 64, 0); the same text appears inside the BlockEntityTag of a broken
     * box's drop, so tests compare it before a break and after a place.
     */
    private static String data(HostRunner host, int x) {
        return host.level.m_7702_(new BlockPos(x, 64, 0)).m_187482_().toString();
    }

    /**
     * The player's main-hand stack, printed as count and item id.
     */
    private static String held(HostRunner host) {
        return host.player.m_21120_(InteractionHand.MAIN_HAND).toString();
    }

    @Test
    void brokenBoxesKeepTheirContentsAndGiveThemBackWhenPlaced() {
        HostRunner host = Hosts.world();
        // Each row places one box kind at 0 64 0 and pipes contents into it; the output box row
        // pipes both a fluid and items.
        String[][] fills = {
                {"place 0 64 0 mystianapiary:input_block", BEE, "pipe 0 64 0"},
                {"place 0 64 0 mystianapiary:flower_block", "give minecraft:dandelion 3", "pipe 0 64 0"},
                {"place 0 64 0 mystianapiary:output_block", "give minecraft:water_bucket", "pipe 0 64 0",
                        "give minecraft:honeycomb 5", "pipe 0 64 0"}};
        // Position 0 is broken each round and reused, while the drop is placed at x = i + 1, so
        // the restored boxes sit at 1, 2 and 3 side by side.
        for (int i = 0; i < fills.length; i++) {
            Hosts.run(host, fills[i]);
            String before = data(host, 0);
            String out = Hosts.run(host, "break 0 64 0");
            // The drop must carry exactly the pre-break data, wrapped as its BlockEntityTag.
            assertTrue(out.contains("{BlockEntityTag:" + before + "}"), out);
            assertTrue(Hosts.run(host, "tooltip").endsWith("Has contents\n"));
            // A place command without a block id places the stack in hand, here the box just
            // broken.
            Hosts.run(host, "place " + (i + 1) + " 64 0");
            // Equal text shows the contents came back unchanged.
            assertEquals(before, data(host, i + 1));
        }
        // An empty box carries no contents line.
        Hosts.run(host, "place 0 64 0 mystianapiary:flower_block", "break 0 64 0");
        assertFalse(Hosts.run(host, "tooltip").contains("Has contents"));
    }

    @Test
    void tierUpgradeItemsRaiseOnlyTheirOwnBoxInPlace() {
        HostRunner host = Hosts.world();
        Hosts.run(host, "place 0 64 0 mystianapiary:input_block", BEE, "pipe 0 64 0");
        String bees = data(host, 0);
        // Two upgrade items are given but only one is used, so one must still be held afterwards.
        String out = Hosts.run(host, "give mystianapiary:input_upgrade_1 2", "use 0 64 0", "look 0 64 0");
        assertTrue(out.contains("use: CONSUME, holding 1 mystianapiary:input_upgrade_1"), out);
        assertTrue(out.contains("state: Block{mystianapiary:input_block_t1}"), out);
        assertEquals(bees, data(host, 0));
        // A tier 1 input box offers 54 slots.
        assertEquals(54, assertInstanceOf(InputBlockEntity.class, host.level.m_7702_(new BlockPos(0, 64, 0))).getSlotCount());

        Hosts.run(host, "place 1 64 0 mystianapiary:output_block", "give minecraft:water_bucket", "pipe 1 64 0",
                "give minecraft:honeycomb 5", "pipe 1 64 0", "give mystianapiary:output_upgrade_1", "use 1 64 0");
        assertTrue(Hosts.run(host, "look 1 64 0").contains("state: Block{mystianapiary:output_block_t1}"));
        // The output box keeps its count of 5 outside the Item tag, and its 1000 mB of water,
        // across the tier change.
        assertTrue(data(host, 1).contains("{Slot:0,Item:{id:\"minecraft:honeycomb\",Count:1b},Count:5}"), data(host, 1));
        assertTrue(data(host, 1).contains("{FluidName:\"minecraft:water\",Amount:1000}"), data(host, 1));
        // The single upgrade item was used up, leaving the hand empty.
        assertEquals("0 minecraft:air", held(host));

        // The tier 2 upgrade does nothing to a base flower box; the tier 1 one raises it, kept in creative mode.
        Hosts.run(host, "place 2 64 0 mystianapiary:flower_block", "give minecraft:dandelion 3", "pipe 2 64 0");
        String flowers = data(host, 2);
        out = Hosts.run(host, "give mystianapiary:flower_upgrade_2", "use 2 64 0", "close", "look 2 64 0");
        assertTrue(out.contains("holding 1 mystianapiary:flower_upgrade_2"), out);
        assertTrue(out.contains("state: Block{mystianapiary:flower_block}"), out);
        assertEquals(flowers, data(host, 2));
        host.player.setCreative(true);
        out = Hosts.run(host, "give mystianapiary:flower_upgrade_1", "use 2 64 0", "look 2 64 0");
        assertTrue(out.contains("use: CONSUME, holding 1 mystianapiary:flower_upgrade_1"), out);
        assertTrue(out.contains("state: Block{mystianapiary:flower_block_t1}"), out);
        // Raising the tier only widens the inventory Size from 27 to 54; everything else in the
        // data stays identical.
        assertEquals(flowers.replace("Size:27", "Size:54"), data(host, 2));
    }

    @Test
    void tooltipsShowKindCapacityMultiplierAndUpgradeLines() {
        HostRunner host = Hosts.world();
        // Indexed by tier.level, so levels 0 to 3 map to the base id and the _t1 to _t3 ids.
        String[] suffix = {"", "_t1", "_t2", "_t3"};
        for (ModuleTier tier : ModuleTier.values()) {
            String s = suffix[tier.level];
            assertTrue(Hosts.run(host, "tooltip mystianapiary:input_block" + s)
                    .endsWith("Holds bees for the apiary\nBee slots: " + tier.slots + "\n"));
            assertTrue(Hosts.run(host, "tooltip mystianapiary:flower_block" + s)
                    .endsWith("Holds flowers for the apiary\nFlower slots: " + tier.slots + "\n"));
            assertTrue(Hosts.run(host, "tooltip mystianapiary:output_block" + s)
                    .endsWith("Stores the apiary's produce\n" + tier.slots + " slots, " + tier.itemCapacity + " items per slot\n"));
            // Centrifuge upgrade tooltips show the multiplier that ApiaryConfig gives for that
            // level.
            assertTrue(Hosts.run(host, "tooltip mystianapiary:upgrade_centrifuge" + s)
                    .contains("\nOutput multiplier: x" + ApiaryConfig.centrifugeMultiplier(tier.level) + "\n"));
        }
        // The controller item's tooltip is exactly these two lines, with no capacity line.
        assertEquals("Apiary Controller\nControls the apiary and holds its upgrades\n", Hosts.run(host, "tooltip mystianapiary:upgrade_block"));
        for (String kind : List.of("input", "flower", "output")) {
            // Every kind's upgrade items 1 to 3 end with the same two usage lines.
            for (int n = 1; n <= 3; n++) {
                assertTrue(Hosts.run(host, "tooltip mystianapiary:" + kind + "_upgrade_" + n)
                        .endsWith("\nUse on a box to raise its tier\nWorks only on the tier just below\n"), kind + n);
            }
        }
    }

    @Test
    void boxUpgradeRecipeCarriesTheBoxDataAndSurvivesTheNetwork() {
        HostRunner host = Hosts.world();
        Hosts.run(host, "place 0 64 0 mystianapiary:input_block", BEE, "pipe 0 64 0");
        String bees = data(host, 0);
        // The box is broken first, so the crafting grid gets the dropped box with its data next to
        // one upgrade item.
        String out = Hosts.run(host, "break 0 64 0", "give mystianapiary:input_upgrade_1 2",
                "craft mystianapiary:input_upgrade_1 mystianapiary:input_block");
        // The crafted higher-tier box carries the broken box's data unchanged; the id in brackets
        // names the recipe that matched.
        assertTrue(out.contains("crafted 1 mystianapiary:input_block_t1{BlockEntityTag:" + bees + "} (apiarytest:input_box_t1)"), out);
        // With the ingredients in the other order and a box without data, the same recipe still
        // matches and the result has no tag.
        out = Hosts.run(host, "give mystianapiary:input_block", "craft mystianapiary:input_block mystianapiary:input_upgrade_1");
        assertTrue(out.contains("crafted 1 mystianapiary:input_block_t1 (apiarytest:input_box_t1)"), out);

        Recipe<?> recipe = host.level.m_7465_().byKey(new ResourceLocation("apiarytest:input_box_t1")).orElseThrow();
        assertInstanceOf(BoxUpgradeRecipe.class, roundTrip(recipe));
    }

    /** Writes the recipe in its network form, reads it back and checks that writing it again gives the same bytes. */
    @SuppressWarnings("unchecked")
    private static Recipe<?> roundTrip(Recipe<?> recipe) {
        // The recipe's own serializer writes it and reads it back.
        RecipeSerializer<Recipe<?>> serializer = (RecipeSerializer<Recipe<?>>) recipe.m_7707_();
        FriendlyByteBuf buf = new FriendlyByteBuf();
        serializer.m_6178_(buf, recipe);
        byte[] bytes = buf.toByteArray();
        Recipe<?> back = serializer.m_8005_(recipe.m_6423_(), buf);
        // Reading must consume exactly what writing produced; leftover bytes would mean the reader
        // skipped a field.
        assertEquals(0, buf.readableBytes());
        FriendlyByteBuf again = new FriendlyByteBuf();
        serializer.m_6178_(again, back);
        // A second write of the read-back recipe must give identical bytes, so no field is lost or
        // changed on the way.
        assertArrayEquals(bytes, again.toByteArray());
        assertEquals(recipe.m_6423_(), back.m_6423_());
        assertEquals(serializer, back.m_7707_());
        return back;
    }

    @Test
    void multiJobRecipeMatchesAThenBAndSurvivesTheNetwork() {
        HostRunner host = Hosts.world();
        // An empty cage, with no entity tag.
        ItemStack cage = new ItemStack(cy.jdkdigital.productivebees.init.ModItems.BEE_CAGE.get());
        ItemStack dandelion = new ItemStack(Items.DANDELION);
        ItemStack filled = cage.m_41777_();
        // A copy of the cage given an entity tag becomes a filled cage.
        filled.m_41784_().m_128359_("entity", "productivebees:iron_bee");
        ResourceLocation id = new ResourceLocation("apiarytest:cage_and_dandelion");
        // Only the cage in slot 0 with the dandelion in slot 1 matches; the swapped order finds
        // nothing, and neither does a cage holding a bee.
        assertEquals(id, find(host, cage, dandelion).m_6423_());
        assertNull(find(host, dandelion, cage));
        assertNull(find(host, filled, dandelion));

        MultiJobRecipe recipe = (MultiJobRecipe) host.level.m_7465_().byKey(id).orElseThrow();
        MultiJobRecipe back = assertInstanceOf(MultiJobRecipe.class, roundTrip(recipe));
        // Processing time and block output survive the round trip.
        assertEquals(200, back.getProcessingTime());
        assertEquals("1 minecraft:honeycomb_block", back.getBlockOutput().toString());
    }

    private static MultiJobRecipe find(HostRunner host, ItemStack a, ItemStack b) {
        // Two-slot grid with a in slot 0 and b in slot 1; the lookup returns the first
        // MultiJobRecipe matching it, or null when none does.
        SimpleContainer grid = new SimpleContainer(2);
        grid.setItem(0, a);
        grid.setItem(1, b);
        return host.level.m_7465_().m_44015_(MultiJobRecipe.TYPE, grid, host.level).orElse(null);
    }

    @Test
    void jeiShowsMultiJobRecipesAndPerBeeRecipes() {
        HostRunner host = Hosts.world();
        String out = Hosts.run(host, "jei");
        assertTrue(out.contains("category mystianapiary:multi_job \"Apiary Jobs\""), out);
        // The datapack recipe shows its two inputs in one column 18 px apart, and both outputs in
        // a single output slot.
        assertTrue(out.contains("""
                  recipe 0 apiarytest:cage_and_dandelion
                    slot INPUT at 26,18: [1 productivebees:bee_cage]
                      tooltip of 1 productivebees:bee_cage: [Bee Cage]
                    slot INPUT at 26,36: [1 minecraft:dandelion]
                      tooltip of 1 minecraft:dandelion: [Dandelion]
                    slot OUTPUT at 152,18: [1 minecraft:honeycomb, 1 minecraft:honeycomb_block]
                """), out);

        ResourceLocation bee = new ResourceLocation("productivebees:iron_bee");
        // forBee derives the recipe id from the bee id: productivebees:iron_bee gives
        // mystianapiary:bee_iron_bee.
        MultiJobRecipe perBee = MultiJobRecipe.forBee(bee, new ItemStack(Items.DANDELION), new ItemStack(Items.f_42784_), new ItemStack(Items.f_42784_));
        assertEquals(new ResourceLocation("mystianapiary:bee_iron_bee"), perBee.m_6423_());
        List<RecordedSlot> slots = host.jei.layoutRecipe(MultiJobRecipeCategory.RECIPE_TYPE, perBee);
        // The cage input carries the bee's entity tag, so JEI shows a filled cage; the output slot
        // lists one stack.
        assertEquals(List.of("INPUT 26,18 [1 productivebees:bee_cage{entity:\"productivebees:iron_bee\"}]",
                        "INPUT 26,36 [1 minecraft:dandelion]", "OUTPUT 152,18 [1 minecraft:honeycomb]"),
                slots.stream().map(s -> s.role() + " " + s.x() + "," + s.y() + " " + s.stacks()).toList());
        // reduce keeps the last element, so the output slot's final tooltip line must name the
        // bee.
        assertEquals("Bee: productivebees:iron_bee",
                slots.get(2).tooltips().get(0).stream().map(Component::getString).reduce((a, b) -> b).orElseThrow());
    }
}
