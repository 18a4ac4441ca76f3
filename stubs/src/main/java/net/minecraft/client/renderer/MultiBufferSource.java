// Stand-in for Minecraft 1.20.1: vertex buffer sources for model rendering (inert: no 3D drawing here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public void m_109911_() {}
    }
}
