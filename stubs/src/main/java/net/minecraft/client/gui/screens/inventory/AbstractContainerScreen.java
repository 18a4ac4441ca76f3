// Stand-in for Minecraft 1.20.1: a screen over a container menu: background, slots with items, labels, tooltips.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int f_97726_ = 176; // imageWidth
    protected int f_97727_ = 166; // imageHeight
    protected int f_97728_; // titleLabelX
    protected int f_97729_; // titleLabelY
    protected int f_97730_; // inventoryLabelX
    protected int f_97731_; // inventoryLabelY
    protected final T f_97732_; // menu
    protected final Component f_169604_; // playerInventoryTitle
    protected Slot f_97734_; // hoveredSlot
    protected int f_97735_; // leftPos
    protected int f_97736_; // topPos

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void init() {
        this.f_97735_ = (this.width - this.f_97726_) / 2;
        this.f_97736_ = (this.height - this.f_97727_) / 2;
    }

    public int getGuiLeft() { return f_97735_; }
    public int getGuiTop() { return f_97736_; }

    @Override
    public T m_6262_() { return f_97732_; }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_7286_(gfx, partialTick, mouseX, mouseY);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(f_97735_, f_97736_, 0f);
        f_97734_ = null;
        // Every slot is drawn and can become the hovered slot here, with no check that the slot is
        // active, unlike vanilla, which draws and hovers only active slots.
        for (Slot slot : f_97732_.f_38839_) {
            renderSlot(gfx, slot);
            if (m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) {
                f_97734_ = slot;
                gfx.m_280509_(slot.f_40220_, slot.f_40221_, slot.f_40220_ + 16, slot.f_40221_ + 16, 0x80FFFFFF);
            }
        }
        m_280003_(gfx, mouseX, mouseY);
        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_()) {
            int x = mouseX - f_97735_ - 8, y = mouseY - f_97736_ - 8;
            gfx.m_280480_(carried, x, y);
            gfx.m_280302_(f_96547_, carried, x, y, null);
        }
        gfx.m_280168_().m_85849_();
    }

    /** The slot's item and its count, at the slot position (the pose is already at leftPos/topPos). */
    protected void renderSlot(GuiGraphics gfx, Slot slot) {
        ItemStack stack = slot.m_7993_();
        // An empty slot draws nothing here, unlike vanilla, which draws the slot's no-item icon
        // when it has one and also shows quick-craft drag previews.
        if (stack.m_41619_()) return;
        gfx.m_280480_(stack, slot.f_40220_, slot.f_40221_);
        gfx.m_280302_(this.f_96547_, stack, slot.f_40220_, slot.f_40221_, null);
    }

    protected abstract void m_7286_(GuiGraphics gfx, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics gfx, int mouseX, int mouseY) {
        gfx.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        gfx.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /** The default item tooltip over a filled hovered slot, when nothing is carried. */
    protected void m_280072_(GuiGraphics gfx, int mouseX, int mouseY) {
        if (f_97732_.m_142621_().m_41619_() && f_97734_ != null && f_97734_.m_6657_()) {
            gfx.renderTooltip(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
        }
    }

    /** Whether the mouse is over the area (x, y, w, h) given relative to leftPos/topPos, with a 1px margin. */
    protected boolean m_6774_(int x, int y, int w, int h, double mouseX, double mouseY) {
        double mx = mouseX - f_97735_, my = mouseY - f_97736_;
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }
}
