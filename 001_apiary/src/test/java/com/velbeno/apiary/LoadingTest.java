/*
 * Tests that a host which loads the mod registers its entries, fills its creative tab, reads its
 * common config and opens the upgrade box's screen. Every test begins with Hosts.world(). Tab,
 * tooltip and GUI checks send text commands through Hosts.run and search the printed output, while
 * the registry and menu checks look at the objects directly. The config test writes the config
 * file under a temporary directory and calls HostRunner.loadConfigs between checks. Its finally
 * block deletes the file and reloads, leaving no file behind for later tests.
 */
package com.velbeno.apiary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbeno.apiary.block.InputBlock;
import com.velbeno.apiary.block.ModuleTier;
import com.velbeno.apiary.client.screen.UpgradeScreen;
import com.velbeno.apiary.item.CentrifugeUpgradeItem;
import com.velbeno.apiary.menu.UpgradeBlockMenu;
import com.velbeno.apiary.registry.ModBlockEntities;
import com.velbeno.apiary.registry.ModBlocks;
import com.velbeno.apiary.registry.ModCreativeTabs;
import com.velbeno.apiary.registry.ModItems;
import com.velbeno.apiary.registry.ModMenus;
import com.velbeno.apiary.registry.ModRecipeSerializers;

import host.HostRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {

    @Test
    void everyRegistryObjectHoldsItsEntryUnderItsId() throws Exception {
        // The result is unused; the call brings up the host before any registry or holder field is
        // read.
        Hosts.world();
        List<Class<?>> holders = List.of(ModBlocks.class, ModItems.class, ModBlockEntities.class, ModMenus.class,
                ModCreativeTabs.class, ModRecipeSerializers.class);
        int count = 0;
        for (Class<?> holder : holders) {
            // getFields returns the public fields, so f.get(null) below can read static ones;
            // fields holding anything but a RegistryObject are skipped.
            for (Field f : holder.getFields()) {
                if (!(f.get(null) instanceof RegistryObject<?> ro)) continue;
                // Every entry's id must give "mystianapiary" here; the field name is the failure
                // message, naming the entry that failed.
                assertEquals("mystianapiary", ro.getId().m_135827_(), f.getName());
                boolean found = false;
                // The entry counts as registered when any registry in ORDER maps its id to the
                // very same object (==), so the test need not know which registry each holder
                // feeds.
                for (MappedRegistry<?> registry : BuiltInRegistries.ORDER) {
                    found |= registry.getValue(ro.getId()) == ro.get();
                }
                assertTrue(found, ro.getId() + " is not in its registry");
                count++;
            }
        }
        // The sum is 50 and must equal the number of RegistryObject fields found across the six
        // holders; adding or removing an entry means changing it.
        assertEquals(13 + 13 + 13 + 4 + 4 + 1 + 2, count);
        Object block = BuiltInRegistries.BLOCK.getValue(ModBlocks.INPUT_BLOCK_T2.getId());
        // Checks both the registered block's class and that it was built with TIER_2.
        assertEquals(ModuleTier.TIER_2, assertInstanceOf(InputBlock.class, block).getTier());
        assertInstanceOf(CentrifugeUpgradeItem.class, BuiltInRegistries.f_257033_.m_7745_(ModItems.UPGRADE_CENTRIFUGE_T3.getId()));
    }

    @Test
    void creativeTabListsEveryBoxThenEveryUpgrade() {
        String out = Hosts.run(Hosts.world(), "tab");
        // The header line gives the tab id, its quoted title and an icon of one upgrade_block.
        assertTrue(out.contains("tab mystianapiary:main \"Mystian Apiary\" icon 1 mystianapiary:upgrade_block"), out);
        String[] expected = {"input_block", "input_block_t1", "input_block_t2", "input_block_t3", "flower_block", "flower_block_t1",
                "flower_block_t2", "flower_block_t3", "output_block", "output_block_t1", "output_block_t2", "output_block_t3",
                "upgrade_block", "upgrade_centrifuge", "upgrade_centrifuge_t1", "upgrade_centrifuge_t2", "upgrade_centrifuge_t3",
                "input_upgrade_1", "input_upgrade_2", "input_upgrade_3", "flower_upgrade_1", "flower_upgrade_2", "flower_upgrade_3",
                "output_upgrade_1", "output_upgrade_2", "output_upgrade_3"};
        // Each id must sit at its own index, so order matters. The trailing "\n" stops "  0
        // mystianapiary:input_block" from matching a line for input_block_t1.
        for (int i = 0; i < expected.length; i++) {
            assertTrue(out.contains("  " + i + " mystianapiary:" + expected[i] + "\n"), expected[i] + " at " + i + " in\n" + out);
        }
        // Indices 0 to 25 are checked above; no index 26 means the tab holds no extra mod entry.
        assertFalse(out.contains("  26 mystianapiary:"), out);
    }

    @Test
    void configFileSetsTheCentrifugeMultiplierWithinItsRange(@TempDir Path dir) throws Exception {
        HostRunner host = Hosts.world();
        Files.createDirectories(dir.resolve("config"));
        // loadConfigs(dir) reads this path under the given directory.
        Path file = dir.resolve("config/mystianapiary-common.toml");
        try {
            // A tier-2 value of 6 is accepted, and the tooltip shows x6.
            Files.writeString(file, "[apiary]\n\n[apiary.centrifuge]\ncentrifugeMultiplierTier2 = 6\n");
            HostRunner.loadConfigs(dir);
            assertTrue(Hosts.run(host, "tooltip mystianapiary:upgrade_centrifuge_t2").contains("Output multiplier: x6"));

            // A value of 500 is rejected. The first log line names it, and the multiplier reads x4
            // rather than keeping the earlier 6.
            Files.writeString(file, "[apiary.centrifuge]\ncentrifugeMultiplierTier2 = 500\n");
            List<String> log = HostRunner.loadConfigs(dir);
            assertTrue(log.get(0).contains("centrifugeMultiplierTier2 = 500 is not valid"), log.toString());
            assertTrue(Hosts.run(host, "tooltip mystianapiary:upgrade_centrifuge_t2").contains("Output multiplier: x4"));

            // With no file at all the multiplier also reads x4.
            Files.delete(file);
            HostRunner.loadConfigs(dir);
            assertTrue(Hosts.run(host, "tooltip mystianapiary:upgrade_centrifuge_t2").contains("Output multiplier: x4"));
        } finally {
            // Removes the file and reloads even when an assertion fails, so the config set here
            // does not leak into other tests.
            Files.deleteIfExists(file);
            HostRunner.loadConfigs(dir);
        }
    }

    @Test
    void usingTheUpgradeBoxOpensItsScreenOverAClientMenu() {
        HostRunner host = Hosts.world();
        // Places the box at 0 64 0, uses it and saves the drawn screen to target/upgrade-box.png.
        // The output lists the text that was drawn.
        String out = Hosts.run(host, "place 0 64 0 mystianapiary:upgrade_block", "use 0 64 0", "screen target/upgrade-box.png");
        Minecraft mc = Minecraft.m_91087_();
        assertInstanceOf(UpgradeScreen.class, mc.screen);
        UpgradeBlockMenu client = assertInstanceOf(UpgradeBlockMenu.class, mc.player.containerMenu);
        // The client and the host player each hold their own menu object.
        assertNotSame(host.player.containerMenu, client);
        // The client menu points at the very block entity that the host level holds at that
        // position.
        assertSame(host.level.m_7702_(new BlockPos(0, 64, 0)), client.blockEntity);
        assertTrue(out.contains("text: Apiary Controller"), out);
        assertTrue(out.contains("text: Modules missing"), out);
        assertTrue(Files.exists(Path.of("target/upgrade-box.png")));
    }
}
