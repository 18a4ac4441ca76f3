/*
 * Covers the flower and output boxes' screens and storage. Flower boxes size their menus by tier,
 * take one flower per slot, refuse the mod's own items, keep flowers through a reload and widen
 * older saves. Output boxes stack items up to their tier's capacity, show compact counts on
 * screen, let shift-clicks take items out but never put them in, and hold fluids in per-slot tanks
 * filled and emptied by buckets. Comparator output, reloads and full boxes are also checked.
 * Helpers read the box at (x, 64, 0), format a slot or tank, and point the mouse at a menu slot
 * before rendering.
 */
package com.velbeno.apiary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbeno.apiary.blockentity.FlowerBlockEntity;
import com.velbeno.apiary.blockentity.OutputBlockEntity;
import com.velbeno.apiary.client.screen.Simple9x3Screen;
import com.velbeno.apiary.menu.FlowerBlockMenu;

import host.HostRunner;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.junit.jupiter.api.Test;

class FlowerOutputBoxTest {

    private static FlowerBlockEntity flowers(HostRunner host, int x) {
        return (FlowerBlockEntity) host.level.m_7702_(new BlockPos(x, 64, 0));
    }

    private static OutputBlockEntity output(HostRunner host, int x) {
        return (OutputBlockEntity) host.level.m_7702_(new BlockPos(x, 64, 0));
    }

    private static String item(OutputBlockEntity be, int slot) {
        return be.getItemHandler().getStackInSlot(slot).toString();
    }

    private static String tank(OutputBlockEntity be, int slot) {
        FluidTank t = be.getFluidTank(slot);
        // A tank prints as its amount followed by its fluid.
        return t.getFluidAmount() + " " + t.getFluid().getFluid();
    }

    /** Renders the open screen to target/FILE with the mouse over menu slot SLOT (-1: mouse outside). */
    private static String screen(HostRunner host, String file, int slot, boolean shift) {
        Simple9x3Screen s = (Simple9x3Screen) Minecraft.m_91087_().screen;
        Slot at = slot < 0 ? null : s.m_6262_().f_38839_.get(slot);
        // The slot's menu position plus 8 on each axis, offset by the screen's left and top, lands
        // in the middle of the 16-pixel slot.
        String mouse = at == null ? "" : " " + (s.getGuiLeft() + at.f_40220_ + 8) + " " + (s.getGuiTop() + at.f_40221_ + 8);
        // No mouse coordinates are passed for slot -1, and " shift" renders as if shift were held.
        return Hosts.run(host, "screen target/" + file + mouse + (shift ? " shift" : ""));
    }

    // ------------------------------------------------------------------ flower box

    @Test
    void usingAFlowerBoxOpensItsScreenSizedByTier() {
        HostRunner host = Hosts.world();
        String out = Hosts.run(host, "place 0 64 0 mystianapiary:flower_block", "use 0 64 0");
        // A base box has 27 flower slots, plus 36 player slots, giving 63.
        assertTrue(out.contains("screen open: Simple9x3Screen \"Apiary Flower Box\" over FlowerBlockMenu (63 slots)"), out);
        out = screen(host, "flower-box.png", -1, false);
        assertTrue(out.contains("text: Apiary Flower Box") && out.contains("text: Inventory"), out);

        // A tier 2 box has 81 flower slots, plus 36 player slots, giving 117.
        assertTrue(Hosts.run(host, "close", "place 2 64 0 mystianapiary:flower_block_t2", "use 2 64 0")
                .contains("over FlowerBlockMenu (117 slots)"));
        List<Slot> slots = assertInstanceOf(FlowerBlockMenu.class, Minecraft.m_91087_().player.containerMenu).f_38839_;
        // 81 slots lie in 14 columns: slot 13 ends the first row, slot 14 starts the second.
        assertEquals(slots.get(0).f_40221_, slots.get(13).f_40221_);
        assertEquals(slots.get(0).f_40220_, slots.get(14).f_40220_);
        assertEquals(slots.get(0).f_40221_ + 18, slots.get(14).f_40221_);
        // Slot 81, the first player slot, lies below the last box slot.
        assertTrue(slots.get(81).f_40221_ > slots.get(80).f_40221_);

        assertTrue(Hosts.run(host, "close", "place 4 64 0 mystianapiary:flower_block_t3", "use 4 64 0")
                .contains("over FlowerBlockMenu (144 slots)"));
        // A tier 3 box holds 144 - 36 = 108 flowers.
        assertEquals(108, flowers(host, 4).getItemHandler().getSlots());
    }

