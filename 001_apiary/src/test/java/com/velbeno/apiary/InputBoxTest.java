/*
 * Drives the input box through the host runner's text commands and then checks both the printed
 * output and the block entity read back with box(). Each test builds a fresh world with
 * Hosts.world and places boxes at y 64 and z 0, spaced along x. Menu indices put the bee slots
 * first and the 36 player slots after them, so in a 27-bee box click 54 is hotbar slot 0, where
 * the tests pick up what give just handed out. Bee positions are checked through the name helper
 * and the cursor stack through carried.
 */
package com.velbeno.apiary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbeno.apiary.blockentity.InputBlockEntity;
import com.velbeno.apiary.client.screen.InputBlockScreen;
import com.velbeno.apiary.menu.InputBlockMenu;

import cy.jdkdigital.productivebees.init.ModItems;

import host.HostRunner;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/** The input box: opening it, bees in and out through cages, automation, comparator, hover and saving. */
class InputBoxTest {
    /**
     * IRON is the SNBT of a configurable iron bee; IRON_CAGE takes a count and BOX takes an x
     * coordinate through formatted.
     */
    private static final String IRON = "{entity:\"productivebees:configurable_bee\",type:\"productivebees:iron\",name:\"Iron Bee\",bee_productivity:2}";
    private static final String IRON_CAGE = "productivebees:bee_cage %d " + IRON;
    private static final String BOX = "place %d 64 0 mystianapiary:input_block";

    /**
     * The cast assumes an input box stands at that x, which BOX placed earlier in the same test.
     */
    private static InputBlockEntity box(HostRunner host, int x) {
        return (InputBlockEntity) host.level.m_7702_(new BlockPos(x, 64, 0));
    }

    /**
     * Gives null for an empty slot, so assertions can compare against either null or a display
     * name.
     */
    private static String name(InputBlockEntity box, int slot) {
        return box.getInhabitantAt(slot) == null ? null : box.getInhabitantAt(slot).getDisplayName();
    }

    /**
     * Reads the cursor stack from the client player's open menu rather than from host.player.
     */
    private static ItemStack carried() {
        return Minecraft.m_91087_().player.containerMenu.m_142621_();
    }

    @Test
    void useOpensTheBoxWithOneBeeSlotPerTierSlotThenThePlayerSlots() {
        HostRunner host = Hosts.world();
        String[] ids = {"input_block", "input_block_t1", "input_block_t2", "input_block_t3"};
        // Each tier adds 27 bee slots, and the menu reports bees plus 36 player slots, so t3 shows
        // 108 + 36 = 144 slots.
        int[] bees = {27, 54, 81, 108};
        for (int i = 0; i < ids.length; i++) {
            // The boxes go to x = 0, 2, 4, 6, so every tier has its own position in the one world.
            String out = Hosts.run(host, "place " + 2 * i + " 64 0 mystianapiary:" + ids[i], "use " + 2 * i + " 64 0", "screen target/in.png");
            assertTrue(out.contains("screen open: InputBlockScreen \"Apiary Input Box\" over InputBlockMenu (" + (bees[i] + 36) + " slots)"), out);
            assertTrue(out.contains("text: 0/" + bees[i] + " bees"), out);
            InputBlockMenu menu = assertInstanceOf(InputBlockMenu.class, host.player.containerMenu);
            assertInstanceOf(InputBlockScreen.class, Minecraft.m_91087_().screen);
            // Index bees-1 is the last bee slot and index bees is the first player slot, which
            // pins the boundary between the two slot groups.
            assertInstanceOf(InputBlockMenu.BeeDisplaySlot.class, menu.f_38839_.get(bees[i] - 1));
            assertFalse(menu.f_38839_.get(bees[i]) instanceof InputBlockMenu.BeeDisplaySlot);
            // Closing here lets the next iteration open a fresh menu for the next tier.
            Hosts.run(host, "close");
        }
    }

