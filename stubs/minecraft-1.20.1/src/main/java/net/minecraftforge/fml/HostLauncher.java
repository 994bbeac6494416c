// Stand-in host launcher for Minecraft 1.20.1 + Forge 47 (the host has no class of this name): it does the
// loader's part and the game-test server's part for the mod on the class path, and no more.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Boots the mod named by META-INF/mods.toml as the host would: constructs its @Mod class with a mod
 * event bus, registers its @Mod.EventBusSubscriber classes on their bus and sides, fills the registries,
 * posts common setup and, with the client side on, the key-mapping, client setup (menu screens) and
 * renderer events, and makes a server level. With the client on, the client plays as a server player in
 * that level and sees it through a client view. The mod's statics allow one boot per JVM: tests share it
 * through {@link #boot}. {@link #main} prints the registrations and runs the mod's game tests.
 */
public final class HostLauncher {
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"");
    private static final int GROUND_Y = 0;
    /** Game-test origins lie this far apart along X, so tests of one batch cannot reach each other. */
    private static final int TEST_SPACING = 1000;
    @Nullable
    private static HostLauncher booted;

    public final String modId;
    public final Object mod;
    public final IEventBus modBus = new EventBus();
    /** The subscriber classes registered, as "class (BUS bus)". */
    public final List<String> subscribers = new ArrayList<>();
    public final ServerLevel level = new ServerLevel(GROUND_Y);
    @Nullable
    public final Minecraft client;
    /** The player the client plays as; null without a client. */
    @Nullable
    public final ServerPlayer player;
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    private final ClassLoader loader = Thread.currentThread().getContextClassLoader();
    private final List<Class<?>> gameTestHolders = new ArrayList<>();

    private HostLauncher(boolean clientSide) throws IOException, ReflectiveOperationException, URISyntaxException {
        FMLEnvironment.dist = clientSide ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
        Matcher declared;
        try (InputStream stream = toml.openStream()) {
            declared = MOD_ID.matcher(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (!declared.find()) throw new IllegalStateException("No [[mods]] modId in " + toml);
        modId = declared.group(1);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : classNames(toml)) classes.add(Class.forName(name, false, loader));
        Class<?> modClass = classes.stream()
                .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + toml));

        client = clientSide ? new Minecraft(new Window(427, 240)) : null;
        Minecraft.setInstance(client);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        try {
            mod = modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", exception.getCause());
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                subscribers.add(type.getName() + " (" + subscriber.bus() + " bus)");
            }
            GameTestHolder holder = type.getAnnotation(GameTestHolder.class);
            if (holder != null && holder.value().equals(modId)) gameTestHolders.add(type);
        }

        ForgeRegistry.all().values().forEach(registry -> modBus.post(new RegisterEvent(registry)));
        modBus.post(new FMLCommonSetupEvent());
        if (client == null) {
            player = null;
            return;
        }
        modBus.post(keyMappings);
        modBus.post(new FMLClientSetupEvent());
        modBus.post(renderers);
        player = new ServerPlayer(level, "Player");
        level.m_7967_(player);
        client.f_91074_ = player;
        client.f_91073_ = new ClientLevel(level);
    }

    /** The one boot of this JVM, made on the first call; later calls must ask for the same side. */
    public static synchronized HostLauncher boot(boolean clientSide) {
        if (booted == null) {
            try {
                booted = new HostLauncher(clientSide);
            } catch (IOException | ReflectiveOperationException | URISyntaxException exception) {
                throw new IllegalStateException("The host could not load the mod", exception);
            }
        } else if ((booted.client != null) != clientSide) {
            throw new IllegalStateException("This JVM already booted the host with the client side " + (clientSide ? "off" : "on"));
        }
        return booted;
    }

    /** The classes stored beside the mods.toml, in its directory tree or jar. */
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        List<String> entries = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            ((JarURLConnection) toml.openConnection()).getJarFile().stream().forEach(entry -> entries.add(entry.getName()));
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(file -> entries.add(root.relativize(file).toString().replace('\\', '/')));
            }
        }
        return entries.stream().filter(entry -> entry.endsWith(".class") && !entry.endsWith("module-info.class"))
                .map(entry -> entry.substring(0, entry.length() - ".class".length()).replace('/', '.')).sorted().toList();
    }

    /** One game tick: the server level and, with the client on, the client's tick events and its sounds. */
    public void tick() {
        if (client != null) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        level.tick();
        if (client == null) return;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        client.m_91106_().tick();
    }

    /** What the mod registered: one line per registry, channel, the subscribers and, with the client on, its client bindings. */
    public List<String> registrations() {
        List<String> lines = new ArrayList<>();
        ForgeRegistry.all().forEach((key, registry) -> {
            List<String> names = registry.getEntries().keySet().stream()
                    .filter(name -> name.m_135827_().equals(modId)).map(ResourceLocation::toString).toList();
            lines.add(key.m_135782_().m_135815_() + " (" + names.size() + "): " + String.join(", ", names));
        });
        NetworkRegistry.channels().stream().filter(channel -> channel.getName().m_135827_().equals(modId))
                .forEach(channel -> lines.add("channel " + channel.getName() + " (" + channel.getMessages().size() + "): "
                        + String.join(", ", channel.getMessages())));
        lines.add("event subscribers (" + subscribers.size() + "): " + String.join(", ", subscribers));
        if (client != null) {
            lines.add("entity renderers (" + renderers.getEntityRenderers().size() + "), block entity renderers ("
                    + renderers.getBlockEntityRenderers().size() + ")");
            lines.add("key mappings (" + keyMappings.getMappings().size() + "): "
                    + String.join(", ", keyMappings.getMappings().stream().map(KeyMapping::getName).toList()));
            List<String> screens = ForgeRegistry.of(ForgeRegistries.MENU_TYPES.getRegistryKey()).getEntries().entrySet().stream()
                    .filter(entry -> MenuScreens.has(entry.getValue())).map(entry -> entry.getKey().toString()).toList();
            lines.add("menu screens (" + screens.size() + "): " + String.join(", ", screens));
        }
        return lines;
    }

    /** One game test's outcome. */
    public record GameTestResult(String name, String batch, boolean passed, long ticks, String message) {
    }

    /**
     * Runs every @GameTest method of the mod's @GameTestHolder classes as the game-test server does, in
     * a server level of its own: batch by batch, the tests of a batch side by side, each at its own
     * origin in a copy of its template, ticking the level and then each test until it succeeds, throws
     * or runs out of ticks. A test whose template is not on the class path fails. After each batch its
     * entities are cleared away.
     */
    public List<GameTestResult> runGameTests() {
        ServerLevel testLevel = new ServerLevel(GROUND_Y);
        Map<String, List<Method>> batches = new LinkedHashMap<>();
        gameTestHolders.stream().flatMap(holder -> Stream.of(holder.getDeclaredMethods()))
                .filter(method -> method.isAnnotationPresent(GameTest.class) && Modifier.isStatic(method.getModifiers()))
                .sorted(Comparator.comparing(Method::getName))
                .forEach(method -> batches.computeIfAbsent(method.getAnnotation(GameTest.class).m_177043_(), batch -> new ArrayList<>()).add(method));
        List<GameTestResult> results = new ArrayList<>();
        int slot = 0;
        for (Map.Entry<String, List<Method>> batch : batches.entrySet()) {
            List<RunningTest> running = new ArrayList<>();
            for (Method method : batch.getValue()) {
                running.add(new RunningTest(method, new GameTestHelper(testLevel, new BlockPos(slot++ * TEST_SPACING, GROUND_Y, 0))));
            }
            running.forEach(RunningTest::start);
            while (running.stream().anyMatch(test -> !test.finished())) {
                testLevel.tick();
                running.stream().filter(test -> !test.finished()).forEach(test -> test.helper.tick());
            }
            running.forEach(test -> results.add(test.result(batch.getKey())));
            testLevel.getEntities().forEach(Entity::m_146870_);
        }
        return results;
    }

    private final class RunningTest {
        private final Method method;
        private final GameTestHelper helper;
        private final GameTest test;
        private final String name;
        private final String template;

        private RunningTest(Method method, GameTestHelper helper) {
            this.method = method;
            this.helper = helper;
            this.test = method.getAnnotation(GameTest.class);
            Class<?> holder = method.getDeclaringClass();
            String className = holder.getSimpleName().toLowerCase(Locale.ROOT);
            this.name = className + "." + method.getName().toLowerCase(Locale.ROOT);
            PrefixGameTestTemplate prefix = method.isAnnotationPresent(PrefixGameTestTemplate.class)
                    ? method.getAnnotation(PrefixGameTestTemplate.class) : holder.getAnnotation(PrefixGameTestTemplate.class);
            this.template = holder.getAnnotation(GameTestHolder.class).value() + ":"
                    + (prefix == null || prefix.value() ? className + "." : "") + test.m_177046_();
        }

        private void start() {
            ResourceLocation location = new ResourceLocation(template);
            if (loader.getResource("data/" + location.m_135827_() + "/structures/" + location.m_135815_() + ".nbt") == null) {
                helper.run(() -> {
                    throw new IllegalStateException("Missing test template " + template);
                });
                return;
            }
            helper.run(() -> {
                try {
                    method.invoke(null, helper);
                } catch (InvocationTargetException exception) {
                    if (exception.getCause() instanceof RuntimeException runtime) throw runtime;
                    if (exception.getCause() instanceof Error error) throw error;
                    throw new IllegalStateException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            });
        }

        private boolean finished() {
            return helper.isDone() || helper.getTick() >= test.m_177042_();
        }

        private GameTestResult result(String batch) {
            Throwable error = helper.getError();
            String message = helper.hasSucceeded() ? "" : error == null ? "timed out after " + test.m_177042_() + " ticks" : String.valueOf(error.getMessage());
            return new GameTestResult(name, batch, helper.hasSucceeded(), helper.getTick(), message);
        }
    }

    /** Boots the mod (with the client side on, or off with --server), prints its registrations, runs its game tests and exits 1 when one fails. */
    public static void main(String[] args) {
        HostLauncher launcher = boot(!List.of(args).contains("--server"));
        System.out.println("[host] loaded mod " + launcher.modId + " (" + launcher.mod.getClass().getName() + ") with the client side "
                + (launcher.client != null ? "on" : "off"));
        launcher.registrations().forEach(line -> System.out.println("[host] " + line));
        List<GameTestResult> results = launcher.runGameTests();
        results.forEach(result -> System.out.println("[gametest] " + (result.passed() ? "PASS " : "FAIL ") + result.name()
                + " (batch " + result.batch() + ", " + result.ticks() + " ticks)" + (result.passed() ? "" : ": " + result.message())));
        long failed = results.stream().filter(result -> !result.passed()).count();
        System.out.println("[gametest] " + results.size() + " tests: " + (results.size() - failed) + " passed, " + failed + " failed");
        System.exit(failed == 0 ? 0 : 1);
    }
}