    @Test
    void flowersGoInOnePerSlotAndTheModsOwnItemsAreRefused() {
        HostRunner host = Hosts.world();
        String out = Hosts.run(host, "place 0 64 0 mystianapiary:flower_block", "use 0 64 0",
                "give minecraft:dandelion 5", "click 54", "click 0");
        assertTrue(out.contains("slot 0: 1 minecraft:dandelion\ncarried: 4 minecraft:dandelion"), out);
        // The 4 left over go back to the hotbar, and shift-clicking spreads them one each into
        // slots 1 to 4.
        Hosts.run(host, "click 54", "quick 54");
        FlowerBlockEntity be = flowers(host, 0);
        for (int i = 0; i < 5; i++) assertEquals("1 minecraft:dandelion", be.getItemHandler().getStackInSlot(i).toString());
        assertTrue(host.player.m_150109_().m_8020_(0).m_41619_());

        // Shift-clicking box slot 2 sends its flower back to the player.
        Hosts.run(host, "quick 2");
        assertTrue(be.getItemHandler().getStackInSlot(2).m_41619_());
        assertEquals("1 minecraft:dandelion", host.player.m_150109_().m_8020_(8).toString());

        // The mod's flower_block is refused three ways: by shift-click, by click and by pipe.
        out = Hosts.run(host, "give mystianapiary:flower_block 3", "quick 54", "click 54", "click 2", "click 54", "pipe 0 64 0");
        assertTrue(out.contains("slot 2: 0 minecraft:air\ncarried: 3 mystianapiary:flower_block"), out);
        assertTrue(out.endsWith("piped 0, holding 3 mystianapiary:flower_block\n"), out);
        assertTrue(be.getItemHandler().getStackInSlot(2).m_41619_());
    }

    @Test
    void flowersSurviveAReloadAndAnOldSaveGainsSlots() {
        HostRunner host = Hosts.world();
        Hosts.run(host, "place 0 64 0 mystianapiary:flower_block", "use 0 64 0", "give minecraft:poppy", "click 54", "click 3", "close",
                "save", "reload");
        assertEquals("1 minecraft:poppy", flowers(host, 0).getItemHandler().getStackInSlot(3).toString());

        // An older save with Size 27 in a tier 1 box is widened to 54 on load, and the flower in
        // slot 26 stays put.
        String out = Hosts.run(host, "give mystianapiary:flower_block_t1 1 {BlockEntityTag:{inv:{Items:[{Slot:26,id:\"minecraft:dandelion\",Count:1b}],Size:27}}}",
                "place 2 64 0", "look 2 64 0");
        assertTrue(out.contains("{inv:{Items:[{Slot:26,id:\"minecraft:dandelion\",Count:1b}],Size:54}}"), out);
        // 54 flower slots plus 36 player slots make 90.
        assertTrue(Hosts.run(host, "use 2 64 0").contains("over FlowerBlockMenu (90 slots)"));
    }

    // ------------------------------------------------------------------ output box

