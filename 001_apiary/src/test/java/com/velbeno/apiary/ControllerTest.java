/*
 * Covers the apiary controller on a cube built from apiary-cube.txt: structure checks, production
 * cycles, queuing when output is full, upgrade slots and their effects, centrifuge processing,
 * gene rules and the per-tick completion cap. Helpers bee, flower and upgrade open a module and
 * shift-click an item from the hotbar into it. controller and beeTooltip render a screen and
 * return the text drawn on it, and count sums one item over an output box's slots. config writes
 * TOML files into a temporary folder and reloads them, and the AfterEach method reloads from a
 * missing folder so settings never carry over into the next test.
 */
package com.velbeno.apiary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbeno.apiary.blockentity.OutputBlockEntity;

import host.HostRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The controller's jobs on the cube of apiary-cube.txt: controller -1 64 0, input north, flower south, output east. */
class ControllerTest {
    private static final String SHORT = "[general]\ntimeInHive = 20\n"; // a cycle of 20 / 2 = 10 ticks
    private static final String IRON = "type:\"productivebees:iron\",name:\"Iron Bee\"";
    /**
     * Prefix of one output slot's entry; tests append the expected count and the closing brace.
     */
    private static final String IRON_COMB = "Item:{id:\"productivebees:configurable_honeycomb\",Count:1b,tag:{EntityTag:{type:\"productivebees:iron\"}}},Count:";
    private static final String COMB = "productivebees:configurable_honeycomb";
    /**
     * OUT is the east output box; TOP is the second output box, placed above the core.
     */
    private static final BlockPos OUT = new BlockPos(1, 64, 0);
    private static final BlockPos TOP = new BlockPos(0, 65, 0);

    @TempDir
    Path dir;

    @AfterEach
    void defaults() throws Exception {
        // The folder "none" is never created, so every config falls back to its defaults.
        HostRunner.loadConfigs(dir.resolve("none"));
    }

    private void config(String productiveBees, String apiary) throws Exception {
        Hosts.world(); // the mod's first load reads its configs from no folder
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/productivebees-common.toml"), productiveBees);
        Files.writeString(dir.resolve("config/mystianapiary-common.toml"), apiary);
        // The files must exist before this call, since it reads them from the config folder under
        // dir.
        HostRunner.loadConfigs(dir);
    }

    private static HostRunner cube() throws Exception {
        HostRunner host = Hosts.world();
        // Each line of the resource file is run as a command, building the frame, core and modules
        // around the controller at -1 64 0.
        Hosts.run(host, Files.readAllLines(Path.of(ControllerTest.class.getResource("/apiary-cube.txt").toURI())).toArray(String[]::new));
        return host;
    }

    private static void has(String out, String... parts) {
        // The failure message shows the missing part and the whole output.
        for (String part : parts) assertTrue(out.contains(part), part + " in\n" + out);
    }

    /** A bee from a filled cage, shift-clicked from the hotbar (menu slot 54) into the input box. */
    private static void bee(HostRunner host, String entity, String data) {
        // The data is joined with a comma only when it is non-empty; 0 64 -1 is the input box to
        // the north.
        Hosts.run(host, "give productivebees:bee_cage 1 {entity:\"" + entity + "\"" + (data.isEmpty() ? "" : "," + data) + "}",
                "use 0 64 -1", "quick 54", "close");
    }

    private static void flower(HostRunner host, String item) {
        // 0 64 1 is the flower box to the south; menu slot 54 is the first hotbar slot after 27
        // box slots and 27 inventory slots.
        Hosts.run(host, "give " + item, "use 0 64 1", "quick 54", "close");
    }

    /** Upgrades shift-clicked from the hotbar (menu slot 32) into the controller. */
    private static String upgrade(HostRunner host, String... items) {
        StringBuilder out = new StringBuilder(Hosts.run(host, "use -1 64 0"));
        // Items are given and shift-clicked one at a time, so each lands in hotbar slot 32 and its
        // output is kept in order.
        for (String item : items) out.append(Hosts.run(host, "give " + item, "quick 32"));
        return out.append(Hosts.run(host, "close")).toString();
    }

    private static String controller(HostRunner host) {
        return Hosts.run(host, "use -1 64 0", "screen target/controller.png", "close");
    }

    /** The tooltip of input bee slot i (first row, 18 px apart). */
    private static String beeTooltip(HostRunner host, int i) {
        // The x coordinate is 137 + 18 * i, so slot 0 is at 137 and slot 1 at 155, both in the row
        // at y 58.
        return Hosts.run(host, "use 0 64 -1", "screen target/input.png " + (137 + 18 * i) + " 58", "close");
    }

