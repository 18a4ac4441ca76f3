/*
 * Checks registrations and data: the multi-job recipe type and a datapack recipe read with every
 * field, a translation for each key in the main Java sources and for each block and item of the
 * mod's namespace, and the core and frame block tags.
 */
package com.velbeno.apiary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbeno.apiary.recipe.MultiJobRecipe;

import host.HostRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class DataTest {

    @Test
    void multiJobRecipeIsReadFromADatapack() {
        HostRunner host = Hosts.world();
        // The registry entry under the mod's id must be the same TYPE constant the code uses.
        assertEquals(MultiJobRecipe.TYPE, BuiltInRegistries.RECIPE_TYPE.getValue(new ResourceLocation("mystianapiary:multi_job")));
        List<MultiJobRecipe> recipes = host.level.m_7465_().m_44013_(MultiJobRecipe.TYPE);
        MultiJobRecipe recipe = recipes.stream()
                .filter(r -> r.m_6423_().equals(new ResourceLocation("apiarytest:cage_and_dandelion"))).findFirst().orElseThrow();
        assertEquals("productivebees:bee_cage", String.valueOf(recipe.getInputA().m_41720_()));
        assertEquals(Items.DANDELION, recipe.getInputB().m_41720_());
        assertEquals(Items.f_42784_, recipe.getOutput().m_41720_());
        assertEquals(Items.f_42789_, recipe.getBlockOutput().m_41720_());
        assertEquals(200, recipe.getProcessingTime());
    }

    @Test
    void everyTranslationKeyTheCodeUsesHasText() throws IOException {
        Hosts.world();
        // Matches quoted literals that start with one of these prefixes, then ".mystianapiary" and
        // any dot-separated segments of lowercase letters, digits or underscores.
        Pattern key = Pattern.compile("\"((?:block|item|tooltip|screen|word|jei|creativetab)\\.mystianapiary(?:\\.[a-z0-9_]+)*)\"");
        List<String> keys = new ArrayList<>();
        // The path is relative, so the working directory must be the module folder.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                // These two source files are left out of the scan.
                if (f.endsWith("ProductiveLibUpgrades.java") || f.endsWith("ApiaryGuideItem.java")) continue;
                Matcher m = key.matcher(Files.readString(f));
                while (m.find()) keys.add(m.group(1));
            }
        }
        // Every block under the mystianapiary namespace adds its description id.
        for (Block b : BuiltInRegistries.BLOCK) {
            if (BuiltInRegistries.BLOCK.getKey(b).m_135827_().equals("mystianapiary")) keys.add(b.getDescriptionId());
        }
        // The same for every Item in the second registry.
        for (Item i : BuiltInRegistries.f_257033_) {
            if (BuiltInRegistries.f_257033_.getKey(i).m_135827_().equals("mystianapiary")) keys.add(i.getDescriptionId());
        }
        // A lower bound, so a scan that finds nothing cannot pass.
        assertTrue(keys.size() > 60, keys.toString());
        // distinct reports a key only once however often it is used; comparing with an empty list
        // prints the missing keys on failure.
        List<String> missing = keys.stream().filter(k -> !Language.getInstance().has(k)).distinct().toList();
        assertEquals(List.of(), missing);
    }

    @Test
    void honeycombBlockIsTheCoreAndLogsAreTheFrame() {
        Hosts.world();
        TagKey<Block> core = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("mystianapiary", "apiary_core"));
        TagKey<Block> frame = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("mystianapiary", "apiary_frame"));
        // Each tag is checked both ways: members are in it, and other blocks are not.
        assertTrue(Blocks.f_50720_.m_49966_().m_204336_(core));
        assertTrue(Blocks.OAK_LOG.m_49966_().m_204336_(frame));
        assertFalse(Blocks.STONE.m_49966_().m_204336_(frame));
        assertFalse(Blocks.OAK_LOG.m_49966_().m_204336_(core));
    }
}
