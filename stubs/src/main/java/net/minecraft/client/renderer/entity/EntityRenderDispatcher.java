// Stand-in for Minecraft 1.20.1: draws entity models (inert: 3D models are not drawn here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private boolean renderShadow = true;

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yRot, float partialTick,
                                             PoseStack pose, MultiBufferSource buffers, int packedLight) {}

    public void m_114468_(boolean renderShadow) { this.renderShadow = renderShadow; }
}
