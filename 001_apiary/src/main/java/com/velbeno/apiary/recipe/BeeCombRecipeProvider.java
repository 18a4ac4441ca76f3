/*
 * Works out what a caged bee would produce with a given flower item, either as one list of every
 * possible output or as a random sample over a number of production attempts. Produce recipes are
 * read as JSON from the server's resource manager under two directory spellings and parsed into
 * stacks or chance entries. The results are kept in static maps keyed by bee type: rebuildIndexes
 * fills them eagerly, clearCaches empties them, and lookups fill them lazily on a miss. A few bee
 * ids skip the recipes and derive output from the flower item or from an entity stored in its NBT.
 * When no recipe yields anything, a fallback comb is returned.
 */
package com.velbeno.apiary.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.velbeno.apiary.config.ApiaryConfig;

import cy.jdkdigital.productivebees.common.block.entity.AmberBlockEntity;
import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.init.ModBlocks;
import cy.jdkdigital.productivebees.init.ModEntities;
import cy.jdkdigital.productivebees.init.ModItems;
import cy.jdkdigital.productivebees.init.ModTags;
import cy.jdkdigital.productivebees.util.BeeHelper;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Has only static members and static caches, so every caller in the process sees the same cached
 * results until clearCaches or rebuildIndexes runs.
 */
public class BeeCombRecipeProvider {
    /**
     * Both spellings are searched in this order. The plural directory therefore wins in
     * rebuildIndexes, because putIfAbsent keeps the first claim, and it comes first in
     * buildTargets and collectPriority.
     */
    private static final String[] PRODUCE_DIRS = {"recipes/bee_produce", "recipe/bee_produce"};
    /**
     * Maps a bee type to its outputs in item form, with comb-like stacks first. The scan path
     * stores an empty list as a negative result so later lookups skip rescanning. Block forms are
     * rebuilt on each call and are never stored here.
     */
    private static final Map<ResourceLocation, List<ItemStack>> DYNAMIC_CACHE = new HashMap<>();
    /**
     * Holds the chance entries used for sampling, keyed like DYNAMIC_CACHE and filled by the
     * parallel path. An empty list here also marks a finished scan that found nothing.
     */
    private static final Map<ResourceLocation, List<ProduceEntry>> CHANCE_CACHE = new HashMap<>();
    /**
     * Keyed by produce id plus "|block:<block id>" for block items or "|item:<item id>" otherwise.
     * Other cage NBT is not part of the key, so the first answer is reused for every cage that has
     * the same produce id and flower.
     */
    private static final Map<String, Boolean> FLOWER_VALID_CACHE = new HashMap<>();

    /**
     * One recipe result. template already carries the recipe count, countPerHit repeats that count
     * for sampling, and chance is a probability clamped to 0..1 by parseBeeProduceEntries.
     */
    public static final class ProduceEntry {
        public final ItemStack template; public final int countPerHit; public final double chance;
        public ProduceEntry(ItemStack template, int countPerHit, double chance) { this.template = template; this.countPerHit = countPerHit; this.chance = chance; }
    }
    /**
     * fromBeeProduce is true only when the items were rolled from recipe entries; special bees and
     * the fallback comb report false.
     */
    public static final class SampledOutputs {
        public final List<ItemStack> items; public final boolean fromBeeProduce;
        public SampledOutputs(List<ItemStack> items, boolean fromBeeProduce) { this.items = items; this.fromBeeProduce = fromBeeProduce; }
    }

    public static void clearCaches() {
        DYNAMIC_CACHE.clear();
        CHANCE_CACHE.clear();
        FLOWER_VALID_CACHE.clear();
    }