    @Test
    void pipedItemsStackToTheTierCapacityAndTheScreenShowsTheTrueCount() {
        HostRunner host = Hosts.world();
        String[] tiers = {"", "_t1", "_t2", "_t3"};
        // Capacity per slot at each tier; piping capacity + 1 fills slot 0 and spills one item
        // into slot 1.
        int[] capacity = {64, 256, 1024, 4096};
        for (int t = 0; t < 4; t++) {
            // Boxes sit at x = 0, 2, 4 and 6, one per tier.
            String out = Hosts.run(host, "place " + 2 * t + " 64 0 mystianapiary:output_block" + tiers[t],
                    "give minecraft:honeycomb " + (capacity[t] + 1), "pipe " + 2 * t + " 64 0");
            assertTrue(out.contains("piped " + (capacity[t] + 1) + ", holding 0 minecraft:air"), out);
            assertEquals(capacity[t] + " minecraft:honeycomb", item(output(host, 2 * t), 0));
            assertEquals("1 minecraft:honeycomb", item(output(host, 2 * t), 1));
        }
        Hosts.run(host, "give minecraft:diamond_axe", "pipe 4 64 0", "give minecraft:diamond_axe", "pipe 4 64 0", "use 4 64 0");
        // Two axes, which never stack in a player slot, share one slot of the tier 2 box.
        assertEquals("2 minecraft:diamond_axe", item(output(host, 4), 2));

        String plain = screen(host, "output-box.png", 0, false);
        // The slot shows 64, not 1024, and the tooltip abbreviates the count to 1k.
        assertTrue(plain.contains("text: 64\n") && plain.contains("text: Honeycomb\ntext: Quantity: 1k\n"), plain);
        assertFalse(plain.contains("text: 1024") || plain.contains("text: 2\n"), plain);
        // Holding shift shows the exact count.
        assertTrue(screen(host, "output-box.png", 0, true).contains("text: Quantity: 1024\n"));
        assertTrue(screen(host, "output-box.png", 2, false).contains("text: Diamond Axe\ntext: Quantity: 2\n"));
        List<Slot> slots = Minecraft.m_91087_().player.containerMenu.f_38839_;
        // The menu's slot views cap the stack at 64 honeycomb and 1 axe, while the box holds 1024
        // and 2.
        assertEquals("64 minecraft:honeycomb", slots.get(0).m_7993_().toString());
        assertEquals("1 minecraft:diamond_axe", slots.get(2).m_7993_().toString());
    }

    @Test
    void shiftClickTakesOutWhatFitsAndClicksNeverPutItemsIn() {
        HostRunner host = Hosts.world();
        // 256 honeycomb fill slot 0 of a tier 1 box, its exact capacity.
        Hosts.run(host, "place 0 64 0 mystianapiary:output_block_t1", "give minecraft:honeycomb 256", "pipe 0 64 0");
        // 35 stacks of stone leave one free player slot, which the 60 honeycomb then take.
        for (int i = 0; i < 35; i++) host.run("give minecraft:stone 64");
        Hosts.run(host, "give minecraft:honeycomb 60", "use 0 64 0", "quick 0");
        OutputBlockEntity be = output(host, 0);
        // Shift-click only tops that stack up to 64, taking 4: 256 - 4 = 252.
        assertEquals("252 minecraft:honeycomb", item(be, 0));
        assertEquals("64 minecraft:honeycomb", host.player.m_150109_().m_8020_(0).toString());
        Hosts.run(host, "quick 0");
        // With no room left, nothing moves.
        assertEquals("252 minecraft:honeycomb", item(be, 0));

        // One slot freed (its stone thrown out): one more stack leaves.
        Hosts.run(host, "click 89", "click -999", "quick 0");
        assertEquals("188 minecraft:honeycomb", item(be, 0));
        assertEquals("64 minecraft:honeycomb", host.player.m_150109_().m_8020_(8).toString());

        // Clicking box slots 1 and 0 with honeycomb in hand, and shift-clicking stone from slot
        // 55, all put nothing in.
        Hosts.run(host, "click 54", "click 1", "click 0", "click 54", "quick 55");
        assertTrue(be.getItemHandler().getStackInSlot(1).m_41619_());
        assertEquals("188 minecraft:honeycomb", item(be, 0));
        assertEquals("64 minecraft:stone", host.player.m_150109_().m_8020_(10).toString());
    }

