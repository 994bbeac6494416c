// Stand-in for the host class net.minecraft.client.Minecraft: holds only the members this mod calls
// (SRG names, plus the readable names FieldOrders uses). No window, rendering or sound output: the client
// keeps its player, world, open screen and key state, and runs screens and client ticks on func_71407_l.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.client.renderer.BlockRendererDispatcher;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.IResourceManagerReloadListener;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.util.IThreadListener;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class Minecraft implements IThreadListener {
    private static Minecraft instance;
    public EntityPlayerSP field_71439_g, player;
    public WorldClient field_71441_e, world;
    public GuiScreen field_71462_r, currentScreen;
    public final FontRenderer field_71466_p = new FontRenderer(), fontRenderer = field_71466_p;
    public final GameSettings field_71474_y = new GameSettings(), gameSettings = field_71474_y;
    public final PlayerControllerMP field_71442_b = new PlayerControllerMP(this);
    public int field_71440_d = 854, field_71443_c = 480;
    public final ParticleManager field_71452_i = new ParticleManager();
    public boolean field_71415_G;
    private final NetHandlerPlayClient connection = new NetHandlerPlayClient();
    private final TextureManager textureManager = new TextureManager();
    private final TextureMap blockTextures = new TextureMap();
    private final java.util.List<IResourceManagerReloadListener> reloadListeners = new java.util.ArrayList<>();
    private final IReloadableResourceManager resourceManager = reloadListeners::add;
    private final SoundHandler soundHandler = new SoundHandler();
    private final RenderManager renderManager = new RenderManager();
    private final BlockRendererDispatcher blockRenderer = new BlockRendererDispatcher();
    private final Queue<Runnable> scheduled = new ArrayDeque<>();
    private final Thread clientThread = Thread.currentThread();
    private Entity renderViewEntity;
    private float partialTicks;

    public Minecraft() { instance = this; }

    public static Minecraft func_71410_x() { return instance; }
    public static Minecraft getMinecraft() { return instance; }

    /** Sets the client world and player, as joining a world does. */
    public void loadWorld(WorldClient world, EntityPlayerSP player) {
        field_71441_e = this.world = world;
        field_71439_g = this.player = player;
        renderViewEntity = player;
        if (player != null) world.func_72838_d(player);
    }

    public void func_147108_a(GuiScreen screen) {
        // The game swaps a null screen for the main menu without a world, or the game-over screen
        // for a dead player; this stub does not.
        GuiOpenEvent event = new GuiOpenEvent(screen);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        screen = event.getGui();
        if (field_71462_r != null && screen != field_71462_r) field_71462_r.func_146281_b();
        field_71462_r = currentScreen = screen;
        if (screen != null) {
            field_71415_G = false;
            // Screens always get 427 by 240 here; the game derives the size from the window and
            // the GUI scale setting.
            screen.func_146280_a(this, 427, 240);
        } else {
            field_71415_G = true;
        }
    }

    public void displayGuiScreen(GuiScreen screen) { func_147108_a(screen); }
    public void setIngameFocus() { if (field_71462_r == null) field_71415_G = true; }

    public NetHandlerPlayClient func_147114_u() { return field_71439_g == null ? null : connection; }
    public TextureManager func_110434_K() { return textureManager; }
    public TextureMap func_147117_R() { return blockTextures; }
    public IResourceManager func_110442_L() { return resourceManager; }
    /** Reloads the resources: every reload listener hears of it (entry point for the launcher and tests). */
    public void func_110436_a() { for (IResourceManagerReloadListener l : reloadListeners) l.func_110549_a(resourceManager); }
    public SoundHandler func_147118_V() { return soundHandler; }
    public RenderManager func_175598_ae() { return renderManager; }
    public BlockRendererDispatcher func_175602_ab() { return blockRenderer; }
    public Entity func_175606_aa() { return renderViewEntity; }
    public Entity getRenderViewEntity() { return renderViewEntity; }
    public void func_175607_a(Entity entity) { renderViewEntity = entity == null ? field_71439_g : entity; }
    /**
     * Always 0, as nothing sets partialTicks; the game returns how far the current frame is
     * between ticks.
     */
    public float func_184121_ak() { return partialTicks; }
    /**
     * The game also requires single-player and a world not opened to the network.
     */
    public boolean func_147113_T() { return field_71462_r != null && field_71462_r.func_73868_f(); }

    @Override public void func_152344_a(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else synchronized (scheduled) { scheduled.add(task); }
    }

    /** One client tick: ClientTickEvent around queued tasks, the open screen's update, key presses, playing sounds and particles. */
    public void func_71407_l() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Runnable task;
        while ((task = poll()) != null) task.run();
        if (field_71462_r != null) field_71462_r.func_73876_c();
        soundHandler.tick();
        field_71452_i.func_78868_a();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private Runnable poll() { synchronized (scheduled) { return scheduled.poll(); } }
}