    /**
     * Indexes every produce JSON under both directories by the bee ids it targets: each bee_exists
     * condition plus an id derived from the file name. Because putIfAbsent is used, the first file
     * that claims a bee keeps it. An exception outside the per-file handlers stops the rest of the
     * scan, and the stack trace is printed only when debug is on.
     */
    public static void rebuildIndexes(ResourceManager rm) {
        clearCaches();
        try {
            for (String dir : PRODUCE_DIRS) {
                // Returns every .json resource under the directory, keyed by its full resource
                // location.
                Map<ResourceLocation, Resource> map = rm.m_214159_(dir, rl -> rl.m_135815_().endsWith(".json"));
                for (var e : map.entrySet()) {
                    Resource res = e.getValue();
                    // A LinkedHashSet drops the duplicate when a condition and the file name name
                    // the same bee, so that bee is written only once.
                    LinkedHashSet<ResourceLocation> targets = new LinkedHashSet<>();
                    try (var in = res.m_215507_(); var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                        // The plain and the forge-prefixed condition arrays are read with the same
                        // rule, so a file may use either form or both.
                        if (root.has("conditions")) {
                            for (JsonElement el : root.getAsJsonArray("conditions")) {
                                if (!el.isJsonObject()) continue; JsonObject cond = el.getAsJsonObject();
                                if (cond.has("type") && "productivebees:bee_exists".equals(cond.get("type").getAsString()) && cond.has("bee")) {
                                    // A malformed bee id throws while the location is built; the
                                    // exception is swallowed so the other conditions still count.
                                    try { targets.add(new ResourceLocation(cond.get("bee").getAsString())); } catch (Exception ignored) {}
                                }
                            }
                        }
                        // Same handling as the plain conditions array above, for the
                        // forge-prefixed key.
                        if (root.has("forge:conditions")) {
                            for (JsonElement el : root.getAsJsonArray("forge:conditions")) {
                                if (!el.isJsonObject()) continue; JsonObject cond = el.getAsJsonObject();
                                if (cond.has("type") && "productivebees:bee_exists".equals(cond.get("type").getAsString()) && cond.has("bee")) {
                                    try { targets.add(new ResourceLocation(cond.get("bee").getAsString())); } catch (Exception ignored) {}
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    // Derives a target from the path. For example,
                    // "recipes/bee_produce/foo_bee.json" becomes productivebees:foo. Subfolders
                    // stay in the path, so ".../sub/foo.json" becomes productivebees:sub/foo.
                    String keyPath = e.getKey().m_135815_();
                    String prefix = dir + "/";
                    if (keyPath.startsWith(prefix)) {
                        String rel = keyPath.substring(prefix.length());
                        if (rel.endsWith(".json")) rel = rel.substring(0, rel.length() - 5);
                        if (rel.endsWith("_bee")) rel = rel.substring(0, rel.length() - 4);
                        try { targets.add(new ResourceLocation("productivebees", rel)); } catch (Exception ignored) {}
                    }
                    // Files with no resolvable target are skipped and never parsed for results.
                    if (targets.isEmpty()) continue;
                    // Each file is parsed once, and the same list instance is shared by every
                    // target it names.
                    List<ItemStack> dyn = parseBeeProduceJson(res, false);
                    List<ProduceEntry> chance = parseBeeProduceEntries(res, false);
                    for (ResourceLocation t : targets) {
                        // Empty parses are not cached here, so a bee left without results can
                        // still be found later by the lazy lookup paths.
                        if (!dyn.isEmpty()) DYNAMIC_CACHE.putIfAbsent(t, dyn);
                        if (!chance.isEmpty()) CHANCE_CACHE.putIfAbsent(t, chance);
                    }
                }
            }
        } catch (Exception ex) { if (ApiaryConfig.debugBeeProduce()) { ex.printStackTrace(); } }
    }

    /**
     * Needs an "entity" string in the cage NBT; an optional "type" replaces it as the produce id.
     * Special bees are handled first and skip the flower check. Otherwise an invalid flower gives
     * an empty list, then recipe outputs are tried, then the fallback comb.
     */
    public static List<ItemStack> getAllOutputsDynamic(ItemStack beeCage, ItemStack flowerStack, Level level, boolean isBlock) {
        CompoundTag tag = beeCage.m_41783_();
        if (tag == null || !tag.m_128441_("entity")) return List.of();
        String entityId = tag.m_128461_("entity");
        String produceId = tag.m_128441_("type") ? tag.m_128461_("type") : entityId;
        // A null result means the id is not a special bee. Any non-null list, even an empty one,
        // is the final answer.
        List<ItemStack> special = handleSpecialDynamic(level, produceId, flowerStack, isBlock);
        if (special != null) return special;
        if (!isValidFlower(produceId, entityId, tag, flowerStack, level)) return List.of();
        List<ItemStack> stacks = resolveBeeProduceAllVariants(new ResourceLocation(produceId), level, isBlock);
        if (!stacks.isEmpty()) return stacks;
        return fallbackComb(produceId, isBlock);
    }

    /**
     * Rolls each recipe entry once per attempt. The result is true item amounts split into stacks,
     * not one sample of each output.
     */
    public static SampledOutputs getAllOutputsSampledWithSource(ItemStack beeCage, ItemStack flowerStack, Level level, boolean isBlock, int attempts) {
        CompoundTag tag = beeCage.m_41783_();
        if (tag == null || !tag.m_128441_("entity")) return new SampledOutputs(List.of(), false);
        String entityId = tag.m_128461_("entity");
        String produceId = tag.m_128441_("type") ? tag.m_128461_("type") : entityId;
        SampledOutputs special = handleSpecialSampled(level, produceId, flowerStack, attempts, isBlock);
        if (special != null) return special;
        if (!isValidFlower(produceId, entityId, tag, flowerStack, level)) return new SampledOutputs(List.of(), false);
        List<ProduceEntry> entries = resolveBeeProduceEntries(new ResourceLocation(produceId), level, isBlock);
        if (!entries.isEmpty()) {
            List<ItemStack> out = new ArrayList<>();
            // Zero or a negative attempt count is treated as one roll.
            attempts = Math.max(1, attempts);
            for (ProduceEntry e : entries) {
                int hits = 0;
                // Certain entries take every attempt without drawing random numbers, and
                // zero-chance entries draw nothing and give no hits.
                if (e.chance >= 1.0) hits = attempts;
                else if (e.chance > 0.0) {
                    for (int i = 0; i < attempts; i++) if (ThreadLocalRandom.current().nextDouble() < e.chance) hits++;
                }
                // Items are hits times count per hit, with a count below 1 treated as 1. For
                // example, chance 0.25 over 8 attempts gives about 2 hits, and with a count of 3
                // that makes about 6 items.
                int total = hits * Math.max(1, e.countPerHit);
                if (total <= 0) continue;
                // Splits the total into stacks no larger than the item's max stack size. With a
                // total of 150 and a max of 64, the stacks are 64, 64 and 22.
                while (total > 0) {
                    // The template is copied first, so the cached entry is never changed by the
                    // count set below.
                    ItemStack stack = e.template.m_41777_();
                    int place = Math.min(total, stack.m_41741_());
                    stack.m_41764_(place);
                    out.add(stack);
                    total -= place;
                }
            }
            return new SampledOutputs(out, true);
        } else {
            return new SampledOutputs(fallbackComb(produceId, isBlock), false);
        }
    }

    /**
     * Returns recipe outputs for a bee type directly, with no flower check and no special-bee
     * handling.
     */
    public static List<ItemStack> getStaticOutputsFor(ResourceLocation beeType, Level level, boolean isBlock) {
        return resolveBeeProduceAllVariants(beeType, level, isBlock);
    }

    /**
     * Builds a diagnostic line such as "used=<id> <candidate>=found ..." for each direct candidate
     * path. It does not consult the caches or the scan fallback. Bad input gives one of the fixed
     * strings "invalid_args", "no_entity" or "server_null" instead.
     */
    public static String explainProduceLookup(ItemStack beeCage, Level level) {
        if (beeCage == null || level == null) return "invalid_args";
        CompoundTag tag = beeCage.m_41783_();
        if (tag == null || !tag.m_128441_("entity")) return "no_entity";
        String entity = tag.m_128461_("entity");
        String type = tag.m_128441_("type") ? tag.m_128461_("type") : "";
        // An empty "type" string also falls back to the entity id, matching how the other lookups
        // choose the produce id.
        String used = type.isEmpty() ? entity : type;
        ResourceLocation rlUsed = new ResourceLocation(used);
        MinecraftServer server = level.m_7654_(); if (server == null) return "server_null";
        ResourceManager rm = server.m_177941_();
        List<ResourceLocation> targets = buildTargets(rlUsed);
        StringBuilder sb = new StringBuilder("used=").append(used);
        for (ResourceLocation t : targets) {
            sb.append(" ").append(t).append("=").append(rm.m_213713_(t).isPresent() ? "found" : "miss");
        }
        return sb.toString();
    }

    /**
     * These two bees output a copy of the flower block itself instead of anything from a recipe.
     */
    private static boolean isBlockCopyBee(String id) {
        return "productivebees:lumber_bee".equals(id) || "productivebees:quarry_bee".equals(id);
    }

    /**
     * Dispatches the special bee ids. It returns null for any other id, so the caller goes on to
     * the recipe lookup.
     */
    private static List<ItemStack> handleSpecialDynamic(Level level, String id, ItemStack flower, boolean isBlock) {
        if (isBlockCopyBee(id)) {
            // Only block items qualify. The output is a single stack of the block's own item, and
            // only when that block is in the bee's tag and not in the dupe blacklist.
            if (flower.m_41720_() instanceof BlockItem bi) {
                var holder = bi.m_40614_().m_204297_();
                boolean ok = ("productivebees:lumber_bee".equals(id) && holder.m_203656_(ModTags.LUMBER))
                        || ("productivebees:quarry_bee".equals(id) && holder.m_203656_(ModTags.QUARRY));
                if (ok && !holder.m_203656_(ModTags.DUPE_BLACKLIST)) return List.of(new ItemStack(bi.m_40614_().m_5456_()));
            }
            return List.of();
        }
        // The flower counts if the item is in the item tag or its block is in the block tag. The
        // dye comes from BeeHelper's recipe lookup for that item, and an empty result means no
        // output.
        if ("productivebees:dye_bee".equals(id)) {
            boolean isFlowerItem = flower.m_204117_(ItemTags.f_13149_);
            if (!isFlowerItem && flower.m_41720_() instanceof BlockItem bi) { isFlowerItem = bi.m_40614_().m_204297_().m_203656_(BlockTags.f_13041_); }
            if (isFlowerItem) {
                ItemStack dye = BeeHelper.getRecipeOutputFromInput(level, flower.m_41720_());
                if (!dye.m_41619_()) return List.of(dye);
            }
            return List.of();
        }
        // The rancher bee gives a milky comb, or its block form, only when the flower's stored
        // entity is in the ranchables tag.
        if ("productivebees:rancher_bee".equals(id)) {
            if (amberContainsRanchable(level, flower)) {
                return List.of(isBlock ? new ItemStack(ModBlocks.COMB_MILKY.get()) : ModItems.HONEYCOMB_MILKY.get().m_7968_());
            }
            return List.of();
        }
        // Needs a server level to build the stored mob and roll its loot table once. One random
        // non-blacklisted drop is returned with count 1, so repeated calls can show different
        // items.
        if ("productivebees:wanna".equals(id)) {
            if (!(level instanceof ServerLevel serverLevel)) return List.of();
            Mob mob = createMobFromAmber(serverLevel, flower);
            if (mob == null) return List.of();
            try {
                LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(mob.m_5743_());
                // A missing table or the shared sentinel table, compared by identity, means the
                // mob has nothing to roll.
                if (lootTable == null || lootTable == LootTable.f_79105_) return List.of();
                // One fake player with a fixed profile fills all three optional player-related
                // parameters, alongside the mob, a position at the origin, a damage source and a
                // fixed tool stack.
                FakePlayer player = FakePlayerFactory.get(serverLevel, new GameProfile(ModEntities.WANNA_BEE_UUID, "wanna_bee"));
                var params = new LootParams.Builder(serverLevel)
                        .m_287286_(LootContextParams.f_81455_, mob)
                        .m_287286_(LootContextParams.f_81460_, new Vec3(0,0,0))
                        .m_287286_(LootContextParams.f_81457_, serverLevel.m_269111_().m_269264_())
                        .m_287286_(LootContextParams.f_81463_, new ItemStack(Items.f_42391_))
                        .m_287289_(LootContextParams.f_81456_, player)
                        .m_287289_(LootContextParams.f_81459_, player)
                        .m_287289_(LootContextParams.f_81458_, player);
                List<ItemStack> picks = lootTable.m_287195_(params.m_287235_(LootContextParamSets.f_81415_)).stream()
                        .filter(is -> !is.m_204117_(ModTags.WANNABEE_LOOT_BLACKLIST))
                        .toList();
                if (!picks.isEmpty()) {
                    // The pick uses the level's random source. The copy with count 1 keeps the
                    // rolled stack unchanged.
                    ItemStack preview = picks.get(serverLevel.f_46441_.m_188503_(picks.size())).m_41777_();
                    preview.m_41764_(1);
                    return List.of(preview);
                }
            } catch (Exception ignored) {}
            return List.of();
        }
        return null;
    }

    /**
     * Mirrors handleSpecialDynamic but scales the amounts by attempts. The rancher bee is the
     * exception and stays at one comb. Every result reports fromBeeProduce as false.
     */
    private static SampledOutputs handleSpecialSampled(Level level, String id, ItemStack flower, int attempts, boolean isBlock) {
        if (isBlockCopyBee(id)) {
            if (flower.m_41720_() instanceof BlockItem bi) {
                var holder = bi.m_40614_().m_204297_();
                boolean ok = ("productivebees:lumber_bee".equals(id) && holder.m_203656_(ModTags.LUMBER))
                        || ("productivebees:quarry_bee".equals(id) && holder.m_203656_(ModTags.QUARRY));
                if (ok && !holder.m_203656_(ModTags.DUPE_BLACKLIST)) {
                    attempts = Math.max(1, attempts);
                    List<ItemStack> list = new ArrayList<>();
                    // Builds the prototype from the block, then spreads attempts copies over full
                    // stacks. For example, 100 attempts with a max of 64 gives stacks of 64 and
                    // 36.
                    int left = attempts; ItemStack proto = new ItemStack(bi.m_40614_());
                    while (left > 0) {
                        ItemStack s = proto.m_41777_();
                        s.m_41764_(Math.min(left, s.m_41741_()));
                        // The count actually set is subtracted, so the loop ends once attempts
                        // items have been emitted.
                        list.add(s); left -= s.m_41613_();
                    }
                    return new SampledOutputs(list, false);
                }
            }
            return new SampledOutputs(List.of(), false);
        }
        if ("productivebees:dye_bee".equals(id)) {
            boolean isFlowerItem = flower.m_204117_(ItemTags.f_13149_);
            if (!isFlowerItem && flower.m_41720_() instanceof BlockItem bi) { isFlowerItem = bi.m_40614_().m_204297_().m_203656_(BlockTags.f_13041_); }
            if (isFlowerItem) {
                ItemStack dye = BeeHelper.getRecipeOutputFromInput(level, flower.m_41720_());
                if (!dye.m_41619_()) {
                    attempts = Math.max(1, attempts);
                    List<ItemStack> list = new ArrayList<>();
                    // Gives one dye per attempt, split at the max stack size in the same way as
                    // the block-copy case.
                    int left = attempts; while (left > 0) { ItemStack s = dye.m_41777_(); s.m_41764_(Math.min(left, s.m_41741_())); list.add(s); left -= s.m_41613_(); }
                    return new SampledOutputs(list, false);
                }
            }
            return new SampledOutputs(List.of(), false);
        }
        if ("productivebees:rancher_bee".equals(id)) {
            if (amberContainsRanchable(level, flower)) {
                // Gives a single comb whatever the attempt count is.
                ItemStack comb = isBlock ? new ItemStack(ModBlocks.COMB_MILKY.get()) : ModItems.HONEYCOMB_MILKY.get().m_7968_();
                return new SampledOutputs(List.of(comb), false);
            }
            return new SampledOutputs(List.of(), false);
        }
        if ("productivebees:wanna".equals(id)) {
            if (!(level instanceof ServerLevel serverLevel)) return new SampledOutputs(List.of(), false);
            Mob mob = createMobFromAmber(serverLevel, flower);
            if (mob == null) return new SampledOutputs(List.of(), false);
            try {
                LootTable lootTable = serverLevel.m_7654_().m_278653_().m_278676_(mob.m_5743_());
                if (lootTable == null || lootTable == LootTable.f_79105_) return new SampledOutputs(List.of(), false);
                attempts = Math.max(1, attempts);
                List<ItemStack> out = new ArrayList<>();
                FakePlayer player = FakePlayerFactory.get(serverLevel, new GameProfile(ModEntities.WANNA_BEE_UUID, "wanna_bee"));
                var params = new LootParams.Builder(serverLevel)
                        .m_287286_(LootContextParams.f_81455_, mob)
                        .m_287286_(LootContextParams.f_81460_, new Vec3(0,0,0))
                        .m_287286_(LootContextParams.f_81457_, serverLevel.m_269111_().m_269264_())
                        .m_287286_(LootContextParams.f_81463_, new ItemStack(Items.f_42391_))
                        .m_287289_(LootContextParams.f_81456_, player)
                        .m_287289_(LootContextParams.f_81459_, player)
                        .m_287289_(LootContextParams.f_81458_, player);
                // Rolls the table once per attempt and keeps one random filtered drop each time.
                // An empty roll adds nothing, so the list can be shorter than attempts.
                for (int i = 0; i < attempts; i++) {
                    List<ItemStack> loot = lootTable.m_287195_(params.m_287235_(LootContextParamSets.f_81415_)).stream()
                            .filter(is -> !is.m_204117_(ModTags.WANNABEE_LOOT_BLACKLIST)).toList();
                    if (!loot.isEmpty()) {
                        ItemStack picked = loot.get(serverLevel.f_46441_.m_188503_(loot.size())).m_41777_();
                        // Keeps the rolled count but caps it at the item's max stack size.
                        int count = Math.min(picked.m_41613_(), picked.m_41741_());
                        picked.m_41764_(count); out.add(picked);
                    }
                }
                return new SampledOutputs(out, false);
            } catch (Exception ignored) {}
            return new SampledOutputs(List.of(), false);
        }
        return null;
    }

    /**
     * Decides whether the flower suits the bee by building an entity from the entity id, not from
     * the produce id. Configurable bees are checked by item and then by the block's default state.
     * Plain bees accept only block items whose block is in a block tag. Results are cached except
     * for unknown entity ids and non-bee entities.
     */
    private static boolean isValidFlower(String produceId, String entityId, CompoundTag cageTag, ItemStack flower, Level level) {
        Item item = flower.m_41720_(); ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        String key = produceId + "|" + (item instanceof BlockItem bi ? ("block:" + String.valueOf(ForgeRegistries.BLOCKS.getKey(bi.m_40614_()))) : ("item:" + String.valueOf(itemId))); Boolean cached = FLOWER_VALID_CACHE.get(key); if (cached != null) return cached;
        // An unknown entity id returns false without caching, so it is looked up again on every
        // call.
        EntityType<?> beeType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(entityId)); if (beeType == null) return false;
        // The entity is only created for the check and is never added to the level.
        Entity entity = beeType.m_20615_(level);
        if (entity instanceof ConfigurableBee cb) {
            // The cage type is applied before the full cage NBT is loaded into the bee, so that
            // its flower rules match the caged variant.
            if (cageTag.m_128441_("type")) cb.setBeeType(cageTag.m_128461_("type"));
            cb.m_7378_(cageTag);
            boolean valid = cb.isFlowerItem(flower);
            if (!valid && flower.m_41720_() instanceof BlockItem bi) valid = cb.isFlowerBlock(bi.m_40614_().m_49966_());
            FLOWER_VALID_CACHE.put(key, valid);
            return valid;
        } else if (entity instanceof Bee vb) {
            // A plain bee with a non-block flower returns false here without caching.
            if (flower.m_41720_() instanceof BlockItem bi) {
                boolean valid = bi.m_40614_().m_204297_().m_203656_(BlockTags.f_13041_);
                FLOWER_VALID_CACHE.put(key, valid);
                return valid;
            }
        }
        return false;
    }

    /**
     * The last resort when no recipe yields anything. A hard-coded comb comes first. Otherwise a
     * productivebees id gets a configurable comb whose EntityTag "type" is that id, for example
     * productivebees:foo. Any other namespace gets a fixed generic item or block.
     */
    private static List<ItemStack> fallbackComb(String produceId, boolean isBlock) {
        ItemStack hard = hardCodedCombForBee(produceId, isBlock);
        if (hard != null) return List.of(hard);
        if (produceId.startsWith("productivebees:")) {
            ItemStack comb = isBlock ? new ItemStack(ModItems.CONFIGURABLE_COMB_BLOCK.get()) : new ItemStack(ModItems.CONFIGURABLE_HONEYCOMB.get());
            CompoundTag entityTag = new CompoundTag(); entityTag.m_128359_("type", produceId); comb.m_41784_().m_128365_("EntityTag", entityTag); return List.of(comb);
        }
        return List.of(new ItemStack(isBlock ? Blocks.f_50720_.m_5456_() : Items.f_42784_));
    }

    /**
     * Maps four specific bee ids to their fixed comb item or comb block. Any other id gives null.
     */
    private static ItemStack hardCodedCombForBee(String produceId, boolean isBlock) {
        if ("productivebees:rancher_bee".equals(produceId)) {
            return isBlock ? new ItemStack(ModBlocks.COMB_MILKY.get()) : ModItems.HONEYCOMB_MILKY.get().m_7968_();
        }
        if ("productivebees:milky_bee".equals(produceId)) {
            return isBlock ? new ItemStack(ModBlocks.COMB_MILKY.get()) : ModItems.HONEYCOMB_MILKY.get().m_7968_();
        }
        if ("productivebees:ghostly_bee".equals(produceId)) {
            return isBlock ? new ItemStack(ModBlocks.COMB_GHOSTLY.get()) : ModItems.HONEYCOMB_GHOSTLY.get().m_7968_();
        }
        if ("productivebees:powdery_bee".equals(produceId)) {
            return isBlock ? new ItemStack(ModBlocks.COMB_POWDERY.get()) : ModItems.HONEYCOMB_POWDERY.get().m_7968_();
        }
        return null;
    }

    /**
     * Lists four candidate locations, always in the productivebees namespace whatever the bee's
     * own namespace is. For productivebees:iron the first is recipes/bee_produce/iron_bee.json,
     * then iron.json, then the same two names under recipe/bee_produce.
     */
    private static List<ResourceLocation> buildTargets(ResourceLocation beeType) {
        String path = beeType.m_135815_();
        List<ResourceLocation> list = new ArrayList<>();
        for (String dir : PRODUCE_DIRS) {
            list.add(new ResourceLocation("productivebees", dir + "/" + path + "_bee.json"));
            list.add(new ResourceLocation("productivebees", dir + "/" + path + ".json"));
        }
        return list;
    }

    /**
     * Checks the cache first, then the direct candidate paths in order, then the scan. Cached
     * stacks stay in item form, and block conversion happens per call.
     */
    private static List<ItemStack> resolveBeeProduceAllVariants(ResourceLocation beeType, Level level, boolean isBlock) {
        if (DYNAMIC_CACHE.containsKey(beeType)) return adaptStacksForBlockVariant(DYNAMIC_CACHE.get(beeType), isBlock);
        // Without a server, for example in a client-side level, this returns empty and caches
        // nothing, so a later server-side call can still resolve.
        MinecraftServer server = level.m_7654_(); if (server == null) return List.of(); ResourceManager rm = server.m_177941_();
        for (ResourceLocation rl : buildTargets(beeType)) {
            try {
                // A missing file or one that parses to nothing moves on to the next candidate. The
                // first non-empty parse is cached and returned.
                Optional<Resource> rOpt = rm.m_213713_(rl); if (!rOpt.isPresent()) continue; List<ItemStack> baseOut = parseBeeProduceJson(rOpt.get(), false); if (baseOut.isEmpty()) continue;
                DYNAMIC_CACHE.put(beeType, baseOut); return adaptStacksForBlockVariant(baseOut, isBlock);
            } catch (Exception ex) { if (ApiaryConfig.debugBeeProduce()) { ex.printStackTrace(); } }
        }
        scanAndMatchDynamic(beeType, rm); return adaptStacksForBlockVariant(DYNAMIC_CACHE.getOrDefault(beeType, List.of()), isBlock);
    }

    /**
     * Used when no direct path matched. It first tries files in either directory whose base name
     * matches, then files whose bee_exists condition names the bee. If both fail, it caches an
     * empty list. An exception leaves nothing cached, so the next call scans again.
     */
    private static void scanAndMatchDynamic(ResourceLocation beeType, ResourceManager rm) {
        if (DYNAMIC_CACHE.containsKey(beeType)) return;
        try {
            // Unlike buildTargets, these listings cover every namespace and subfolder under both
            // directories.
            Map<ResourceLocation, Resource> recipeRes = rm.m_214159_(PRODUCE_DIRS[0], rl -> rl.m_135815_().endsWith(".json"));
            Map<ResourceLocation, Resource> recipeSingular = rm.m_214159_(PRODUCE_DIRS[1], rl -> rl.m_135815_().endsWith(".json"));
            List<Resource> priority = collectPriority(beeType, recipeRes, recipeSingular);
            for (var r : priority) { List<ItemStack> out = parseBeeProduceJson(r, false); if (!out.isEmpty()) { DYNAMIC_CACHE.put(beeType, out); return; } }
            if (DYNAMIC_CACHE.containsKey(beeType)) return;
            // Files under the plural directory are checked before the singular one, in the order
            // the maps iterate.
            for (var e : recipeRes.entrySet()) {
                if (matchesBeeCondition(e.getValue(), beeType)) { List<ItemStack> out = parseBeeProduceJson(e.getValue(), false); if (!out.isEmpty()) { DYNAMIC_CACHE.put(beeType, out); return; } }
            }
            for (var e : recipeSingular.entrySet()) {
                if (matchesBeeCondition(e.getValue(), beeType)) { List<ItemStack> out = parseBeeProduceJson(e.getValue(), false); if (!out.isEmpty()) { DYNAMIC_CACHE.put(beeType, out); return; } }
            }
            DYNAMIC_CACHE.put(beeType, List.of());
        } catch (Exception ex) { if (ApiaryConfig.debugBeeProduce()) { ex.printStackTrace(); } }
    }

    /**
     * Same lookup order as resolveBeeProduceAllVariants, but it produces chance entries and uses
     * CHANCE_CACHE.
     */
    private static List<ProduceEntry> resolveBeeProduceEntries(ResourceLocation beeType, Level level, boolean isBlock) {
        if (CHANCE_CACHE.containsKey(beeType)) return adaptEntriesForBlockVariant(CHANCE_CACHE.get(beeType), isBlock);
        MinecraftServer server = level.m_7654_(); if (server == null) return List.of(); ResourceManager rm = server.m_177941_();
        for (ResourceLocation rl : buildTargets(beeType)) {
            try {
                Optional<Resource> rOpt = rm.m_213713_(rl); if (!rOpt.isPresent()) continue;
                List<ProduceEntry> base = parseBeeProduceEntries(rOpt.get(), false); if (base.isEmpty()) continue;
                CHANCE_CACHE.put(beeType, base);
                return adaptEntriesForBlockVariant(base, isBlock);
            } catch (Exception ex) { if (ApiaryConfig.debugBeeProduce()) { ex.printStackTrace(); } }
        }
        scanAndMatchChance(beeType, rm);
        return adaptEntriesForBlockVariant(CHANCE_CACHE.getOrDefault(beeType, List.of()), isBlock);
    }

    /**
     * Same two-pass scan as scanAndMatchDynamic, filling CHANCE_CACHE and ending with a cached
     * empty list when nothing matches.
     */
    private static void scanAndMatchChance(ResourceLocation beeType, ResourceManager rm) {
        if (CHANCE_CACHE.containsKey(beeType)) return;
        try {
            Map<ResourceLocation, Resource> recipeRes = rm.m_214159_(PRODUCE_DIRS[0], rl -> rl.m_135815_().endsWith(".json"));
            Map<ResourceLocation, Resource> recipeSingular = rm.m_214159_(PRODUCE_DIRS[1], rl -> rl.m_135815_().endsWith(".json"));
            List<Resource> priority = collectPriority(beeType, recipeRes, recipeSingular);
            for (var r : priority) { List<ProduceEntry> out = parseBeeProduceEntries(r, false); if (!out.isEmpty()) { CHANCE_CACHE.put(beeType, out); return; } }
            if (CHANCE_CACHE.containsKey(beeType)) return;
            for (var e : recipeRes.entrySet()) {
                if (matchesBeeCondition(e.getValue(), beeType)) { List<ProduceEntry> out = parseBeeProduceEntries(e.getValue(), false); if (!out.isEmpty()) { CHANCE_CACHE.put(beeType, out); return; } }
            }
            for (var e : recipeSingular.entrySet()) {
                if (matchesBeeCondition(e.getValue(), beeType)) { List<ProduceEntry> out = parseBeeProduceEntries(e.getValue(), false); if (!out.isEmpty()) { CHANCE_CACHE.put(beeType, out); return; } }
            }
            CHANCE_CACHE.put(beeType, List.of());
        } catch (Exception ex) { if (ApiaryConfig.debugBeeProduce()) { ex.printStackTrace(); } }
    }

    /**
     * Collects resources whose base file name is "<path>_bee.json" or "<path>.json", taking all
     * matches from a before those from b. For example, ns:recipes/bee_produce/sub/foo_bee.json
     * matches the bee path foo.
     */
    private static List<Resource> collectPriority(ResourceLocation beeType,
                                                                                      Map<ResourceLocation, Resource> a,
                                                                                      Map<ResourceLocation, Resource> b) {
        String name1 = beeType.m_135815_() + "_bee.json"; String name2 = beeType.m_135815_() + ".json";
        List<Resource> list = new ArrayList<>();
        // lastIndexOf returns -1 when there is no slash, so idx becomes 0 and the whole path is
        // used as the base name.
        for (var e : a.entrySet()) { String p = e.getKey().m_135815_(); int idx = p.lastIndexOf('/') + 1; String base = idx > 0 ? p.substring(idx) : p; if (base.equals(name1) || base.equals(name2)) list.add(e.getValue()); }
        for (var e : b.entrySet()) { String p = e.getKey().m_135815_(); int idx = p.lastIndexOf('/') + 1; String base = idx > 0 ? p.substring(idx) : p; if (base.equals(name1) || base.equals(name2)) list.add(e.getValue()); }
        return list;
    }

    /**
     * Compares the full "namespace:path" string exactly against each bee_exists condition in
     * either array. Any read or parse error counts as no match.
     */
    private static boolean matchesBeeCondition(Resource res, ResourceLocation beeType) {
        try (var in = res.m_215507_(); var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            boolean matched = false;
            if (root.has("conditions")) {
                for (JsonElement el : root.getAsJsonArray("conditions")) {
                    if (!el.isJsonObject()) continue; JsonObject cond = el.getAsJsonObject();
                    if (cond.has("type") && "productivebees:bee_exists".equals(cond.get("type").getAsString()) && cond.has("bee")) {
                        if (beeType.toString().equals(cond.get("bee").getAsString())) { matched = true; break; }
                    }
                }
            }
            if (!matched && root.has("forge:conditions")) {
                for (JsonElement el : root.getAsJsonArray("forge:conditions")) {
                    if (!el.isJsonObject()) continue; JsonObject cond = el.getAsJsonObject();
                    if (cond.has("type") && "productivebees:bee_exists".equals(cond.get("type").getAsString()) && cond.has("bee")) {
                        if (beeType.toString().equals(cond.get("bee").getAsString())) { matched = true; break; }
                    }
                }
            }
            return matched;
        } catch (Exception e) { return false; }
    }

    /**
     * Accepts a "results" array, or a "result" or "output" field that is either an array or a
     * single object, which gets wrapped. Keys are tried in that order. Null means none of them was
     * usable.
     */
    private static JsonArray extractResultsArray(JsonObject root) {
        if (root.has("results") && root.get("results").isJsonArray()) return root.getAsJsonArray("results");
        if (root.has("result")) {
            if (root.get("result").isJsonArray()) return root.getAsJsonArray("result");
            if (root.get("result").isJsonObject()) { JsonArray arr = new JsonArray(); arr.add(root.getAsJsonObject("result")); return arr; }
        }
        if (root.has("output")) {
            if (root.get("output").isJsonArray()) return root.getAsJsonArray("output");
            if (root.get("output").isJsonObject()) { JsonArray arr = new JsonArray(); arr.add(root.getAsJsonObject("output")); return arr; }
        }
        return null;
    }

    /**
     * Turns each result object into one stack. The count comes from "count", else "amount", else
     * 1. Stacks whose item path contains "comb" go first, and each group keeps the file's order.
     * Any exception, including a non-numeric count, makes the whole file yield an empty list.
     */
    private static List<ItemStack> parseBeeProduceJson(Resource res, boolean isBlock) {
        List<ItemStack> ordered = new ArrayList<>();
        try (var in = res.m_215507_(); var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray results = extractResultsArray(root); if (results == null) return List.of();
            List<ItemStack> combFirst = new ArrayList<>(); List<ItemStack> others = new ArrayList<>();
            for (JsonElement el : results) {
                if (!el.isJsonObject()) continue; JsonObject obj = el.getAsJsonObject();
                int count = obj.has("count") ? obj.get("count").getAsInt() : (obj.has("amount") ? obj.get("amount").getAsInt() : 1);
                ItemStack stack = parseItemStack(obj, count);
                if (stack.m_41619_()) continue;
                ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                // The "honeycomb" test is already covered by "comb", so any comb-like item path
                // matches.
                boolean combLike = key != null && (key.m_135815_().contains("honeycomb") || key.m_135815_().contains("comb"));
                if (combLike) combFirst.add(stack); else others.add(stack);
            }
            ordered.addAll(combFirst); ordered.addAll(others); return ordered;
        } catch (Exception ex) { if (ApiaryConfig.debugBeeProduce()) { ex.printStackTrace(); } return List.of(); }
    }

    /**
     * Like parseBeeProduceJson, but it also keeps each result's roll chance and count per hit,
     * with the same comb-first ordering.
     */
    private static List<ProduceEntry> parseBeeProduceEntries(Resource res, boolean isBlock) {
        List<ProduceEntry> ordered = new ArrayList<>();
        try (var in = res.m_215507_(); var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonArray results = extractResultsArray(root); if (results == null) return List.of();
            List<ProduceEntry> combFirst = new ArrayList<>(); List<ProduceEntry> others = new ArrayList<>();
            for (JsonElement el : results) {
                if (!el.isJsonObject()) continue; JsonObject obj = el.getAsJsonObject();
                int count = obj.has("count") ? obj.get("count").getAsInt() : (obj.has("amount") ? obj.get("amount").getAsInt() : 1);
                // The chance is read as a percentage with a default of 100, then multiplied by the
                // first modifier spelling present and clamped. For example, 25 with modifier 0.5
                // gives 0.125, 150 gives 1.0, and a negative value gives 0.
                double basePct = obj.has("chance") ? obj.get("chance").getAsDouble() : 100.0;
                double mod = 1.0;
                if (obj.has("chance_modifier")) mod = obj.get("chance_modifier").getAsDouble();
                else if (obj.has("chance_mod")) mod = obj.get("chance_mod").getAsDouble();
                else if (obj.has("chanceModifier")) mod = obj.get("chanceModifier").getAsDouble();
                double chance = Math.max(0.0, Math.min(1.0, (basePct / 100.0) * mod));
                ItemStack stack = parseItemStack(obj, count);
                if (stack.m_41619_()) continue;
                ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                boolean combLike = key != null && (key.m_135815_().contains("honeycomb") || key.m_135815_().contains("comb"));
                // The recipe count is stored both as the template's count and as countPerHit.
                if (combLike) combFirst.add(new ProduceEntry(stack, count, chance)); else others.add(new ProduceEntry(stack, count, chance));
            }
            ordered.addAll(combFirst); ordered.addAll(others); return ordered;
        } catch (Exception ex) { if (ApiaryConfig.debugBeeProduce()) { ex.printStackTrace(); } return List.of(); }
    }

    /**
     * Returns an empty stack for tag-based entries, for entries without "item", and for ids that
     * find no item. "item" may be a plain id string or an object with its own "item" field, with
     * or without the forge:nbt type. Both object forms are read the same way.
     */
    private static ItemStack parseItemStack(JsonObject obj, int count) {
        if (obj.has("tag")) return ItemStack.f_41583_;
        if (!obj.has("item")) return ItemStack.f_41583_;
        JsonElement itemEl = obj.get("item");
        ItemStack stack = ItemStack.f_41583_;
        if (itemEl.isJsonPrimitive()) {
            ResourceLocation id = new ResourceLocation(itemEl.getAsString());
            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item != null) { stack = new ItemStack(item, count); applyInlineNbt(obj, stack); }
        } else if (itemEl.isJsonObject()) {
            JsonObject itemObj = itemEl.getAsJsonObject();
            String type = itemObj.has("type") ? itemObj.get("type").getAsString() : "";
            if ("forge:nbt".equals(type) && itemObj.has("item")) {
                ResourceLocation id = new ResourceLocation(itemObj.get("item").getAsString());
                Item item = ForgeRegistries.ITEMS.getValue(id);
                if (item != null) { stack = new ItemStack(item, count); applyInlineNbt(itemObj, stack); }
            } else if (itemObj.has("item")) {
                ResourceLocation id = new ResourceLocation(itemObj.get("item").getAsString());
                Item item = ForgeRegistries.ITEMS.getValue(id);
                if (item != null) { stack = new ItemStack(item, count); applyInlineNbt(itemObj, stack); }
            }
        }
        return stack;
    }

    /**
     * A string "nbt" is parsed as SNBT text. An object is first turned into its JSON text and then
     * parsed as SNBT. The result is merged into the stack's tag, which is created if absent. A
     * parse failure leaves the stack as it was.
     */
    private static void applyInlineNbt(JsonObject obj, ItemStack stack) {
        if (!obj.has("nbt")) return;
        try {
            JsonElement nbtEl = obj.get("nbt");
            String snbt;
            if (nbtEl.isJsonPrimitive()) snbt = nbtEl.getAsString(); else snbt = nbtEl.toString();
            CompoundTag nbt = TagParser.m_129359_(snbt);
            stack.m_41784_().m_128391_(nbt);
        } catch (Exception ignored) {}
    }

    /**
     * Returns the same list when block form is not requested. Otherwise it builds a new list, so
     * the cached list is never changed.
     */
    private static List<ItemStack> adaptStacksForBlockVariant(List<ItemStack> base, boolean isBlock) {
        if (!isBlock || base.isEmpty()) return base;
        List<ItemStack> out = new ArrayList<>(base.size());
        for (ItemStack s : base) out.add(asCombBlockIfRequested(s));
        return out;
    }

    /**
     * Converts each entry's template and keeps its count per hit and chance as they are.
     */
    private static List<ProduceEntry> adaptEntriesForBlockVariant(List<ProduceEntry> base, boolean isBlock) {
        if (!isBlock || base.isEmpty()) return base;
        List<ProduceEntry> out = new ArrayList<>(base.size());
        for (ProduceEntry e : base) {
            ItemStack converted = asCombBlockIfRequested(e.template);
            out.add(new ProduceEntry(converted, e.countPerHit, e.chance));
        }
        return out;
    }

    /**
     * Converts a comb item to its block form with the same count. Items with no block form are
     * returned unchanged. The EntityTag is copied only onto the configurable comb block, so a
     * configurable honeycomb with type X becomes a configurable comb block with type X.
     */
    private static ItemStack asCombBlockIfRequested(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return stack;
        ItemStack converted = getCombBlockFromHoneyComb(stack);
        if (converted.m_41619_()) return stack;
        converted.m_41764_(stack.m_41613_());
        if (stack.m_41782_() && stack.m_41783_().m_128441_("EntityTag")) {
            if (converted.m_41720_() == ModItems.CONFIGURABLE_COMB_BLOCK.get()) {
                converted.m_41784_().m_128365_("EntityTag", stack.m_41783_().m_128469_("EntityTag").m_6426_());
            }
        }
        return converted;
    }

    /**
     * Tries the stored entity in the flower's NBT in this order: EntityData,
     * BlockEntityTag.EntityData, EntityTag, then the root tag. A source that builds a non-Mob
     * falls through to the next. Any exception gives null.
     */
    private static Mob createMobFromAmber(ServerLevel serverLevel, ItemStack flower) {
        try {
            CompoundTag root = flower.m_41783_(); if (root == null) return null;
            if (root.m_128425_("EntityData", Tag.TAG_COMPOUND)) {
                CompoundTag entityData = root.m_128469_("EntityData");
                ensureEntityTypeFromName(entityData);
                Entity entity = AmberBlockEntity.createEntity(serverLevel, entityData);
                if (entity instanceof Mob m) return m;
            }
            if (root.m_128425_("BlockEntityTag", Tag.TAG_COMPOUND)) {
                CompoundTag bet = root.m_128469_("BlockEntityTag");
                if (bet.m_128425_("EntityData", Tag.TAG_COMPOUND)) {
                    CompoundTag entityData = bet.m_128469_("EntityData");
                    ensureEntityTypeFromName(entityData);
                    Entity entity = AmberBlockEntity.createEntity(serverLevel, entityData);
                    if (entity instanceof Mob m) return m;
                }
            }
            if (root.m_128425_("EntityTag", Tag.TAG_COMPOUND)) {
                CompoundTag et = root.m_128469_("EntityTag");
                ensureEntityTypeFromName(et);
                Entity entity = AmberBlockEntity.createEntity(serverLevel, et);
                if (entity instanceof Mob m) return m;
            }
            ensureEntityTypeFromName(root);
            Entity entity = AmberBlockEntity.createEntity(serverLevel, root);
            return entity instanceof Mob m ? m : null;
        } catch (Exception e) { return null; }
    }

    /**
     * Unlike createMobFromAmber, the BlockEntityTag source is read only when root EntityData is
     * absent, and later sources are tried only while no entity has been built. The result is true
     * when that entity's type is in the ranchables tag.
     */
    private static boolean amberContainsRanchable(Level level, ItemStack flower) {
        if (!(level instanceof ServerLevel serverLevel)) return false;
        try {
            CompoundTag root = flower.m_41783_(); if (root == null) return false;
            Entity entity = null;
            if (root.m_128425_("EntityData", Tag.TAG_COMPOUND)) {
                CompoundTag entityData = root.m_128469_("EntityData");
                ensureEntityTypeFromName(entityData);
                entity = AmberBlockEntity.createEntity(serverLevel, entityData);
            } else if (root.m_128425_("BlockEntityTag", Tag.TAG_COMPOUND)) {
                CompoundTag bet = root.m_128469_("BlockEntityTag");
                if (bet.m_128425_("EntityData", Tag.TAG_COMPOUND)) {
                    CompoundTag entityData = bet.m_128469_("EntityData");
                    ensureEntityTypeFromName(entityData);
                    entity = AmberBlockEntity.createEntity(serverLevel, entityData);
                }
            }
            if (entity == null && root.m_128425_("EntityTag", Tag.TAG_COMPOUND)) {
                CompoundTag et = root.m_128469_("EntityTag");
                ensureEntityTypeFromName(et);
                entity = AmberBlockEntity.createEntity(serverLevel, et);
            }
            if (entity == null) {
                ensureEntityTypeFromName(root);
                entity = AmberBlockEntity.createEntity(serverLevel, root);
            }
            return entity != null && entity.m_6095_().m_204039_(ModTags.RANCHABLES);
        } catch (Exception e) { return false; }
    }

    /**
     * Adds an "entityType" string when it is missing, writing into the given tag. A "name" is used
     * first; a bare name is lowercased and given the minecraft namespace, so "Cow" becomes
     * minecraft:cow. Otherwise "id" is copied as it is.
     */
    private static void ensureEntityTypeFromName(CompoundTag tag) {
        try {
            if (tag == null) return;
            if (!tag.m_128425_("entityType", Tag.TAG_STRING)) {
                if (tag.m_128425_("name", Tag.TAG_STRING)) {
                    String name = tag.m_128461_("name");
                    if (name != null && !name.isEmpty()) {
                        // A name that already contains a colon is kept exactly as written,
                        // including its case.
                        String id = name.contains(":") ? name : ("minecraft:" + name.toLowerCase());
                        tag.m_128359_("entityType", id);
                    }
                } else if (tag.m_128425_("id", Tag.TAG_STRING)) {
                    String id = tag.m_128461_("id");
                    if (id != null && !id.isEmpty()) {
                        tag.m_128359_("entityType", id);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Maps five known comb item ids to a fresh single comb block and returns an empty stack for
     * anything else. Callers such as asCombBlockIfRequested set the count and NBT afterwards.
     */
    public static ItemStack getCombBlockFromHoneyComb(ItemStack itemStack) {
        if (itemStack == null || itemStack.m_41619_()) return ItemStack.f_41583_;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(itemStack.m_41720_());
        String ks = key != null ? key.toString() : "";
        if ("productivebees:configurable_honeycomb".equals(ks)) {
            return new ItemStack(ModItems.CONFIGURABLE_COMB_BLOCK.get());
        }
        if ("productivebees:honeycomb_ghostly".equals(ks)) {
            return new ItemStack(ModBlocks.COMB_GHOSTLY.get());
        }
        if ("productivebees:honeycomb_milky".equals(ks)) {
            return new ItemStack(ModBlocks.COMB_MILKY.get());
        }
        if ("productivebees:honeycomb_powdery".equals(ks)) {
            return new ItemStack(ModBlocks.COMB_POWDERY.get());
        }
        if ("minecraft:honeycomb".equals(ks)) {
            return new ItemStack(Blocks.f_50720_);
        }
        return ItemStack.f_41583_;
    }
}
