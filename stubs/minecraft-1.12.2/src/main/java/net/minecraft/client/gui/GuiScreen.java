// Stand-in for the host class net.minecraft.client.gui.GuiScreen: holds only the members this mod calls
// (SRG names, plus the readable names FieldOrders uses: each SRG method runs its readable twin, so either can be overridden).
// A click runs actionPerformed for the button under the mouse; Escape closes the screen. Nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderItem;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.ITextComponent;

public abstract class GuiScreen extends Gui {
    private static String clipboard = "";
    public Minecraft field_146297_k, mc;
    protected RenderItem field_146296_j = new RenderItem();
    public int field_146294_l, width, field_146295_m, height;
    protected List<GuiButton> field_146292_n = new ArrayList<>(), buttonList = field_146292_n;
    protected FontRenderer field_146289_q, fontRenderer;
    private GuiButton selectedButton;

    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = this.mc = mc;
        field_146289_q = fontRenderer = mc.field_71466_p;
        field_146294_l = this.width = width;
        field_146295_m = this.height = height;
        // No InitGuiEvent is posted around initGui here, unlike Forge's screen.
        field_146292_n.clear();
        func_73866_w_();
    }

    public void func_73866_w_() { initGui(); }
    public void initGui() { }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) { drawScreen(mouseX, mouseY, partialTicks); }

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton b : new ArrayList<>(field_146292_n)) b.func_191745_a(field_146297_k, mouseX, mouseY, partialTicks);
    }

    protected void func_73864_a(int mouseX, int mouseY, int button) throws java.io.IOException {
        if (button != 0) return;
        for (GuiButton b : new ArrayList<>(field_146292_n))
            if (b.func_146116_c(field_146297_k, mouseX, mouseY)) {
                // Forge's screen also plays a click sound and posts ActionPerformedEvent; this
                // stub does neither.
                selectedButton = b;
                func_146284_a(b);
            }
    }

    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (selectedButton != null && state == 0) {
            selectedButton.func_146118_a(mouseX, mouseY);
            selectedButton = null;
        }
    }

    protected void func_146273_a(int mouseX, int mouseY, int button, long timeSinceClick) { }
    protected void func_146284_a(GuiButton button) throws java.io.IOException { actionPerformed(button); }
    protected void actionPerformed(GuiButton button) throws java.io.IOException { }

    protected void func_73869_a(char typed, int keyCode) throws java.io.IOException {
        if (keyCode == 1) {
            field_146297_k.func_147108_a(null);
            if (field_146297_k.field_71462_r == null) field_146297_k.setIngameFocus();
        }
    }

    public void func_73876_c() { updateScreen(); }
    public void updateScreen() { }
    public void func_146281_b() { }
    public boolean func_73868_f() { return doesGuiPauseGame(); }
    public boolean doesGuiPauseGame() { return true; }
    public void func_146274_d() throws java.io.IOException { }
    public void func_146276_q_() { }
    public void func_146283_a(List<String> lines, int x, int y) { }

    /**
     * Only reports whether a click event exists; the game also performs it.
     */
    public boolean func_175276_a(ITextComponent component) { return component != null && component.func_150256_b().func_150235_h() != null; }

    /**
     * Ctrl and Shift always read as up here; the game polls the keyboard.
     */
    public static boolean func_146272_n() { return false; }
    public static boolean func_146271_m() { return false; }
    /**
     * Keeps text in a static field instead of the system clipboard.
     */
    public static String func_146277_j() { return clipboard; }
    public static void func_146275_d(String text) { clipboard = text == null ? "" : text; }

    // Test and launcher entry points into the protected input handlers, as the host's input loop calls them.
    public void mouseClick(int mouseX, int mouseY, int button) throws java.io.IOException {
        func_73864_a(mouseX, mouseY, button);
        func_146286_b(mouseX, mouseY, button);
    }

    public void keyType(char typed, int keyCode) throws java.io.IOException { func_73869_a(typed, keyCode); }
}