    @Test
    void bucketsFillTanksAndAreFilledFromThem() throws Exception {
        HostRunner host = Hosts.world();
        // The honeycomb lands in slot 0, so tank 0 stays empty and fluids go to the tanks of the
        // empty slots after it.
        Hosts.run(host, "place 0 64 0 mystianapiary:output_block", "use 0 64 0", "give minecraft:honeycomb 3", "pipe 0 64 0");
        String out = Hosts.run(host, "give minecraft:water_bucket", "pipe 0 64 0", "give minecraft:lava_bucket", "pipe 0 64 0",
                "give minecraft:water_bucket", "pipe 0 64 0");
        assertTrue(out.endsWith("piped 1000 mB of minecraft:water; holding 1 minecraft:bucket\n"), out);
        OutputBlockEntity be = output(host, 0);
        // Water fills tank 1 and lava tank 2; the second water bucket joins tank 1.
        assertEquals(List.of("0 minecraft:empty", "2000 minecraft:water", "1000 minecraft:lava"),
                List.of(tank(be, 0), tank(be, 1), tank(be, 2)));

        out = screen(host, "output-fluids.png", 1, false);
        // Each tank holds 32000 mB, that is 32 buckets.
        assertTrue(out.contains("text: Water\ntext: 2000 / 32000 mB\ntext: 2.0 / 32 buckets\n"), out);
        screen(host, "output-fluids.png", -1, false);
        BufferedImage image = ImageIO.read(Path.of("target/output-fluids.png").toFile());
        Simple9x3Screen s = (Simple9x3Screen) Minecraft.m_91087_().screen;
        Slot water = s.m_6262_().f_38839_.get(1);
        // The image is at double scale, so coordinates are doubled; slot top + 15 is the slot's
        // lowest row.
        int x = (s.getGuiLeft() + water.f_40220_ + 8) * 2, bottom = (s.getGuiTop() + water.f_40221_ + 15) * 2;
        // 2000 of 32000 mB fill one of the slot's 16 rows, in the water colour.
        assertEquals(0xFF3F76E4, image.getRGB(x, bottom));
        assertNotEquals(0xFF3F76E4, image.getRGB(x, bottom - 2));

        // Carrying an empty bucket: a slot holding an item does nothing, an empty slot's tank fills it.
        out = Hosts.run(host, "click 54", "click 0", "click 3", "click 2");
        assertTrue(out.endsWith("slot 2: 0 minecraft:air\ncarried: 1 minecraft:lava_bucket\n"), out);
        assertTrue(out.contains("slot 3: 0 minecraft:air\ncarried: 1 minecraft:bucket"), out);
        // Filling the bucket emptied tank 2.
        assertEquals("0 minecraft:empty", tank(be, 2));
        assertEquals("3 minecraft:honeycomb", item(be, 0));

        out = Hosts.run(host, "close", "give minecraft:bucket", "use 0 64 0");
        // Used from outside the screen, an empty bucket draws 1000 mB from the first tank holding
        // a full bucket's worth.
        assertTrue(out.contains("use: CONSUME, holding 1 minecraft:water_bucket"), out);
        assertEquals("1000 minecraft:water", tank(be, 1));
    }

