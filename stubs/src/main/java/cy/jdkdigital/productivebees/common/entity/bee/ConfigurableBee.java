// Stand-in for Productive Bees (1.20.1): the bee of every data-defined bee type; its "type" says which one.
package cy.jdkdigital.productivebees.common.entity.bee;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.level.Level;

public class ConfigurableBee extends ProductiveBee {
    private String beeType = "";

    public ConfigurableBee(EntityType<? extends Bee> type, Level level) { super(type, level); }

    public void setBeeType(String type) { this.beeType = type; }

    /** The bee type id, e.g. productivebees:iron ("" until set). */
    public String getBeeType() { return beeType; }

    /** Reads the attributes and, when present, the "type". */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("type", Tag.TAG_STRING)) setBeeType(tag.m_128461_("type"));
    }

    @Override
    public String toString() { return "ConfigurableBee[" + beeType + "]"; }
}