    @Test
    void aFilledCageOnABeeSlotPutsItsBeeThere() {
        HostRunner host = Hosts.world();
        // Picks up the two iron cages from hotbar slot 0 and drops one bee into bee slot 3.
        Hosts.run(host, BOX.formatted(0), "give " + IRON_CAGE.formatted(2), "use 0 64 0", "click 54", "click 3");
        InputBlockEntity box = box(host, 0);
        assertEquals("Iron Bee", name(box, 3));
        // The plain cage is used up, so the stack of two drops to one.
        assertEquals(1, carried().m_41613_());
        // a filled cage on an occupied slot changes nothing
        Hosts.run(host, "click 3");
        assertEquals(1, carried().m_41613_());
        assertEquals(1, box.getInhabitantCount());
        // a sturdy cage gives back an empty sturdy cage: to the inventory while filled ones remain, else to the cursor
        Hosts.run(host, "click 54", "give productivebees:sturdy_bee_cage 2 {entity:\"minecraft:bee\"}", "click 54", "click 0");
        // One filled sturdy cage is still on the cursor, so the emptied one went to inventory slot
        // 0.
        assertEquals("1 productivebees:sturdy_bee_cage{entity:\"minecraft:bee\"}", carried().toString());
        assertEquals("1 productivebees:sturdy_bee_cage", host.player.m_150109_().m_8020_(0).toString());
        Hosts.run(host, "click 6");
        // The two vanilla bees sit in slots 0 and 6, next to the iron bee in slot 3.
        assertEquals(List.of("minecraft:bee", "minecraft:bee"), List.of(name(box, 0), name(box, 6)));
        assertEquals("1 productivebees:sturdy_bee_cage", carried().toString());
        // shift-click on the filled cage moved to hotbar slot 1 (menu slot 55) fills the first free slot
        String out = Hosts.run(host, "click 54", "quick 55");
        assertTrue(out.contains("slot 55: 0 minecraft:air"), out);
        // Slots 0, 3 and 6 are taken, so slot 1 is the first free one.
        assertEquals("Iron Bee", name(box, 1));
        // anything that is no cage does nothing on a bee slot
        out = Hosts.run(host, "give minecraft:honeycomb 1", "click 54", "click 4");
        assertTrue(out.endsWith("carried: 1 minecraft:honeycomb\n"), out);
        // The count stays at 4 (slots 0, 1, 3 and 6), and slot 4 stays empty.
        assertEquals(4, box.getInhabitantCount());
        assertNull(box.getInhabitantAt(4));
    }

    @Test
    void anEmptyCageTakesTheBeeOut() {
        HostRunner host = Hosts.world();
        // Puts iron bees in slots 2 and 5, then picks up two empty cages and clicks slot 7, which
        // is empty, before slot 2.
        Hosts.run(host, BOX.formatted(0), "give " + IRON_CAGE.formatted(2), "use 0 64 0", "click 54", "click 2", "click 5",
                "give productivebees:bee_cage 2", "click 54", "click 7", "click 2");
        InputBlockEntity box = box(host, 0);
        // an empty slot gives nothing; from two empty cages one is filled and goes to the inventory
        assertEquals(1, carried().m_41613_());
        assertNull(box.getInhabitantAt(2));
        ItemStack first = host.player.m_150109_().m_8020_(0);
        // The filled cage carries the bee's name in its tag.
        assertEquals("Iron Bee", first.m_41783_().m_128461_("name"));
        // the last empty cage on the cursor becomes the filled one
        Hosts.run(host, "click 5");
        assertEquals(0, box.getInhabitantCount());
        assertEquals(1, carried().m_41613_());
        String tag = carried().m_41783_().toString();
        // Each part of IRON is checked separately, so the key order in the printed tag doesn't
        // matter.
        for (String part : List.of("entity:\"productivebees:configurable_bee\"", "type:\"productivebees:iron\"", "name:\"Iron Bee\"", "bee_productivity:2")) {
            assertTrue(tag.contains(part), tag);
        }
    }

    @Test
    void aPipeInsertsOneBeePerCageUntilTheBoxIsFull() {
        HostRunner host = Hosts.world();
        // 26 iron cages fill 26 of the 27 slots and leave the hand empty; of three sturdy cages
        // only one fits, so two stay held and the emptied cage drops above the box.
        String out = Hosts.run(host, BOX.formatted(0), "give " + IRON_CAGE.formatted(26), "pipe 0 64 0",
                "give productivebees:sturdy_bee_cage 3 {entity:\"minecraft:bee\"}", "pipe 0 64 0");
        assertTrue(out.contains("piped 26, holding 0 minecraft:air"), out);
        assertTrue(out.contains("piped 1, holding 2 productivebees:sturdy_bee_cage{entity:\"minecraft:bee\"}\n"
                + "dropped 1 productivebees:sturdy_bee_cage at 0.5 65.0 0.5"), out);
        assertTrue(box(host, 0).isFull());
        // A full box accepts nothing, and the two sturdy cages stay in hand.
        assertTrue(Hosts.run(host, "pipe 0 64 0").contains("piped 0, holding 2"));
        // empty cages and other items are refused; a simulated insert takes nothing; nothing comes out
        out = Hosts.run(host, BOX.formatted(2), "give productivebees:bee_cage 3", "pipe 2 64 0", "give minecraft:honeycomb 3", "pipe 2 64 0");
        assertTrue(out.contains("piped 0, holding 3 productivebees:bee_cage\n") && out.contains("piped 0, holding 3 minecraft:honeycomb"), out);
        IItemHandler pipe = box(host, 0).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve().orElseThrow();
        IItemHandler empty = box(host, 2).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve().orElseThrow();
        ItemStack three = new ItemStack(ModItems.BEE_CAGE.get(), 3);
        three.m_41751_(TagParser.m_129359_(IRON));
        // Simulating an insert of three filled cages into the empty box leaves two, since one call
        // places one bee, and the simulation adds no bee.
        assertEquals(2, empty.insertItem(0, three, true).m_41613_());
        assertEquals(0, box(host, 2).getInhabitantCount());
        // Extraction yields an empty stack and slot 0 reads empty, so the 27 bees stay in place.
        assertTrue(pipe.extractItem(0, 1, false).m_41619_() && pipe.getStackInSlot(0).m_41619_());
        assertEquals(27, box(host, 0).getInhabitantCount());
    }

