// Stand-in for the host class net.minecraft.client.gui.inventory.GuiContainer: holds only the members this mod calls.
// A click on a slot becomes a window click for the server's container of the same window id.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.inventory.ClickType;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;

public abstract class GuiContainer extends GuiScreen {
    public Container field_147002_h;
    protected int field_146999_f = 176, field_147000_g = 166;
    protected int field_147003_i, field_147009_r;

    public GuiContainer(Container container) { field_147002_h = container; }

    @Override public void func_73866_w_() {
        super.func_73866_w_();
        field_146297_k.field_71439_g.field_71070_bA = field_147002_h;
        field_147003_i = (field_146294_l - field_146999_f) / 2;
        field_147009_r = (field_146295_m - field_147000_g) / 2;
    }

    @Override public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146976_a(partialTicks, mouseX, mouseY);
        super.func_73863_a(mouseX, mouseY, partialTicks);
        func_146979_b(mouseX, mouseY);
    }

    protected abstract void func_146976_a(float partialTicks, int mouseX, int mouseY);
    protected void func_146979_b(int mouseX, int mouseY) { }
    protected void func_191948_b(int mouseX, int mouseY) { }

    protected boolean func_146978_c(int left, int top, int width, int height, int pointX, int pointY) {
        pointX -= field_147003_i;
        pointY -= field_147009_r;
        return pointX >= left - 1 && pointX < left + width + 1 && pointY >= top - 1 && pointY < top + height + 1;
    }

    @Override protected void func_73864_a(int mouseX, int mouseY, int button) throws java.io.IOException {
        super.func_73864_a(mouseX, mouseY, button);
        for (Slot slot : field_147002_h.field_75151_b)
            if (func_146978_c(slot.field_75223_e, slot.field_75221_f, 16, 16, mouseX, mouseY)) {
                // Only pickup and shift quick-move are sent. The host also handles clicks outside
                // the window, drag-splitting and middle-click cloning, and sends clicks as
                // packets.
                ClickType type = func_146272_n() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
                field_146297_k.field_71442_b.func_187098_a(field_147002_h.field_75152_c, slot.field_75222_d, button, type, field_146297_k.field_71439_g);
                return;
            }
    }

    @Override protected void func_73869_a(char typed, int keyCode) throws java.io.IOException {
        // The host also closes on the inventory key.
        if (keyCode == 1) field_146297_k.field_71439_g.func_71053_j();
        else super.func_73869_a(typed, keyCode);
    }

    @Override public void func_146281_b() {
        if (field_146297_k.field_71439_g != null) {
            net.minecraft.entity.player.EntityPlayerMP server = net.minecraftforge.fml.common.network.NetworkRegistry.serverPlayerOfClient();
            // The host only closes the client container here; the server side closes when the
            // close-window packet arrives.
            if (server != null && server.field_71070_bA.field_75152_c == field_147002_h.field_75152_c && server.field_71070_bA != server.field_71069_bz) {
                server.field_71070_bA.func_75134_a(server);
                server.field_71070_bA = server.field_71069_bz;
            }
            field_147002_h.func_75134_a(field_146297_k.field_71439_g);
            field_146297_k.field_71439_g.field_71070_bA = field_146297_k.field_71439_g.field_71069_bz;
        }
    }

    @Override public boolean func_73868_f() { return false; }
}