    private static int count(HostRunner host, BlockPos pos, String item) {
        ItemStackHandler h = ((OutputBlockEntity) host.level.m_7702_(pos)).getItemHandler();
        // Counts are added across slots because an output box slot can hold more than one normal
        // stack.
        return IntStream.range(0, h.getSlots()).mapToObj(h::getStackInSlot)
                .filter(s -> String.valueOf(s.m_41720_()).equals(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    /** An output box whose 27 slots each hold 64 stone. */
    private static String fullOutputBox() {
        // Counts sit outside the Item tag as output boxes store them: 27 slots of 64 stone, 1728
        // items, fill a base box.
        return "give mystianapiary:output_block 1 {BlockEntityTag:{items_big:[" + IntStream.range(0, 27)
                .mapToObj(i -> "{Slot:" + i + ",Item:{id:\"minecraft:stone\",Count:1b},Count:64}").collect(Collectors.joining(",")) + "]}}";
    }

    @Test
    void structureNeedsTheWholeCubeAndOneOfEachModule() throws Exception {
        HostRunner host = cube();
        has(controller(host), "text: All modules present");
        // a log away from the modules is seen at the next 20-tick check, a module change at the next tick
        Hosts.run(host, "break 1 65 1", "tick 20");
        has(controller(host), "text: Modules missing");
        Hosts.run(host, "place 1 65 1 minecraft:oak_log", "tick 20");
        has(controller(host), "text: All modules present");
        // A second input box in the flower's place leaves the flower module missing.
        Hosts.run(host, "break 0 64 1", "place 0 64 1 mystianapiary:input_block", "tick");
        has(controller(host), "text: Modules missing");
        // The flower is restored and the east output is replaced by another controller.
        Hosts.run(host, "break 0 64 1", "place 0 64 1 mystianapiary:flower_block", "break 1 64 0", "place 1 64 0 mystianapiary:upgrade_block", "tick");
        has(controller(host), "text: Modules missing"); // a second controller at the core
        // With the east output back and a second output box on top of the core, the structure
        // counts as complete again.
        Hosts.run(host, "break 1 64 0", "place 1 64 0 mystianapiary:output_block", "break 0 65 0", "place 0 65 0 mystianapiary:output_block", "tick");
        has(controller(host), "text: All modules present");

        config("", "[apiary]\nallowSecondOutput = false\n");
        // After this reload a second output box no longer fits the structure, found at the next
        // 20-tick check.
        Hosts.run(host, "tick 20");
        has(controller(host), "text: Modules missing");
    }

    @Test
    void beesMakeTheirCombEveryCycleOnlyWithAFlower() throws Exception {
        HostRunner host = cube();
        bee(host, "productivebees:configurable_bee", IRON);
        bee(host, "minecraft:bee", "");
        flower(host, "minecraft:dandelion");
        Hosts.run(host, "tick 1200");
        has(beeTooltip(host, 0), "text: 50% complete");
        has(controller(host), "text: Bees: 2 of 2 producing", "text: Cycle: 120.0s");

        // 4800 / 2 = 2400 ticks of progress, the 2401st completes, the output box takes it from the queue on the next;
        // the second bee slot's first flower check comes a tick later (the checks are staggered by slot)
        Hosts.run(host, "tick 1201");
        // 1201 more ticks make 2401 in all: the iron bee has completed, but the box has not
        // received its comb yet.
        assertEquals(0, count(host, OUT, COMB));
        has(Hosts.run(host, "tick", "look 1 64 0"), IRON_COMB + "1}");
        Hosts.run(host, "tick");
        // The plain bee's honeycomb reaches the box one tick after the iron comb.
        assertEquals(1, count(host, OUT, "minecraft:honeycomb"));
        // Another 2401 ticks make one more full cycle for each bee.
        has(Hosts.run(host, "tick 2401", "look 1 64 0"), IRON_COMB + "2}");
        assertEquals(2, count(host, OUT, "minecraft:honeycomb"));

        // A separate world, with stone as the only flower.
        HostRunner stone = cube();
        bee(stone, "productivebees:configurable_bee", IRON);
        flower(stone, "minecraft:stone");
        // 2402 ticks is more than a full cycle, yet nothing was made.
        Hosts.run(stone, "tick 2402");
        assertEquals(0, count(stone, OUT, COMB));
        has(beeTooltip(stone, 0), "text: No valid flower");
        has(controller(stone), "text: Bees: 0 of 1 producing");
    }

    @Test
    void fullOutputQueuesTheProduceAndTheBeeWaits() throws Exception {
        config(SHORT, "");
        HostRunner host = cube();
        // Both output boxes are swapped for full ones before any bee works.
        Hosts.run(host, "break 1 64 0", fullOutputBox(), "place 1 64 0", "break 0 65 0", fullOutputBox(), "place 0 65 0");
        bee(host, "productivebees:configurable_bee", IRON);
        flower(host, "minecraft:dandelion");
        // After 15 ticks of 10-tick cycles, the finished comb sits in the controller's pending
        // list and the bee has started again; both survive a save and reload.
        has(Hosts.run(host, "tick 15", "save", "reload", "look -1 64 0"), "progress:[I;4,", "pending:[{Slot:0,Items:[{" + IRON_COMB + "1}]}]");

        Hosts.run(host, "tick 7");
        // After 7 more ticks the second cycle is done too, and the bee waits.
        has(beeTooltip(host, 0), "text: 100% complete", "text: Awaiting storage space");
        // Progress stays at 10, the cycle length, while the bee waits.
        has(Hosts.run(host, "tick 5", "look -1 64 0"), "progress:[I;10,");

        // Shift-clicking slot 0 of the top box out frees a slot, and on the next tick the pending
        // comb moves in.
        Hosts.run(host, "use 0 65 0", "quick 0", "close", "tick");
        assertEquals(1, count(host, TOP, COMB));
        // The east box is still full, so the comb went only to the top box.
        assertEquals(27 * 64, count(host, OUT, "minecraft:stone"));
        Hosts.run(host, "tick");
        assertEquals(2, count(host, TOP, COMB), "the waiting bee finished at once");
    }

    @Test
    void upgradeSlotsTakeOnlyTheirKindAndShowWhatTheyDo() {
        HostRunner host = Hosts.world();
        Hosts.run(host, "place -1 64 0 mystianapiary:upgrade_block");
        // Of 5 time upgrades the slot takes 4, and the comb-block and centrifuge slots take one
        // each, leaving one of each in hotbar slot 32.
        has(upgrade(host, "productivebees:upgrade_time 5", "productivebees:upgrade_comb_block 2", "mystianapiary:upgrade_centrifuge_t2 2"),
                "slot 32: 1 productivebees:upgrade_time", "slot 32: 1 productivebees:upgrade_comb_block", "slot 32: 1 mystianapiary:upgrade_centrifuge_t2");
        has(Hosts.run(host, "use -1 64 0", "give productivebees:upgrade_bee_sampler", "click 32", "click 4", "click 1", "click 3"),
                "slot 4: 1 mystianapiary:upgrade_centrifuge_t2", "slot 1: 0 minecraft:air", "slot 3: 1 productivebees:upgrade_bee_sampler");

        has(Hosts.run(host, "screen target/controller.png 137 59"), "text: Installed: 4 / 4", "text: Cycle time multiplier: x0.20");
        // an empty slot shows its ghost item's name
        has(Hosts.run(host, "screen target/controller.png 155 59"), "text: Upgrade: Productivity\n", "text: Installed: 0 / 4", "text: Output multiplier: x1.00");
        has(Hosts.run(host, "screen target/controller.png 191 59"), "text: Gene chance: 5.0%");
        has(Hosts.run(host, "screen target/controller.png 209 59"), "text: Installed: Yes");
    }

    @Test
    void upgradesShortenTheCycleAndChangeTheProduce() throws Exception {
        // A sampler chance of 1.0 makes every sample succeed.
        config(SHORT + "[upgrades]\nsamplerChance = 1.0\n", "");
        HostRunner host = cube();
        bee(host, "productivebees:configurable_bee", IRON + ",bee_productivity:1");
        bee(host, "minecraft:bee", "");
        flower(host, "minecraft:dandelion");
        // Four time upgrades, two productivity upgrades, one comb-block upgrade and one sampler.
        upgrade(host, "productivebees:upgrade_time 4", "productivebees:upgrade_productivity_2 2", "productivebees:upgrade_comb_block",
                "productivebees:upgrade_bee_sampler");
        Hosts.run(host, "tick 5");
        has(controller(host), "text: Cycle: 0.1s");
        // 1.4 * 2 = 2.8 gives 3, and the iron bee's productivity gene 1 adds round((1/3 + 1) * 3) = 4
        has(Hosts.run(host, "look 1 64 0"), "{id:\"productivebees:configurable_comb\",Count:1b,tag:{EntityTag:{type:\"productivebees:iron\"}}},Count:7}");
        // The plain bee's produce becomes 3 honeycomb blocks under the comb-block upgrade.
        assertEquals(3, count(host, OUT, "minecraft:honeycomb_block"));
        assertEquals(1, count(host, OUT, "productivebees:gene"), "the sampler samples productive bees only");
    }

    @Test
    void centrifugeUpgradeTurnsCombsWithARecipeIntoItsOutputs() throws Exception {
        config(SHORT, "");
        HostRunner host = cube();
        bee(host, "productivebees:configurable_bee", IRON);
        bee(host, "minecraft:bee", "");
        flower(host, "minecraft:dandelion");
        // A tier 1 centrifuge, which doubles the recipe outputs.
        upgrade(host, "mystianapiary:upgrade_centrifuge_t1");
        // data/apiarytest/recipes/controller_iron_comb.json: 2 iron ingots and 50 mB honey, doubled by tier 1;
        // the honey takes the first slot's tank, the items the slots after it; the honeycomb has no recipe
        has(Hosts.run(host, "tick 13", "look 1 64 0"), "fluid_tanks:[{FluidName:\"productivebees:honey\",Amount:100},",
                "{Slot:1,Item:{id:\"minecraft:iron_ingot\",Count:1b},Count:4},{Slot:2,Item:{id:\"minecraft:honeycomb\",Count:1b},Count:1}]");
        // No raw iron comb is left, since its recipe turned all of it into outputs.
        assertEquals(0, count(host, OUT, COMB));

        // a comb block has no recipe of its own and counts as 4 combs
        upgrade(host, "productivebees:upgrade_comb_block");
        // The comb block counts as 4 combs: honey grows by 4 * 50 * 2 = 400 to 500, and ingots by
        // 4 * 2 * 2 = 16.
        has(Hosts.run(host, "tick 11", "look 1 64 0"), "{FluidName:\"productivebees:honey\",Amount:500}");
        assertEquals(4 + 16, count(host, OUT, "minecraft:iron_ingot"));
        // The plain bee's comb block has no recipe, so it is stored as it is.
        assertEquals(1, count(host, OUT, "minecraft:honeycomb_block"));
        // the recipe's dirt has chance 0
        Hosts.run(host, "tick 1200");
        assertEquals(0, count(host, OUT, "minecraft:dirt"));
    }

    @Test
    void genesDecideHowMuchAndWhenBeesWork() throws Exception {
        // Both gene options are switched on, so behavior and weather genes can pause bees.
        config(SHORT, "[apiary]\nrespectBehaviorGene = true\nrespectWeatherGene = true\n");
        HostRunner host = cube();
        bee(host, "productivebees:configurable_bee", IRON + ",bee_productivity:2,bee_behavior:0,bee_weather_tolerance:0");
        bee(host, "productivebees:configurable_bee", "type:\"productivebees:gold\",bee_behavior:2,bee_weather_tolerance:2");
        flower(host, "minecraft:dandelion");
        // After one 10-tick cycle, productivity gene 2 makes the iron bee's comb count 3.
        has(Hosts.run(host, "time day", "tick 15", "look 1 64 0"), IRON_COMB + "3}");

        Hosts.run(host, "time night", "tick 3");
        // At night the first bee stops at 40% and shows Resting.
        has(beeTooltip(host, 0), "text: 40% complete", "text: Resting");
        has(beeTooltip(host, 1), "text: 60% complete"); // metaturnal
        Hosts.run(host, "time day", "weather rain", "tick 3");
        // Rain by day also stops the first bee, which is still at 40%.
        has(beeTooltip(host, 0), "text: 40% complete", "text: Resting");
        Hosts.run(host, "weather clear", "tick 3");
        String tooltip = beeTooltip(host, 0);
        // In clear weather it moves on, from 40% to 70% in 3 ticks.
        has(tooltip, "text: 70% complete");
        assertFalse(tooltip.contains("Resting"), tooltip);
    }

    @Test
    void completionCapSpreadsFinishedBeesOverTicks() throws Exception {
        // At most one bee may finish in each tick.
        config(SHORT, "[apiary]\nmaxCompletionsPerTick = 1\n");
        HostRunner host = cube();
        for (int i = 0; i < 3; i++) bee(host, "productivebees:configurable_bee", IRON);
        flower(host, "minecraft:dandelion");
        // at progress 8, 7 and 6 the cycle drops to 2 ticks, so all three are finished at the next tick
        Hosts.run(host, "tick 8");
        upgrade(host, "productivebees:upgrade_time 4");
        // One bee finishes per tick and its comb reaches the box a tick later, so the counts run
        // 0, 1, 2 and 3.
        for (int combs = 0; combs <= 3; combs++) {
            Hosts.run(host, "tick");
            assertEquals(combs, count(host, OUT, COMB), "one completion per tick");
        }
    }
}
