/*
 * Connects the apiary to Productive Bees recipes, config, items and bee-cage data. For the
 * centrifuge, lookupCentrifugeOutputsSmartBlock first tries a recipe for the stack as given. If
 * none matches, it converts a comb block into four combs each through getCombFromBlock and rolls
 * the recipe for those. The gene helpers all read the same nested cage path: neoforge:attachments,
 * then productivebees:attributes_handler, then a per-attribute key from ATTRIBUTE_TAG_KEYS. Many
 * public methods catch exceptions and return an empty, null or neutral value. The class holds no
 * mutable state, only constants.
 */
package com.velbeno.apiary.bee;

import com.velbeno.apiary.ModMain;
import com.velbeno.apiary.config.ApiaryConfig;
import com.velbeno.apiary.integration.ProductiveLibUpgrades;

import cy.jdkdigital.productivebees.ProductiveBeesConfig;
import cy.jdkdigital.productivebees.common.item.BeeCage;
import cy.jdkdigital.productivebees.common.item.Gene;
import cy.jdkdigital.productivebees.common.recipe.CentrifugeRecipe;
import cy.jdkdigital.productivebees.init.ModBlocks;
import cy.jdkdigital.productivebees.init.ModDataComponents;
import cy.jdkdigital.productivebees.init.ModItems;
import cy.jdkdigital.productivebees.init.ModRecipeTypes;
import cy.jdkdigital.productivebees.util.GeneAttribute;
import cy.jdkdigital.productivebees.util.GeneValue;
import cy.jdkdigital.productivelib.common.recipe.TagOutputRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class PBIntegration {
    private PBIntegration() {}

    /**
     * Messages are emitted only when the bee-produce debug option is on; the arguments fill the {}
     * placeholders in order.
     */
    private static void debugLog(String msg, Object... args) {
        if (ApiaryConfig.debugBeeProduce()) ModMain.LOGGER.debug(msg, args);
    }

    /**
     * Maps a comb block stack to one matching comb, or EMPTY for an empty stack or an unrecognised
     * item. The input count is ignored; callers scale it themselves.
     */
    public static ItemStack getCombFromBlock(ItemStack blockStack){
        if(blockStack.isEmpty())return ItemStack.EMPTY;
        Item item=blockStack.getItem();
        // The configurable comb block carries its bee type as a component, and copying it lets the
        // centrifuge match that bee's comb recipe. If the copy throws, the exception is swallowed
        // and an untyped configurable comb is returned.
        if(item==ModItems.CONFIGURABLE_COMB_BLOCK.get()){
            ItemStack comb=new ItemStack(ModItems.CONFIGURABLE_HONEYCOMB.get());
            try{
                if(blockStack.has(ModDataComponents.BEE_TYPE.get()))
                    comb.set(ModDataComponents.BEE_TYPE.get(),blockStack.get(ModDataComponents.BEE_TYPE.get()));
            }catch(Exception ignored){}
            return comb;
        }
        if(item== Items.HONEYCOMB_BLOCK)return new ItemStack(Items.HONEYCOMB);
        ResourceLocation rl=BuiltInRegistries.ITEM.getKey(item);
        // Checking the namespace first stops items from other mods that share one of these paths
        // from matching.
        if(rl!=null&&"productivebees".equals(rl.getNamespace())){
            String path=rl.getPath();
            if("comb_ghostly".equals(path))return new ItemStack(ModItems.HONEYCOMB_GHOSTLY.get());
            if("comb_milky".equals(path))return new ItemStack(ModItems.HONEYCOMB_MILKY.get());
            if("comb_powdery".equals(path))return new ItemStack(ModItems.HONEYCOMB_POWDERY.get());
        }
        return ItemStack.EMPTY;
    }

    /**
     * True for exactly the items getCombFromBlock can convert.
     */
    public static boolean isCombBlock(ItemStack stack){ return !getCombFromBlock(stack).isEmpty(); }
    /**
     * Each block counts as this many combs in the smart-block fallback; for example, 3 blocks
     * become 12 combs.
     */
    private static final int COMBS_PER_BLOCK=4;

    /**
     * Counts as empty only when it has no items and no fluid, so a fluid-only result still counts
     * as a recipe hit.
     */
    public record CentrifugeResult(List<ItemStack> items,FluidStack fluid){
        public static final CentrifugeResult EMPTY=new CentrifugeResult(Collections.emptyList(),FluidStack.EMPTY);
        public boolean isEmpty(){return items.isEmpty()&&fluid.isEmpty();}
    }

    // Single-item input placed in the centrifuge's input slot (slot 1)
    private static class CentrifugeRecipeInput implements RecipeInput{
        private final ItemStack input;
        private final int inputSlot;
        CentrifugeRecipeInput(ItemStack input){this.input=input;inputSlot=1;}
        public ItemStack getItem(int slot){return slot==inputSlot?input:ItemStack.EMPTY;}
        /**
         * Size is inputSlot+1, here 2, so slot 1 is in range for the recipe's lookup, and slot 0
         * reads as empty.
         */
        public int size(){return inputSlot+1;}
        public boolean isEmpty(){return input.isEmpty();}
    }

    /**
     * The recipe is matched against a one-item copy, then every output is rolled once per input
     * item. An output with chance below 1 is skipped when nextFloat exceeds the chance. Its count
     * is (int)min plus nextInt(max-min+1) when max>min; for example, min 1 and max 3 give 1 to 3.
     * Equal items with equal components are merged by grow, without clamping to a stack size. The
     * fluid is scaled by the input count, so 250 mB for 4 combs becomes 1000. Any exception is
     * logged and EMPTY is returned.
     */
    public static CentrifugeResult lookupCentrifugeOutputs(Level level,ItemStack input){if(level!=null&&!input.isEmpty()){try{ItemStack singleInput=input.copyWithCount(1);CentrifugeRecipeInput recipeInput=new CentrifugeRecipeInput(singleInput);Optional<RecipeHolder<CentrifugeRecipe>> optional=level.getRecipeManager().getRecipeFor(ModRecipeTypes.CENTRIFUGE_TYPE.get(),recipeInput,level);if(optional.isEmpty()){debugLog("lookupCentrifugeOutputs: NO RECIPE for {}",input);return CentrifugeResult.EMPTY;}RecipeHolder<CentrifugeRecipe> holder=optional.get();CentrifugeRecipe recipe=holder.value();int inputCount=input.getCount();Map<ItemStack, TagOutputRecipe.ChancedOutput> outputs=recipe.getRecipeOutputs();List<ItemStack> items=new ArrayList<>();RandomSource rng=level.getRandom();for(int n=0;n<inputCount;n++){for(Map.Entry<ItemStack, TagOutputRecipe.ChancedOutput> entry:outputs.entrySet()){ItemStack outputStack=entry.getKey();TagOutputRecipe.ChancedOutput chancedOutput=entry.getValue();float chance=chancedOutput.chance();float min=chancedOutput.min();float max=chancedOutput.max();if(chance<1f&&rng.nextFloat()>chance)continue;int count=(int)min+(((int)max>(int)min)?rng.nextInt(((int)max-(int)min)+1):0);if(count<=0)continue;ItemStack merged=null;for(ItemStack acc:items){if(ItemStack.isSameItemSameComponents(acc,outputStack)){merged=acc;break;}}if(merged!=null)merged.grow(count);else items.add(outputStack.copyWithCount(count));}}FluidStack fluidOutput=recipe.getFluidOutputs();FluidStack fluid=FluidStack.EMPTY;if(fluidOutput!=null&&!fluidOutput.isEmpty()){fluid=fluidOutput.copyWithAmount(fluidOutput.getAmount()*inputCount);}debugLog("lookupCentrifugeOutputs: input={}x{}, items={}, fluid={}",input.getItem(),inputCount,items.size(),fluid);return new CentrifugeResult(items,fluid);}catch(Exception e){ModMain.LOGGER.warn("Error looking up centrifuge recipe for {}: {}",input,e.getMessage(),e);}}return CentrifugeResult.EMPTY;}

    /**
     * A direct recipe wins, so blocks with their own centrifuge recipe are never split. Otherwise,
     * 2 configurable comb blocks become 8 combs with the same bee type, rolled 8 times.
     */
    public static CentrifugeResult lookupCentrifugeOutputsSmartBlock(Level level,ItemStack input){CentrifugeResult direct=lookupCentrifugeOutputs(level,input);if(!direct.isEmpty())return direct;ItemStack comb=getCombFromBlock(input);if(!comb.isEmpty()){comb=comb.copyWithCount(input.getCount()*COMBS_PER_BLOCK);CentrifugeResult combResult=lookupCentrifugeOutputs(level,comb);if(!combResult.isEmpty()){debugLog("lookupCentrifugeOutputsSmartBlock: block {}x{} → comb {}x{} → items={}, fluid={}",input.getItem(),input.getCount(),comb.getItem(),comb.getCount(),combResult.items().size(),combResult.fluid());return combResult;}}return CentrifugeResult.EMPTY;}

    public static double getTimeUpgradeBonus(){return ProductiveBeesConfig.UPGRADES.timeBonus.get();}
    /**
     * Tiers 1 to 4 read their own config entries; any other tier, including 0 or negative, gives
     * 1.0.
     */
    public static double getProductivityMultiplier(int tier){return switch(tier){case 1->ProductiveBeesConfig.UPGRADES.productivityMultiplier.get();case 2->ProductiveBeesConfig.UPGRADES.productivityMultiplier2.get();case 3->ProductiveBeesConfig.UPGRADES.productivityMultiplier3.get();case 4->ProductiveBeesConfig.UPGRADES.productivityMultiplier4.get();default->1.0;};}
    /**
     * Multiplies the tier multiplier by 2^(min(count,4)-1) and floors the result at 1.0. For
     * example, a multiplier of 1.5 with 3 upgrades gives 1.5×4=6, and a 5th upgrade adds nothing.
     * A tier or count of 0 or less returns 1.0.
     */
    public static double getProductivityModifier(int tier,int count){if(tier<=0||count<=0)return 1.0;return Math.max(1.0,getProductivityMultiplier(tier)*Math.pow(2,Math.min(count,4)-1));}
    public static double getSamplerChance(){return ProductiveBeesConfig.UPGRADES.samplerChance.get();}

    /**
     * Key names inside the attributes attachment. TYPE has no entry, so lookups for it return
     * null; tryProduceGene handles TYPE before using this map.
     */
    private static final Map<GeneAttribute,String> ATTRIBUTE_TAG_KEYS=Map.of(GeneAttribute.PRODUCTIVITY,"bee_productivity",GeneAttribute.ENDURANCE,"bee_endurance",GeneAttribute.TEMPER,"bee_temper",GeneAttribute.BEHAVIOR,"bee_behavior",GeneAttribute.WEATHER_TOLERANCE,"bee_weather_tolerance");
    /**
     * Upper bound on a stack count after the productivity gene bonus.
     */
    private static final int MAX_PRODUCE_COUNT=16777216;
    /**
     * Compound under neoforge:attachments that holds the bee's gene values as name strings.
     */
    private static final String ATTRIBUTES_KEY="productivebees:attributes_handler";

    /**
     * Returns EMPTY for a null level or cage, no samplers, cage data marking neither a productive
     * bee nor a type, or a negative Age.
     */
    public static ItemStack tryProduceGene(Level level,@Nullable CompoundTag cageData,String beeKey,int samplerCount){
        if(level==null||cageData==null||samplerCount<=0)return ItemStack.EMPTY;
        // Cage data must have either the productive bee flag or an entity type key
        if(!cageData.getBoolean("isProductiveBee")&&!cageData.contains("type"))return ItemStack.EMPTY;
        // Don't produce genes from babies (negative age in bee cage NBT)
        if(cageData.getInt("Age")<0)return ItemStack.EMPTY;
        // Chance scales linearly with the number of samplers; for example, 0.1×3=0.3, and
        // nextFloat above 0.3 fails, so about 30% of calls succeed. At 1.0 or more, every call
        // passes this check.
        double chance=getSamplerChance()*samplerCount;
        if(level.getRandom().nextFloat()>chance)return ItemStack.EMPTY;
        try{
            GeneAttribute[] allAttributes=GeneAttribute.values();
            // Uniform pick over every GeneAttribute value, TYPE included.
            GeneAttribute attribute=allAttributes[level.getRandom().nextInt(allAttributes.length)];
            // Purity is 1 to 4 inclusive.
            int purity=level.getRandom().nextInt(4)+1;
            if(attribute==GeneAttribute.TYPE){
                // TYPE gene — read entity type from cage NBT, falling back to the bee key
                String type=cageData.contains("type",Tag.TAG_STRING)?cageData.getString("type"):beeKey;
                if(type.isEmpty())type=beeKey;
                debugLog("Gene sampler: TYPE gene for {} → type={}, purity={}",beeKey,type,purity);
                return Gene.getStack(type,purity);
            }
            // All other attributes read from the productivebees:attributes_handler attachment.
            if(!cageData.contains("neoforge:attachments"))
            {
                ModMain.LOGGER.warn("Gene sampler: cage data for {} has no neoforge:attachments, cannot extract genes",beeKey);
                return ItemStack.EMPTY;
            }
            CompoundTag attachments=cageData.getCompound("neoforge:attachments");
            if(!attachments.contains(ATTRIBUTES_KEY))
            {
                ModMain.LOGGER.warn("Gene sampler: cage data for {} has no {} attachment, cannot extract genes",beeKey,ATTRIBUTES_KEY);
                return ItemStack.EMPTY;
            }
            CompoundTag attrTag=attachments.getCompound(ATTRIBUTES_KEY);
            String tagKey=ATTRIBUTE_TAG_KEYS.get(attribute);
            // Any attribute outside the five mapped ones yields no gene rather than an exception.
            if(tagKey==null)return ItemStack.EMPTY;
            String valueName=attrTag.getString(tagKey);
            if(valueName.isEmpty())
            {
                ModMain.LOGGER.warn("Gene sampler: missing {} in cage data for {}",tagKey,beeKey);
                return ItemStack.EMPTY;
            }
            // Checks that the stored name matches a known GeneValue before the stack is built from
            // the raw name.
            GeneValue value=GeneValue.byName(valueName);
            if(value==null)
            {
                ModMain.LOGGER.warn("Gene sampler: unknown GeneValue '{}' for {} in {}",valueName,tagKey,beeKey);
                return ItemStack.EMPTY;
            }
            debugLog("Gene sampler: {} gene for {} → {} (raw={}), purity={}",attribute.getSerializedName(),beeKey,value.name(),valueName,purity);
            return Gene.getStack(attribute,valueName,1,purity);
        }catch(Exception e){ModMain.LOGGER.warn("Error producing gene for {}: {}",beeKey,e.getMessage());}
        return ItemStack.EMPTY;
    }

    /**
     * Mutates the stacks in place. A single item grows by the gene value; for example, gene 2
     * gives 3. Larger counts grow by round((1/(g+2)+(g+1)/2)×count); for example, g=2 and count 4
     * give round(1.75×4)=7, so the count becomes 11. The sum is computed as a long and capped at
     * MAX_PRODUCE_COUNT. Empty stacks, a null or empty list, or a gene of 0 or less leave
     * everything unchanged.
     */
    public static void applyProductivityGeneBonus(List<ItemStack> produce,int productivityGene){if(productivityGene<=0||produce==null||produce.isEmpty())return;for(ItemStack stack:produce){if(stack.isEmpty())continue;int count=stack.getCount();if(count==1){stack.setCount(count+productivityGene);}else{double modifier=(1.0/(productivityGene+2.0)+(productivityGene+1.0)/2.0)*count;long grown=count+Math.round(modifier);stack.setCount((int)Math.min(grown,(long)MAX_PRODUCE_COUNT));}}}
    /**
     * Reads the same cage path as tryProduceGene but returns null silently. That covers a null
     * cage, a missing attachment, an unmapped attribute such as TYPE, an empty or unknown name, or
     * any exception.
     */
    @Nullable
    public static GeneValue getGeneValue(@Nullable CompoundTag cageData,GeneAttribute attribute){if(cageData==null)return null;try{if(!cageData.contains("neoforge:attachments"))return null;CompoundTag attachments=cageData.getCompound("neoforge:attachments");if(!attachments.contains(ATTRIBUTES_KEY))return null;CompoundTag attrTag=attachments.getCompound(ATTRIBUTES_KEY);String key=ATTRIBUTE_TAG_KEYS.get(attribute);if(key==null)return null;String valueName=attrTag.getString(key);return valueName.isEmpty()?null:GeneValue.byName(valueName);}catch(Exception e){return null;}}
    /**
     * Returns the numeric level of the productivity gene, and 0 whenever it cannot be read. A
     * result of 0 makes applyProductivityGeneBonus do nothing.
     */
    public static int getProductivityGeneValue(@Nullable CompoundTag cageData){if(cageData==null)return 0;try{if(!cageData.contains("neoforge:attachments"))return 0;CompoundTag attachments=cageData.getCompound("neoforge:attachments");if(!attachments.contains(ATTRIBUTES_KEY))return 0;CompoundTag attrTag=attachments.getCompound(ATTRIBUTES_KEY);String valueName=attrTag.getString("bee_productivity");if(valueName.isEmpty())return 0;GeneValue v=GeneValue.byName(valueName);return v!=null?v.getValue():0;}catch(Exception e){return 0;}}
    /**
     * These four methods pass the stack straight to ProductiveLibUpgrades and return its answer
     * unchanged.
     */
    public static boolean isCentrifugeUpgrade(ItemStack stack){return ProductiveLibUpgrades.isCentrifugeUpgrade(stack);}
    public static int getCentrifugeMultiplier(ItemStack stack){return ProductiveLibUpgrades.getCentrifugeMultiplier(stack);}
    public static boolean isGeneSamplerUpgrade(ItemStack stack){return ProductiveLibUpgrades.isGeneSamplerUpgrade(stack);}
    public static int getProductivityTier(ItemStack stack){return ProductiveLibUpgrades.productivityTier(stack);}

    /**
     * Several attributes share labels such as "Normal". A null value shows "Normal", while a
     * constant not listed here shows "Unknown".
     */
    public static String getGeneDisplayName(GeneValue val){if(val==null)return "Normal";return switch(val){case PRODUCTIVITY_NORMAL->"Normal";case PRODUCTIVITY_MEDIUM->"Medium";case PRODUCTIVITY_HIGH->"High";case PRODUCTIVITY_VERY_HIGH->"Very High";case ENDURANCE_WEAK->"Weak";case ENDURANCE_NORMAL->"Normal";case ENDURANCE_MEDIUM->"Medium";case ENDURANCE_STRONG->"Strong";case TEMPER_PASSIVE->"Passive";case TEMPER_NORMAL->"Normal";case TEMPER_AGGRESSIVE->"Aggressive";case TEMPER_HOSTILE->"Hostile";case BEHAVIOR_DIURNAL->"Diurnal";case BEHAVIOR_NOCTURNAL->"Nocturnal";case BEHAVIOR_METATURNAL->"Metaturnal";case WEATHER_TOLERANCE_NONE->"None";case WEATHER_TOLERANCE_RAIN->"Rain";case WEATHER_TOLERANCE_ANY->"Any";default->"Unknown";};}

    /**
     * Within each attribute, ranks step through the same colour sequence, from green up to red.
     * Null and unlisted values get two different greys.
     */
    public static int getGeneColor(GeneValue val){if(val==null)return 0xAAAAAA;return switch(val){case PRODUCTIVITY_NORMAL->0x55FF55;case PRODUCTIVITY_MEDIUM->0x5555FF;case PRODUCTIVITY_HIGH->0xFF55FF;case PRODUCTIVITY_VERY_HIGH->0xFF5555;case ENDURANCE_WEAK->0x55FF55;case ENDURANCE_NORMAL->0x5555FF;case ENDURANCE_MEDIUM->0xFF55FF;case ENDURANCE_STRONG->0xFF5555;case TEMPER_PASSIVE->0x55FF55;case TEMPER_NORMAL->0x5555FF;case TEMPER_AGGRESSIVE->0xFF55FF;case TEMPER_HOSTILE->0xFF5555;case BEHAVIOR_DIURNAL->0x55FF55;case BEHAVIOR_NOCTURNAL->0xFF55FF;case BEHAVIOR_METATURNAL->0xFF5555;case WEATHER_TOLERANCE_NONE->0x55FF55;case WEATHER_TOLERANCE_RAIN->0xFF55FF;case WEATHER_TOLERANCE_ANY->0xFF5555;default->0xBBBBBB;};}
    /**
     * Failures are logged only at debug level and give null, so callers must handle a missing bee.
     */
    @Nullable public static Bee buildBeeFromCage(Level level,ItemStack cageStack){try{return BeeCage.getEntityFromStack(cageStack,level,true);}catch(Exception e){debugLog("buildBeeFromCage failed: {}",e.getMessage());return null;}}
    /**
     * Treats a null result from flowerValidity, meaning validation threw, as invalid.
     */
    public static boolean isFlowerValidForBee(Level level,@Nullable Bee bee,ItemStack flower,@Nullable BlockPos origin){return Boolean.TRUE.equals(flowerValidity(level,bee,flower));}
    /**
     * Returns one of three results: FALSE for a missing level, missing bee or empty flower; null
     * when validation threw; otherwise the simulation's own answer.
     */
    @Nullable public static Boolean flowerValidity(Level level,@Nullable Bee bee,ItemStack flower){if(level==null||bee==null||flower.isEmpty())return Boolean.FALSE;try{return SimulatedBeeProduction.isValidFlower(level,bee,flower);}catch(Exception e){ModMain.LOGGER.warn("Unable to validate simulated flower {}: {}",flower,e.toString());return null;}}
    /**
     * A failed conversion is logged and reported as NONE instead of propagating.
     */
    public static SimulatedBeeProduction.Conversion convert(Level level,Bee bee,ItemStackHandler flowers,SimulatedBeeProduction.ConversionOutput output){try{return SimulatedBeeProduction.convert(level,bee,flowers,output);}catch(Exception e){ModMain.LOGGER.warn("Simulated flower conversion failed: {}",e.toString());return SimulatedBeeProduction.Conversion.NONE;}}
    /**
     * Returns an empty list for a null level, bee or origin, or when the simulation throws;
     * otherwise it returns normalised copies of the produce.
     */
    public static List<ItemStack> produce(Level level,Bee bee,String beeKey,ItemStack flower,BlockPos origin,boolean hasCombBlock,double modifier){if(level==null||bee==null||origin==null)return Collections.emptyList();try{return normalizeProduce(SimulatedBeeProduction.produce(level,bee,flower,origin,hasCombBlock,modifier));}catch(Exception e){ModMain.LOGGER.warn("Simulated bee production failed: {}",e.getMessage(),e);return Collections.emptyList();}}
    /**
     * Copies each non-null, non-empty stack into a new list, so callers can change counts without
     * touching what the simulation returned. Empty input gives the immutable empty list.
     */
    private static List<ItemStack> normalizeProduce(@Nullable List<ItemStack> produce){if(produce==null||produce.isEmpty())return Collections.emptyList();List<ItemStack> copies=new ArrayList<>(produce.size());for(ItemStack stack:produce)if(stack!=null&&!stack.isEmpty())copies.add(stack.copy());return copies;}

    /**
     * Plain items give null; items with component changes give the patch's string form, so
     * differently configured copies of one flower get different keys.
     */
    @Nullable public static String flowerVariantKey(ItemStack flower){return flower.isComponentsPatchEmpty()?null:flower.getComponentsPatch().toString();}

    /**
     * Rejects empty stacks and items registered under the mystianapiary namespace; an item with no
     * registry key is allowed.
     */
    public static boolean isAllowedFlowerItem(ItemStack stack){if(stack.isEmpty())return false;ResourceLocation id=BuiltInRegistries.ITEM.getKey(stack.getItem());return id==null||!"mystianapiary".equals(id.getNamespace());}

    /**
     * Amber counts as filled only when getAmberEntityTag finds an entity tag on it.
     */
    static boolean isFilledAmber(ItemStack stack){if(stack.isEmpty()||stack.getItem()!=ModBlocks.AMBER.get().asItem())return false;return getAmberEntityTag(stack)!=null;}
    /**
     * Prefers the ENTITY_DATA component and falls back to an EntityData compound inside
     * CUSTOM_DATA. Any exception gives null.
     */
    @Nullable static CompoundTag getAmberEntityTag(ItemStack stack){try{CustomData ed=stack.get(DataComponents.ENTITY_DATA);if(ed!=null&&!ed.isEmpty())return ed.copyTag();CustomData cd=stack.get(DataComponents.CUSTOM_DATA);if(cd==null)return null;CompoundTag t=cd.copyTag();if(!t.contains("EntityData",Tag.TAG_COMPOUND))return null;return t.getCompound("EntityData");}catch(Exception e){return null;}}

    /**
     * Returns the block state of the contained fluid's default state, or null when the stack is
     * empty, holds no fluid or holds the empty fluid.
     */
    @Nullable static BlockState getFluidBlockState(ItemStack stack){if(stack.isEmpty())return null;return FluidUtil.getFluidContained(stack).filter(fs->!fs.isEmpty()&&fs.getFluid()!=Fluids.EMPTY).map(fs->fs.getFluid().defaultFluidState().createLegacyBlock()).orElse(null);}
}
