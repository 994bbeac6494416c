// Stand-in host launcher for Minecraft 1.12.2 + Forge 14.23 (the host has no class of this name): it does FML's part
// for the mod on the class path (find, construct, inject, subscribe, fire the lifecycle and registry events) and starts
// an integrated server with its overworld, and no more. One boot per JVM: the registries are static, as in the host.
package net.minecraftforge.fml;

import com.mojang.authlib.GameProfile;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.IForgeRegistryEntry;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public final class HostLauncher {
    private static final byte[] MOD = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] PROXY = "Lnet/minecraftforge/fml/common/SidedProxy;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CONFIG = "Lnet/minecraftforge/common/config/Config;".getBytes(StandardCharsets.UTF_8);
    private static HostLauncher booted;

    public final boolean client;
    public final Object mod;
    public final String modId;
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final List<Class<?>> configs = new ArrayList<>();
    public final MinecraftServer server;
    public final WorldServer overworld;
    public final Minecraft minecraft;
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();
    /** The folder the config files were read from last. */
    private Path configDir;

    /** Boots the mod once per JVM; later calls return the same boot (and must ask for the same side). */
    public static synchronized HostLauncher boot(boolean client) throws Exception {
        if (booted == null) booted = new HostLauncher(client);
        if (booted.client != client) throw new IllegalStateException("Already booted with client side " + booted.client);
        return booted;
    }

    private HostLauncher(boolean client) throws Exception {
        this.client = client;
        FMLCommonHandler.instance().setSide(client ? Side.CLIENT : Side.SERVER);
        minecraft = client ? new Minecraft() : null;
        // The mod's root is where its mcmod.info lies, as FML finds a mod candidate.
        URL info = loader.getResource("mcmod.info");
        if (info == null) throw new IllegalStateException("No mcmod.info on the class path");
        List<Class<?>> mods = new ArrayList<>(), proxies = new ArrayList<>();
        for (String name : classNames(info)) {
            byte[] bytes;
            try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) { bytes = in.readAllBytes(); }
            // The byte search only preselects: the isAnnotationPresent checks below decide. A
            // class whose constant pool merely holds the descriptor text is loaded but not kept.
            boolean isMod = contains(bytes, MOD), isSubscriber = contains(bytes, SUBSCRIBER), hasProxy = contains(bytes, PROXY);
            boolean isConfig = contains(bytes, CONFIG);
            if (!isMod && !isSubscriber && !hasProxy && !isConfig) continue;
            Class<?> type = Class.forName(name, false, loader);
            if (isConfig && type.isAnnotationPresent(Config.class)) configs.add(type);
            if (isMod && type.isAnnotationPresent(Mod.class)) mods.add(type);
            if (hasProxy) proxies.add(type);
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (isSubscriber && sub != null && Arrays.asList(sub.value()).contains(client ? Side.CLIENT : Side.SERVER)) subscribers.add(type);
        }
        if (mods.size() != 1) throw new IllegalStateException("Expected one @Mod class, found " + mods);
        Class<?> modClass = mods.get(0);
        modId = modClass.getAnnotation(Mod.class).modid();
        mod = modClass.getDeclaredConstructor().newInstance();
        for (Field f : modClass.getDeclaredFields())
            if (f.isAnnotationPresent(Mod.Instance.class)) set(f, mod, mod);
        for (Class<?> type : proxies)
            for (Field f : type.getDeclaredFields()) {
                SidedProxy sided = f.getAnnotation(SidedProxy.class);
                if (sided != null) set(f, mod, Class.forName(client ? sided.clientSide() : sided.serverSide(), true, loader).getDeclaredConstructor().newInstance());
            }
        for (Class<?> type : subscribers) MinecraftForge.EVENT_BUS.register(type);
        readConfigs(Paths.get("config"));
        // The host's window creates LWJGL's keyboard and mouse; without one, their state buffers are made here
        // (no natives), so key and button queries answer and press() can set them.
        if (client) {
            setStatic(Keyboard.class, "created", true);
            setStatic(Mouse.class, "buttons", ByteBuffer.allocate(16));
            setStatic(Mouse.class, "buttonCount", 16);
            setStatic(Mouse.class, "created", true);
        }

        lifecycle(new FMLPreInitializationEvent());
        fire(ForgeRegistries.BLOCKS, "blocks");
        fire(ForgeRegistries.ITEMS, "items");
        fire(ForgeRegistries.SOUND_EVENTS, "soundevents");
        fire(ForgeRegistries.ENTITIES, "entities");
        fire(ForgeRegistries.RECIPES, "recipes");
        if (client) MinecraftForge.EVENT_BUS.post(new ModelRegistryEvent());
        if (client) MinecraftForge.EVENT_BUS.post(new TextureStitchEvent.Pre(minecraft.func_147117_R()));
        lifecycle(new FMLInitializationEvent());
        lifecycle(new FMLPostInitializationEvent());

        // The integrated server belongs to the client's player; a dedicated one to nobody.
        server = new MinecraftServer(client ? "Player" : null);
        FMLCommonHandler.instance().setMinecraftServerInstance(server);
        overworld = server.func_71218_a(0);
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(overworld));
        lifecycle(new FMLServerStartingEvent(server));
    }

    /**
     * Logs a player in on the server at (0.5, 64, 0.5); with the client side on, the client plays as that
     * player from now on (its own client world and player).
     */
    public EntityPlayerMP join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        EntityPlayerMP player = new EntityPlayerMP(server, overworld, profile);
        player.func_70107_b(0.5D, 64.0D, 0.5D);
        server.func_184103_al().func_72355_a(player);
        if (client) {
            WorldClient world = new WorldClient(0);
            EntityPlayerSP self = new EntityPlayerSP(minecraft, world, profile);
            self.func_70107_b(0.5D, 64.0D, 0.5D);
            minecraft.loadWorld(world, self);
        }
        return player;
    }

    /**
     * Reads each {@code @Config} class's {@code <name>.cfg} in the folder (Forge's format: {@code category { T:field=value }}),
     * clamping to the field's range; a missing file or entry leaves the field's value.
     */
    public void readConfigs(Path dir) throws Exception {
        configDir = dir;
        for (Class<?> type : configs) {
            Config config = type.getAnnotation(Config.class);
            Path file = dir.resolve((config.name().isEmpty() ? config.modid() : config.name()) + ".cfg");
            if (!Files.exists(file)) continue;
            String category = null;
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                line = line.trim();
                // Categories are tracked one level deep, and a closing brace always resets to
                // null. So in "general { sub { } I:x=1 }" the entry x after the inner block is
                // skipped, where Forge's nested categories would still put it in general.
                if (line.endsWith("{")) category = line.substring(0, line.length() - 1).trim();
                else if (line.equals("}")) category = null;
                else if (config.category().equals(category) && line.matches("[BIDS]:\\w+=.*")) {
                    Field f;
                    try { f = type.getField(line.substring(2, line.indexOf('='))); } catch (NoSuchFieldException e) { continue; }
                    String value = line.substring(line.indexOf('=') + 1).trim();
                    // Only @Config.RangeDouble is clamped here. An int field's @Config.RangeInt,
                    // which Forge's ConfigManager enforces, is ignored, so "I:radius=500" with a
                    // maximum of 64 still sets 500.
                    Config.RangeDouble range = f.getAnnotation(Config.RangeDouble.class);
                    double number = line.charAt(0) == 'D' || line.charAt(0) == 'I' ? Double.parseDouble(value) : 0;
                    if (range != null) number = Math.max(range.min(), Math.min(range.max(), number));
                    Class<?> t = f.getType();
                    f.set(null, t == boolean.class ? (Object) Boolean.parseBoolean(value) : t == String.class ? value
                            : t == int.class ? (Object) (int) number : t == float.class ? (Object) (float) number : (Object) number);
                }
            }
        }
    }

    /** ConfigManager.sync: the mod's {@code @Config} classes read again from the folder the launcher read them from. */
    public static synchronized void syncConfigs(String modid) throws Exception {
        if (booted.modId.equals(modid)) booted.readConfigs(booted.configDir);
    }

    /** Presses or releases a key (a mouse button as its code + 100, so -100 is the left button) on LWJGL's state and the key bindings. */
    public void press(int code, boolean down) throws Exception {
        Field f = code < 0 ? Mouse.class.getDeclaredField("buttons") : Keyboard.class.getDeclaredField("keyDownBuffer");
        f.setAccessible(true);
        ((ByteBuffer) f.get(null)).put(code < 0 ? code + 100 : code, (byte) (down ? 1 : 0));
        KeyBinding.func_74510_a(code, down);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Server ticks, each followed by a client tick when the client side is on. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.func_71217_p();
            if (client) minecraft.func_71407_l();
        }
    }

    /** The names of the mod's entries in a registry. */
    public <T extends IForgeRegistryEntry<T>> List<ResourceLocation> registered(IForgeRegistry<T> registry) {
        List<ResourceLocation> names = new ArrayList<>();
        for (T entry : registry) if (entry.getRegistryName().func_110624_b().equals(modId)) names.add(entry.getRegistryName());
        return names;
    }

    private void lifecycle(Object event) throws Exception {
        for (Method m : mod.getClass().getDeclaredMethods())
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(event)) {
                m.setAccessible(true);
                m.invoke(mod, event);
            }
    }

    private static <T extends IForgeRegistryEntry<T>> void fire(IForgeRegistry<T> registry, String name) {
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(new ResourceLocation("minecraft", name), registry));
    }

    private static void set(Field f, Object mod, Object value) throws IllegalAccessException {
        f.setAccessible(true);
        f.set(Modifier.isStatic(f.getModifiers()) ? null : mod, value);
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (bytes[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }

    /** Every class in the class-path root (folder or jar) that holds the resource. */
    private static List<String> classNames(URL resource) throws Exception {
        List<String> names = new ArrayList<>();
        if ("jar".equals(resource.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) resource.openConnection()).getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    if (n.endsWith(".class")) names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                }
            }
        } else {
            Path root = Paths.get(resource.toURI()).getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String n = root.relativize(p).toString();
                    names.add(n.substring(0, n.length() - 6).replace(p.getFileSystem().getSeparator(), "."));
                });
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Boots the mod (client side on unless --server), prints what it registered, runs 40 ticks with a player, exits 0. */
    public static void main(String[] args) throws Exception {
        HostLauncher host = boot(!Arrays.asList(args).contains("--server"));
        System.out.println("Booted mod '" + host.modId + "' (" + host.mod.getClass().getName() + "), side " + (host.client ? "client + integrated server" : "dedicated server"));
        print("blocks", host.registered(ForgeRegistries.BLOCKS));
        print("items", host.registered(ForgeRegistries.ITEMS));
        print("sound events", host.registered(ForgeRegistries.SOUND_EVENTS));
        print("recipes", host.registered(ForgeRegistries.RECIPES));
        print("entities", host.registered(ForgeRegistries.ENTITIES));
        List<String> tiles = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Class<? extends TileEntity>> e : GameRegistry.TILE_ENTITIES.entrySet()) tiles.add(e.getKey() + " = " + e.getValue().getName());
        print("tile entities", tiles);
        for (SimpleNetworkWrapper channel : NetworkRegistry.INSTANCE.channels().values()) print("messages on channel '" + channel.getName() + "'", channel.describe());
        Object gui = NetworkRegistry.INSTANCE.guiHandler(host.mod);
        System.out.println("GUI handler: " + (gui == null ? "none" : gui.getClass().getName()));
        List<String> handlers = new ArrayList<>();
        for (Object o : MinecraftForge.EVENT_BUS.registered()) handlers.add(o instanceof Class ? ((Class<?>) o).getName() + " (static)" : o.getClass().getName() + " (instance)");
        print("event handlers", handlers);
        EntityPlayerMP player = host.join("Player");
        host.tick(40);
        System.out.println("Ran 40 ticks with " + player.func_70005_c_() + " in the overworld: world time " + host.overworld.func_82737_E()
                + ", " + host.overworld.field_72996_f.size() + " entities, " + player.chat.size() + " chat messages to the player");
    }

    private static void print(String what, List<?> entries) {
        System.out.println(entries.size() + " " + what + ":");
        for (Object e : entries) System.out.println("  " + e);
    }
}
