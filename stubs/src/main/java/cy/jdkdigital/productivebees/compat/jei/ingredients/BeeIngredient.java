// Stand-in for Productive Bees (1.20.1): a bee as a JEI ingredient (its bee type and the entity type that makes it).
package cy.jdkdigital.productivebees.compat.jei.ingredients;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;

public class BeeIngredient {
    private final ResourceLocation beeType;
    private final EntityType<? extends Bee> beeEntity;
    private final boolean configurable;

    public BeeIngredient(ResourceLocation beeType, EntityType<? extends Bee> beeEntity, boolean configurable) {
        this.beeType = beeType;
        this.beeEntity = beeEntity;
        this.configurable = configurable;
    }

    /** The bee type id, e.g. productivebees:iron or minecraft:bee. */
    public ResourceLocation getBeeType() { return beeType; }

    @Override
    public String toString() { return "BeeIngredient{" + beeType + ", entity " + beeEntity.getId() + "}"; }
}
