// Stand-in for net.minecraft.client.Minecraft: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.client;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * The client, when this process has one. It shares the process with the server: its player is the
 * server player it plays as, and its level is a client view of the server level.
 */
public class Minecraft {
    @Nullable
    private static Minecraft instance;

    @Nullable
    public Player f_91074_;
    @Nullable
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(this);
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final Window window;
    @Nullable
    private Entity cameraEntity;
    @Nullable
    private Screen screen;

    public Minecraft(Window window) {
        this.window = window;
    }

    /** The client, or null when this process has none. */
    @Nullable
    public static Minecraft m_91087_() {
        return instance;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    @Nullable
    public Entity m_91288_() {
        return cameraEntity;
    }

    public void m_91118_(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    /** Host side. */
    public static void setInstance(@Nullable Minecraft client) {
        instance = client;
    }

    public Window getWindow() {
        return window;
    }

    @Nullable
    public Screen getScreen() {
        return screen;
    }

    /** Shows the screen (null closes it), laying it out for the window. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.getGuiScaledHeight());
    }
}