    @Test
    void comparatorFollowsTheBeesAndHoverShowsTheBee() {
        HostRunner host = Hosts.world();
        // An empty box reads 0, so the 1 + bees*14/27 formula applies only once a bee is inside.
        assertTrue(Hosts.run(host, BOX.formatted(0), "look 0 64 0").contains("comparator: 0"));
        String out = Hosts.run(host, "give " + IRON_CAGE.formatted(14), "pipe 0 64 0", "look 0 64 0");
        assertTrue(out.contains("comparator: 8"), out); // 1 + 14*14/27
        Hosts.run(host, "use 0 64 0");
        InputBlockScreen screen = (InputBlockScreen) Minecraft.m_91087_().screen;
        // The pipe filled slots 0 to 13, so slot 13 is the last full slot and slot 14 the first
        // free one.
        Slot full = screen.m_6262_().f_38839_.get(13), free = screen.m_6262_().f_38839_.get(14);
        int fx = screen.getGuiLeft() + full.f_40220_ + 1, fy = screen.getGuiTop() + full.f_40221_ + 1;
        // Slot 13 is column 4 of row 1 in nine-wide rows, so its point is 133 + 4*18 + 1 and 54 +
        // 18 + 1, one pixel inside the slot.
        assertEquals(List.of(133 + 4 * 18 + 1, 54 + 18 + 1), List.of(fx, fy));
        out = Hosts.run(host, "screen target/in.png " + fx + " " + fy);
        // The hovered bee's tooltip follows the counter and inventory labels.
        assertTrue(out.contains("text: 14/27 bees\ntext: Inventory\ntext: Iron Bee\ntext: \ntext:   Productivity: High\ntext: \n"
                + "text: 0% complete\ntext: Hold [Shift] for details\n"), out);
        // Hovering the free slot exactly at its corner still counts as inside it.
        out = Hosts.run(host, "screen target/in.png " + (screen.getGuiLeft() + free.f_40220_) + " " + (screen.getGuiTop() + free.f_40221_));
        assertTrue(out.endsWith("text: Empty bee slot\n"), out);
        // 13 more bees make 27, and 1 + 14*27/27 gives the maximum of 15.
        assertTrue(Hosts.run(host, "close", "give " + IRON_CAGE.formatted(13), "pipe 0 64 0", "look 0 64 0").contains("comparator: 15"));
    }

    @Test
    void beesKeepTheirSlotsThroughSaveAndOldCageInventoriesBecomeBees() {
        HostRunner host = Hosts.world();
        // Places iron bees in slots 4 and 9 before saving, so the test can check that they come
        // back in those slots.
        Hosts.run(host, BOX.formatted(0), "give " + IRON_CAGE.formatted(2), "use 0 64 0", "click 54", "click 4", "click 9", "close");
        assertTrue(Hosts.run(host, "save", "reload").contains("reloaded 1 block entities"));
        InputBlockEntity box = box(host, 0);
        assertEquals(List.of("Iron Bee", "Iron Bee", 2), List.of(name(box, 4), name(box, 9), box.getInhabitantCount()));
        // an old save: cages in an "inv" item inventory, no "inhabitants"; empty cages and other items stay out
        String inv = "inv:{Size:27,Items:[{Slot:2,id:\"productivebees:bee_cage\",Count:1b,tag:{entity:\"minecraft:bee\"}},"
                + "{Slot:5,id:\"productivebees:bee_cage\",Count:1b},{Slot:6,id:\"minecraft:honeycomb\",Count:1b},"
                + "{Slot:8,id:\"productivebees:sturdy_bee_cage\",Count:1b,tag:" + IRON + "}]}";
        // Two more boxes hold the same old inventory: box 2 without an inhabitants key, box 4 with
        // an empty one.
        Hosts.run(host, BOX.formatted(2), BOX.formatted(4));
        box(host, 2).m_142466_(TagParser.m_129359_("{id:\"mystianapiary:input_block\"," + inv + "}"));
        // When an inhabitants list is present, even an empty one, the old inv is ignored, so box 4
        // ends with no bees.
        box(host, 4).m_142466_(TagParser.m_129359_("{id:\"mystianapiary:input_block\",inhabitants:[]," + inv + "}"));
        // Two bees give 1 + 14*2/27 = 2.
        assertTrue(Hosts.run(host, "save", "reload", "look 2 64 0").contains("comparator: 2"));
        InputBlockEntity old = box(host, 2);
        // Only the filled cages in slots 2 and 8 become bees at their own slot indices; the empty
        // cage in slot 5 and the honeycomb in slot 6 are dropped.
        assertEquals(List.of("minecraft:bee", "Iron Bee", 2), List.of(name(old, 2), name(old, 8), old.getInhabitantCount()));
        assertEquals(0, box(host, 4).getInhabitantCount());
    }
}