    @Test
    void useWithAnEmptyBucketSkipsTanksBelowABucketAndOpensTheScreenWhenNoneHasOne() {
        HostRunner host = Hosts.world();
        // The box is placed with 500 mB of water in tank 0 and 1500 mB of lava in tank 1.
        Hosts.run(host, "give mystianapiary:output_block 1 {BlockEntityTag:{fluid_tanks:[{FluidName:\"minecraft:water\",Amount:500},"
                + "{FluidName:\"minecraft:lava\",Amount:1500}]}}", "place 0 64 0");
        String out = Hosts.run(host, "give minecraft:bucket 2", "use 0 64 0");
        assertTrue(out.contains("use: CONSUME, holding 1 minecraft:bucket"), out);
        OutputBlockEntity be = output(host, 0);
        // Water, below 1000 mB, is skipped; lava drops from 1500 to 500, and the filled bucket
        // goes to player slot 1.
        assertEquals(List.of("500 minecraft:water", "500 minecraft:lava"), List.of(tank(be, 0), tank(be, 1)));
        assertTrue(host.player.m_150109_().m_8020_(1).toString().equals("1 minecraft:lava_bucket"));

        out = Hosts.run(host, "use 0 64 0", "click 54", "click 0");
        // With no tank holding 1000 mB, the use opens the screen instead.
        assertTrue(out.contains("use: SUCCESS, holding 1 minecraft:bucket\nscreen open: Simple9x3Screen \"Apiary Storage Box\""), out);
        assertTrue(out.endsWith("slot 0: 0 minecraft:air\ncarried: 1 minecraft:bucket\n"), out);
        // Clicking the 500 mB water slot with an empty bucket leaves the tank as it was.
        assertEquals("500 minecraft:water", tank(be, 0));
    }

    @Test
    void comparatorCountsFilledSlotsAndReloadKeepsBigCountsAndTanks() {
        HostRunner host = Hosts.world();
        // 300 honeycomb take two slots, 256 + 44, and water and lava take one slot each: 4 of 54
        // slots.
        String out = Hosts.run(host, "place 0 64 0 mystianapiary:output_block_t1", "look 0 64 0", "give minecraft:honeycomb 300", "pipe 0 64 0",
                "give minecraft:water_bucket", "pipe 0 64 0", "give minecraft:lava_bucket", "pipe 0 64 0", "look 0 64 0");
        // 0 of 54 slots, then 4 of 54: 1 + 14 * 4 / 54 = 2.
        assertTrue(out.contains("comparator: 0\n") && out.endsWith("comparator: 2\n"), out);
        out = Hosts.run(host, "save", "reload", "look 0 64 0");
        // Counts saved outside the Item tag keep 256, more than a normal stack.
        assertTrue(out.contains("items_big:[{Slot:0,Item:{id:\"minecraft:honeycomb\",Count:1b},Count:256},"
                + "{Slot:1,Item:{id:\"minecraft:honeycomb\",Count:1b},Count:44}]"), out);
        assertTrue(out.endsWith("comparator: 2\n"), out);
        OutputBlockEntity be = output(host, 0);
        assertEquals("256 minecraft:honeycomb", item(be, 0));
        // The fluids sit in tanks 2 and 3, after the two item slots.
        assertEquals(List.of("1000 minecraft:water", "1000 minecraft:lava"), List.of(tank(be, 2), tank(be, 3)));
        // The reloaded box takes items through its capability again.
        assertTrue(Hosts.run(host, "give minecraft:honeycomb", "pipe 0 64 0").contains("piped 1, holding 0 minecraft:air"));
        // The new item joins slot 1: 44 + 1 = 45.
        assertEquals("45 minecraft:honeycomb", item(be, 1));
    }

    @Test
    void aFullBoxRefusesItemsAndFluidsAndReadsFifteen() {
        HostRunner host = Hosts.world();
        String out = Hosts.run(host, "place 0 64 0 mystianapiary:output_block", "give minecraft:honeycomb 1729", "pipe 0 64 0",
                "give minecraft:water_bucket", "pipe 0 64 0", "look 0 64 0");
        // A base box holds 27 * 64 = 1728, so the 1729th item stays in hand.
        assertTrue(out.contains("piped 1728, holding 1 minecraft:honeycomb"), out);
        // With every slot holding items, no tank is free, so the water is refused.
        assertTrue(out.contains("piped 0 mB of minecraft:water, refused; holding 1 minecraft:water_bucket"), out);
        // All 27 of 27 slots filled: 1 + 14 * 27 / 27 = 15.
        assertTrue(out.endsWith("comparator: 15\n"), out);
        assertTrue(output(host, 0).getFluidTank(0).isEmpty());
    }
}
