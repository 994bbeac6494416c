/*
 * Runs the client side of infantry weapons: it reads key and mouse state, sends numbered commands
 * with a rising sequence number to the server through WarTechNetwork, predicts the player's own
 * shots before the server confirms them, and draws feedback. Each client tick, tick() finds key
 * press edges, moves tracer and casing particles, tracks the held weapon's Id and resets
 * prediction when that Id changes, then sends fire/aim flags and calls predict(). Server events
 * arrive through event(), which drops shot numbers already seen, lets the ShotPrediction ledger
 * accept its own predicted shots, and plays sounds and spawns particles for the rest. inputEdge()
 * handles the same commands directly from input events and shares commandKeys, lastFlags and held
 * with tick(), so a press handled by one is not sent again by the other. Render hooks read ads and
 * recoil to scale FOV, replace hand rendering and the crosshair, and draw a short hit marker.
 */
package com.calletec.wartecmod.port.client;

import com.calletec.wartecmod.port.infantry.Arsenal;
import com.calletec.wartecmod.port.infantry.InfantryAction;
import com.calletec.wartecmod.port.infantry.InfantryAttachments;
import com.calletec.wartecmod.port.infantry.InfantryContent;
import com.calletec.wartecmod.port.infantry.InfantryEventMessage;
import com.calletec.wartecmod.port.infantry.InfantryWeapons;
import com.calletec.wartecmod.port.infantry.ShotPrediction;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.event.FOVUpdateEvent;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderSpecificHandEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Client-side input, shot prediction, effects and view handling for infantry weapons.
 */
@Mod.EventBusSubscriber(modid = "wartecmod", value = Side.CLIENT)
public final class InfantryClient {

    /**
     * Every field in this class is static, so it holds exactly one session's state for the whole
     * client.
     */
    private static final Minecraft MC = Minecraft.func_71410_x();

    /**
     * Six command keys in the infantry.controls category; down() and inputEdge() compare against
     * each binding's current code, so rebinding is followed.
     */
    private static final KeyBinding RELOAD = new KeyBinding("infantry.key.reload",
            Keyboard.KEY_R, "infantry.controls");
    private static final KeyBinding MODE = new KeyBinding("infantry.key.mode",
            Keyboard.KEY_COMMA, "infantry.controls");
    private static final KeyBinding INSPECT = new KeyBinding("infantry.key.inspect",
            Keyboard.KEY_V, "infantry.controls");
    private static final KeyBinding BIPOD = new KeyBinding("infantry.key.bipod",
            Keyboard.KEY_N, "infantry.controls");
    private static final KeyBinding CANCEL = new KeyBinding("infantry.key.cancel",
            Keyboard.KEY_X, "infantry.controls");
    private static final KeyBinding CUSTOM = new KeyBinding("infantry.key.customize",
            Keyboard.KEY_H, "infantry.controls");
    /** Last observed key state, used to detect press edges. */
    private static final Map<KeyBinding, Boolean> commandKeys = new HashMap<>();

    /**
     * Incremented before each send, so the first packet after a reset carries 1; reset to 0 when
     * no world is loaded.
     */
    private static int sequence;
    /**
     * Counts client ticks; ticks % 6 == 0 forces the flags to be resent every sixth tick even when
     * unchanged.
     */
    private static int ticks;
    /**
     * Last fire/aim bitmask sent, with bit 0 for fire and bit 1 for aim. -1 marks no active
     * weapon, so the first active tick always differs and sends; 0 is set after a weapon change or
     * when a screen opens.
     */
    private static int lastFlags = -1;
    /**
     * Highest shot number predicted or confirmed for the held weapon, seeded from its Shots tag
     * whenever the Id changes.
     */
    private static int predicted;
    /**
     * World time before which predict() reserves no further shot; set to now plus
     * Arsenal.interval.
     */
    private static long nextPrediction;
    /**
     * World time of the last event 7 for field_71439_g. The marker shows while less than 5 ticks
     * have passed, so the start value of -100 keeps it hidden at time 0 (0 - (-100) = 100).
     */
    private static long hitAt = -100;
    /**
     * Aim request passed to WeaponPresentation.frame every render frame; written by both tick()
     * and inputEdge().
     */
    private static boolean desiredAim;

    /** Id of the currently held weapon. */
    private static java.util.UUID held;

    // ---- Weapon-view interpolation ----
    private static float ads, oldAds, recoil, velocity;
    /**
     * ads, recoil and velocity (declared just above) drive the view, with recoil and velocity
     * acting as a damped spring. aimToggle flips on each rising edge of the aim key in toggle
     * mode; lastAim holds the previous key state for that edge test.
     */
    private static boolean aimToggle, lastAim;

    /** Reconciles predicted and authoritative revisions for this weapon session. */
    private static final ShotPrediction ledger = new ShotPrediction();

    /** Last authoritative events already seen; keyed by weapon. */
    private static final Map<java.util.UUID, Integer> confirmedShots = new LinkedHashMap<>();

    /** Time of the most recent shot per weapon, in nanoseconds. */
    private static final Map<java.util.UUID, Long> shots = new LinkedHashMap<>();

    /** A tracer or an ejected casing; local particles only. */
    static final class Effect {
        /**
         * point is the current position; last receives the previous point on each update, before
         * velocity is added.
         */
        Vec3d point;
        Vec3d velocity;
        Vec3d last;
        /**
         * Update count; tracers are removed once it passes 16, casings once it passes 30.
         */
        int age;
        /**
         * Take the event's entity id and shot number.
         */
        final int entity;
        final int id;

        /**
         * point and last start at the same position, so last is never null.
         */
        Effect(Vec3d point, Vec3d velocity, int entity, int id) {
            this.point = this.last = point;
            this.velocity = velocity;
            this.entity = entity;
            this.id = id;
        }
    }

    /**
     * Live particle lists, capped in event() at 128 tracers and 96 casings by dropping the oldest;
     * both are advanced by updateEffects and cleared when no world is loaded.
     */
    static final List<Effect> tracers = new ArrayList<>();
    static final List<Effect> cases = new ArrayList<>();

    /**
     * Registers the six command keys with ClientRegistry.
     */
    public static void register() {
        for (KeyBinding key : new KeyBinding[]{RELOAD, MODE, INSPECT, CANCEL, BIPOD, CUSTOM}) ClientRegistry.registerKeyBinding(key);
    }

    /**
     * Returns ads as it is; partial is ignored because renderTick() sets ads and oldAds to the
     * presented aim every frame.
     */
    public static float aim(float partial) { return ads; }

    public static float kick() { return recoil; }

    /**
     * Ticks since the held weapon's last shot, looked up by its Id tag in shots: elapsed
     * nanoseconds divided by 50,000,000 (one 20 Hz tick), so 125 ms gives 2.5. Returns 100.0 when
     * no world is loaded or that Id has never fired; partial is unused.
     */
    public static double shotAge(ItemStack weapon, float partial) {
        final java.util.UUID id = InfantryWeapons.view(weapon).func_186857_a("Id");
        final Long start = shots.get(id);
        return MC.field_71441_e == null || start == null ? 100.0
                : Math.max(0.0, (System.nanoTime() - start) / 50_000_000.0);
    }

    /**
     * Reads live input for a binding. Negative codes are mouse buttons stored as button minus 100,
     * so -100 maps to button 0 and -99 to button 1; all other codes are keyboard keys.
     */
    private static boolean down(KeyBinding key) {
        final int code = key.func_151463_i();
        return code < 0 ? Mouse.isButtonDown(code + 100) : Keyboard.isKeyDown(code);
    }

    /**
     * Rising-edge test: stores the new state in commandKeys and returns true only if the key is
     * down now and the stored previous value was not TRUE. A key not yet in the map counts as up.
     */
    private static boolean pressed(KeyBinding key) {
        final boolean value = down(key);
        return !Boolean.TRUE.equals(commandKeys.put(key, value)) && value;
    }

    /**
     * Does nothing when no weapon is held or func_147114_u() is null, and in that case sequence
     * does not advance. Otherwise it sends the held Id, field_70461_c of field_71071_by, the next
     * sequence number, the command and the value.
     */
    private static void send(int command, int value) {
        if (held == null || MC.func_147114_u() == null) return;
        WarTechNetwork.CHANNEL.sendToServer(new InfantryAction(held,
                MC.field_71439_g.field_71071_by.field_70461_c, ++sequence, command, value));
    }

    /**
     * Action 1 maps to RELOAD, action 2 to MODE, and any other value to CUSTOM. The comma key is
     * returned literally as ","; all other codes go through GameSettings.func_74298_c.
     */
    public static String keyHint(int action) {
        final int code = (action == 1 ? RELOAD : action == 2 ? MODE : CUSTOM).func_151463_i();
        return code == Keyboard.KEY_COMMA ? "," : GameSettings.func_74298_c(code);
    }

    /** Press-to-toggle Identify Friend-or-Foe. */
    public static void toggleIff() { send(13, 0); }

    /** Sends a customization value for one slot. */
    public static void customize(int action, int value) { send(7 + action, value); }

    /**
     * Sends command 0 with value 0, which clears both flag bits, and sets lastFlags to 0 to match.
     * The next tick then sends only when a bit is set again or on the periodic refresh. The
     * customization screen opens last.
     */
    private static void customization() {
        send(0, 0);
        desiredAim = false;
        lastFlags = 0;
        MC.func_147108_a(new GuiWeaponCustomization());
    }

    // ---- Feedback and adapters ----

    private static void flash(EntityLivingBase shooter, int shot, boolean predictedEdge) {
        // Records the shot time under the weapon's Id for shotAge(). The LinkedHashMap keeps
        // insertion order, so removing the first key evicts the earliest-inserted Id once there
        // are more than 256.
        final ItemStack weapon = shooter.func_184614_ca();
        final java.util.UUID id = InfantryWeapons.view(weapon).func_186857_a("Id");
        shots.put(id, System.nanoTime());
        while (shots.size() > 256) shots.remove(shots.keySet().iterator().next());

        // Only a locally predicted shot plays audio here; confirmed shots in event() get their
        // sound from a stack rebuilt from kind instead.
        if (predictedEdge) WeaponAudio.shot(shooter, weapon, shot);
        // For field_71439_g, adds 0.065 to the spring velocity; tick() then pulls recoil back
        // toward zero.
        if (shooter == MC.field_71439_g) {
            WeaponPresentation.shot(weapon, shot);
            velocity += 0.065f;
        }
    }

    /**
     * Dispatches a server event by number. 8 goes to AirburstEffects before any entity lookup, 7
     * records a hit time for field_71439_g, 0 is a shot, and 3 and 5 play mechanical sounds.
     * Messages whose entity is not an EntityLivingBase are dropped.
     */
    public static void event(InfantryEventMessage message) {
        if (MC.field_71441_e == null) return;
        if (message.event == 8) {
            AirburstEffects.receive(message);
            return;
        }

        final Entity raw = MC.field_71441_e.func_73045_a(message.entity);
        if (!(raw instanceof EntityLivingBase)) return;
        final EntityLivingBase shooter = (EntityLivingBase) raw;
        if (message.event == 7) {
            if (shooter == MC.field_71439_g) hitAt = MC.field_71441_e.func_82737_E();
            return;
        }
        if (message.event == 0) {
            // Ignore shots already seen for this weapon.
            if (message.shot <= confirmedShots.getOrDefault(message.weapon, -1)) return;
            // Shot numbers for each weapon only move upward here: with 5 stored, shots 3 and 5
            // return early and 6 is accepted. The map is capped at 256 weapons by evicting the
            // earliest inserted.
            confirmedShots.put(message.weapon, message.shot);
            while (confirmedShots.size() > 256) confirmedShots.remove(confirmedShots.keySet().iterator().next());

            // True only while the shooter still holds the weapon whose Id the message names.
            final boolean currentWeapon = message.weapon.equals(
                    InfantryWeapons.view(shooter.func_184614_ca()).func_186857_a("Id"));
            // acknowledge is consulted only for field_71439_g's current weapon. When it returns
            // true, the flash and sound below are skipped. Otherwise the sound always plays, and
            // the flash plays only for the held weapon.
            final boolean confirmedOwnShot = shooter == MC.field_71439_g && currentWeapon
                    && ledger.acknowledge(message.shot);
            if (!confirmedOwnShot) {
                if (currentWeapon) flash(shooter, message.shot, false);
                // The sound stack is rebuilt from kind: bits 2 and up pick the Arsenal item, bit 1
                // adds a Suppressor tag, and bit 0 on type 0 selects InfantryContent.RPK. For
                // example, kind 3 gives type 0 with bits 0 and 1 set, so a suppressed RPK.
                final ItemStack sounded = new ItemStack(message.kind >> 2 == 0
                        && (message.kind & 1) == 1 ? InfantryContent.RPK
                        : Arsenal.item(message.kind >> 2));
                if ((message.kind & 2) != 0)
                    InfantryWeapons.state(sounded).func_74757_a("Suppressor", true);
                WeaponAudio.shot(shooter, sounded, message.shot);
            }
            // Keeps predicted from falling behind the confirmed shot number for the held weapon.
            if (shooter == MC.field_71439_g && currentWeapon) predicted = Math.max(predicted, message.shot);

            final Vec3d travel = new Vec3d(message.dx, message.dy, message.dz);
            // Types 6 and above get neither a tracer nor a casing. Other types get a tracer only
            // when travel.func_189985_c() exceeds 0.5; the tracer list drops its oldest entry at
            // 128.
            if (message.kind >> 2 < 6 && travel.func_189985_c() > 0.5) {
                if (tracers.size() >= 128) tracers.remove(0);
                tracers.add(new Effect(new Vec3d(message.x, message.y, message.z),
                        travel.func_186678_a(12.0), message.entity, message.shot));
            }
            // Eject casings to the shooter's right.
            if (message.kind >> 2 >= 6) return;
            final Vec3d right = shooter.func_70040_Z().func_72431_c(new Vec3d(0, 1, 0)).func_72432_b();
            // Casings are capped at 96 by dropping the oldest. Spawn point and initial velocity
            // are offsets along right, plus a small vertical term.
            if (cases.size() >= 96) cases.remove(0);
            cases.add(new Effect(shooter.func_174824_e(1f).func_178787_e(right.func_186678_a(0.16)).func_72441_c(0, -0.13, 0),
                    right.func_186678_a(0.12).func_72441_c(0, 0.09, 0), message.entity, message.shot));
        } else if ((message.event == 3 || message.event == 5)
                && message.weapon.equals(InfantryWeapons.view(shooter.func_184614_ca()).func_186857_a("Id"))) {
            // Events 3 and 5 play only when the message's weapon is the one the shooter currently
            // holds; 3 uses trigger_click and 5 uses selector.
            SmallarmsSound.cosmetic(shooter, message.event);
            WeaponAudio.mechanic(shooter,
                    message.event == 3 ? "trigger_click" : "selector", null);
        }
    }

    /**
     * Acts once per client tick, at END only. With no player or world it clears all session state,
     * so a new world starts with sequence 0, empty lists and a fresh ledger. Otherwise it handles
     * a magazine item, a non-weapon item or an active weapon, and the first two return early.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // oldAds is saved first; renderTick() later overwrites both ads and oldAds with the
        // presented aim.
        oldAds = ads;
        ticks++;
        if (MC.field_71439_g == null || MC.field_71441_e == null) {
            held = null;
            sequence = 0;
            ads = 0;
            tracers.clear();
            cases.clear();
            shots.clear();
            ledger.reset(0);
            confirmedShots.clear();
            SmallarmsSound.clear();
            WeaponAudio.clear();
            WeaponPresentation.reset();
            commandKeys.clear();
            nextPrediction = 0;
            desiredAim = false;
            hitAt = -100;
            return;
        }

        // Edges for every key are gathered before any early return, so commandKeys stays current
        // even while a magazine or a non-weapon is held.
        final Set<KeyBinding> pressedThisTick = new HashSet<>();
        for (KeyBinding key : new KeyBinding[]{RELOAD, MODE, INSPECT, CANCEL, BIPOD, CUSTOM})
            if (pressed(key)) pressedThisTick.add(key);

        WeaponAudio.tick();
        SmallarmsSound.tick();
        updateEffects(tracers, true);
        updateEffects(cases, false);

        final ItemStack weapon = MC.field_71439_g.func_184614_ca();
        // While a magazine item is held outside GarrisonProjection, held takes its Id so RELOAD
        // can send command 12. ads decays by 0.65 per tick, and no fire flags are sent.
        if (InfantryContent.magazineItem(weapon) && !GarrisonProjection.active) {
            final NBTTagCompound state = InfantryWeapons.view(weapon);
            held = state.func_186855_b("Id") ? state.func_186857_a("Id") : null;
            desiredAim = false;
            lastFlags = 0;
            ads *= 0.65f;
            if (MC.field_71462_r == null && !MC.field_71439_g.func_175149_v() && pressedThisTick.contains(RELOAD)) send(12, 0);
            return;
        }
        final boolean active = InfantryContent.weapon(weapon) && !GarrisonProjection.active;
        // On leaving a weapon, command 0 with value 0 is sent once while held is still set, then
        // held is cleared. ads, recoil and velocity decay every tick (ads 1.0 falls to about 0.27
        // after three ticks), and lastFlags -1 forces a send on return.
        if (!active) {
            if (held != null) send(0, 0);
            held = null;
            ads *= 0.65f;
            recoil *= 0.60f;
            velocity *= 0.50f;
            lastFlags = -1;
            return;
        }

        final NBTTagCompound state = InfantryWeapons.view(weapon);
        final java.util.UUID id = state.func_186855_b("Id") ? state.func_186857_a("Id") : null;
        // A new or changed Id restarts prediction from the item's Shots tag. inputEdge() does the
        // same reset, so whichever of the two sees the new Id first performs it.
        if (!Objects.equals(held, id)) {
            held = id;
            lastFlags = 0;
            predicted = state.func_74762_e("Shots");
            ledger.reset(predicted);
            nextPrediction = 0;
            aimToggle = false;
            WeaponPresentation.ensure(weapon);
        }

        // Do not send fire/ADS changes while a screen is open or in spectator mode.
        final boolean containerOpen = MC.field_71462_r != null || MC.field_71439_g.func_175149_v();
        // Fire is refused while func_70051_ag() is true. Fire and aim both read the vanilla
        // bindings through down(), so rebinding is followed.
        final boolean wantsFire = !containerOpen && !MC.field_71439_g.func_70051_ag()
                && down(MC.field_71474_y.field_74312_F);
        final boolean adsKey = !containerOpen && down(MC.field_71474_y.field_74313_G);
        // In toggle mode, each rising edge of the aim key flips aimToggle. Aim is also refused
        // while the Action tag is non-empty.
        if (InfantrySettings.toggleAim && adsKey && !lastAim) aimToggle = !aimToggle;
        lastAim = adsKey;
        final boolean wantsAim = !containerOpen && !MC.field_71439_g.func_70051_ag()
                && (InfantrySettings.toggleAim ? aimToggle : adsKey) && state.func_74779_i("Action").isEmpty();
        desiredAim = wantsAim;

        // Damped spring: velocity is pulled by -0.28 times recoil, scaled by 0.65, then added to
        // recoil. After a 0.065 kick from rest, recoil reads about 0.042 on the next tick and
        // about 0.062 on the tick after.
        velocity += -recoil * 0.28f;
        velocity *= 0.65f;
        recoil += velocity;

        // Resent on any change and on every sixth tick.
        int flags = (wantsFire ? 1 : 0) | (wantsAim ? 2 : 0);
        if (flags != lastFlags || ticks % 6 == 0) send(0, flags); // periodic refresh
        if (!containerOpen) {
            // Reload sends command 5 if either Alt key is held, otherwise command 1.
            if (pressedThisTick.contains(RELOAD)) send(Keyboard.isKeyDown(Keyboard.KEY_LMENU) || Keyboard.isKeyDown(Keyboard.KEY_RMENU) ? 5 : 1, 0);
            if (pressedThisTick.contains(MODE)) send(2, 0);
            if (pressedThisTick.contains(INSPECT)) send(3, 0);
            if (pressedThisTick.contains(CANCEL)) send(4, 0);
            if (pressedThisTick.contains(BIPOD)) send(6, 0);
            if (pressedThisTick.contains(CUSTOM)) customization();
        }

        // Reconcile authoritative shots before predicting new ones.
        ledger.observe(state.func_74762_e("Shots"), MC.field_71441_e.func_82737_E());
        // Automatic weapons predict on every tick while fire is held. Others predict only when the
        // previous flags lacked the fire bit, which gives one shot per press; lastFlags is updated
        // after this check.
        if (wantsFire && (state.func_74767_n("Auto") || (lastFlags & 1) == 0)) predict(weapon);

        lastFlags = flags;
    }

    /**
     * Moves each effect by its velocity once per tick and saves the prior point in last. Tracers
     * are removed after 16 ticks or when func_147447_a returns a result between point and next;
     * otherwise they slow by 0.994 and gain 0.012 downward. Casings last 30 ticks, gain 0.012
     * downward per tick, and stop in place when func_175623_d is false for the block at next.
     */
    private static void updateEffects(List<Effect> list, boolean trace) {
        final Iterator<Effect> iterator = list.iterator();
        while (iterator.hasNext()) {
            final Effect effect = iterator.next();
            effect.last = effect.point;
            Vec3d next = effect.point.func_178787_e(effect.velocity);
            if (++effect.age > (trace ? 16 : 30)) { iterator.remove(); continue; }
            if (trace) {
                if (MC.field_71441_e.func_147447_a(effect.point, next, false, true, false) != null) { iterator.remove(); continue; }
                effect.velocity = effect.velocity.func_186678_a(0.994).func_72441_c(0, -0.012, 0);
            } else {
                effect.velocity = effect.velocity.func_72441_c(0, -0.012, 0);
                if (!MC.field_71441_e.func_175623_d(new BlockPos(next))) {
                    effect.velocity = new Vec3d(0, 0, 0);
                    next = effect.point;
                }
            }
            effect.point = next;
        }
    }

    /**
     * Reserves and presents one local shot. The Shots tag is observed again first, so the pending
     * count below is current. Launchers never predict.
     */
    private static void predict(ItemStack weapon) {
        final NBTTagCompound state = InfantryWeapons.view(weapon);
        final long now = MC.field_71441_e.func_82737_E();
        ledger.observe(state.func_74762_e("Shots"), now);
        if (Arsenal.launcher(weapon)) return;
        // No shot is reserved before nextPrediction, while an Action runs, or when ammunition does
        // not exceed the ledger's pending count; for example, 3 rounds with 3 pending stops here.
        if (now < nextPrediction || !state.func_74779_i("Action").isEmpty()
                || InfantryWeapons.ammunition(weapon) <= ledger.pending()) return;
        // A negative reservation means no shot. Otherwise the number becomes predicted, the next
        // allowed time is now plus Arsenal.interval, and flash plays the shot with audio.
        final int shot = ledger.reserve(now);
        if (shot < 0) return;
        predicted = shot;
        nextPrediction = now + Arsenal.interval(weapon);
        flash(MC.field_71439_g, shot, true);
    }

    /** Updates weapon presentation once per rendered frame. */
    @SubscribeEvent
    public static void renderTick(TickEvent.RenderTickEvent event) {
        // At frame START, frame() always receives desiredAim. With a weapon held, ads and oldAds
        // both take the presented aim, which replaces the per-tick decay.
        if (event.phase != TickEvent.Phase.START) return;
        WeaponPresentation.frame(desiredAim);
        if (MC.field_71439_g == null || MC.field_71441_e == null || !InfantryContent.weapon(MC.field_71439_g.func_184614_ca())) return;
        ads = oldAds = (float) WeaponPresentation.motion.aim;
    }

    /** Cancels vanilla handling of mouse buttons used by the weapon. */
    @SubscribeEvent
    public static void mouse(MouseEvent event) {
        // Buttons are passed as button minus 100 to match down()'s encoding; getButton() below 0
        // is ignored. Canceling keeps vanilla from acting on the click.
        if (event.getButton() >= 0 && inputEdge(event.getButton() - 100, event.isButtonstate()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void keyboard(InputEvent.KeyInputEvent event) {
        // The return value is unused here; for attack and use keys, inputEdge() clears the vanilla
        // bindings itself.
        inputEdge(Keyboard.getEventKey(), Keyboard.getEventKeyState());
    }

    /** Handles weapon input edges; returns true when vanilla handling should be blocked. */
    private static boolean inputEdge(int code, boolean state) {
        // Returns false without acting when there is no player or world, a screen is open,
        // GarrisonProjection is active, or func_175149_v() is true.
        if (MC.field_71439_g == null || MC.field_71441_e == null || MC.field_71462_r != null
                || GarrisonProjection.active || MC.field_71439_g.func_175149_v()) return false;
        final ItemStack weapon = MC.field_71439_g.func_184614_ca();
        // RELOAD on a magazine item sends command 12 once per press. It shares commandKeys with
        // tick(), so the tick poll finds no second edge.
        if (InfantryContent.magazineItem(weapon) && code == RELOAD.func_151463_i()) {
            final NBTTagCompound itemState = InfantryWeapons.view(weapon);
            held = itemState.func_186855_b("Id") ? itemState.func_186857_a("Id") : null;
            final boolean previous = Boolean.TRUE.equals(commandKeys.put(RELOAD, state));
            if (state && !previous) send(12, 0);
            return true;
        }
        if (!InfantryContent.weapon(weapon)) return false;
        // Compared with the vanilla attack and use bindings' current codes.
        final boolean attack = code == MC.field_71474_y.field_74312_F.func_151463_i();
        final boolean use = code == MC.field_71474_y.field_74313_G.func_151463_i();
        final NBTTagCompound itemState = InfantryWeapons.view(weapon);
        if (!itemState.func_186855_b("Id")) return false;
        final java.util.UUID id = itemState.func_186857_a("Id");
        // Same reset as in tick(), needed because an input event can arrive before the tick
        // notices the new weapon.
        if (!id.equals(held)) {
            held = id;
            predicted = itemState.func_74762_e("Shots");
            ledger.reset(predicted);
            nextPrediction = 0;
            lastFlags = 0;
            aimToggle = false;
            WeaponPresentation.ensure(weapon);
        }
        // use writes desiredAim directly from the event state; in toggle mode it flips only on the
        // press edge.
        if (use) {
            if (InfantrySettings.toggleAim) {
                if (state && !lastAim) aimToggle = !aimToggle;
                desiredAim = aimToggle;
            } else {
                desiredAim = state;
            }
            lastAim = state;
        }
        if (attack) {
            // Sends flags at once and predicts a shot at the press, ahead of the next tick.
            // lastFlags is updated so tick() neither resends nor predicts again for a
            // non-automatic weapon.
            final int flags = (state && !MC.field_71439_g.func_70051_ag() ? 1 : 0) | (desiredAim ? 2 : 0);
            if (flags != lastFlags) {
                send(0, flags);
                if ((flags & 1) != 0) predict(weapon);
                lastFlags = flags;
            }
        }
        if (attack || use) {
            // For both vanilla bindings, func_74510_a is called with false and func_151468_f is
            // called until it returns false; the event is then reported as handled.
            for (KeyBinding key : new KeyBinding[]{MC.field_71474_y.field_74312_F, MC.field_71474_y.field_74313_G}) {
                KeyBinding.func_74510_a(key.func_151463_i(), false);
                while (key.func_151468_f()) {}
            }
            return true;
        }
        // CUSTOM opens customization once per press, with its edge kept in commandKeys.
        if (code == CUSTOM.func_151463_i()) {
            final boolean previous = Boolean.TRUE.equals(commandKeys.put(CUSTOM, state));
            if (state && !previous) customization();
            return true;
        }
        // Remaining keys send command 1 (or 5 with Alt), 2, 3, 4 or 6, once per press.
        for (KeyBinding key : new KeyBinding[]{RELOAD, MODE, INSPECT, CANCEL, BIPOD}) {
            if (code != key.func_151463_i()) continue;
            final boolean previous = Boolean.TRUE.equals(commandKeys.put(key, state));
            if (state && !previous) send(key == RELOAD ? (Keyboard.isKeyDown(Keyboard.KEY_LMENU)
                            || Keyboard.isKeyDown(Keyboard.KEY_RMENU) ? 5 : 1)
                    : key == MODE ? 2 : key == INSPECT ? 3 : key == CANCEL ? 4 : 6, 0);
            return true;
        }
        return false;
    }

    // ---- Vanilla view adapters ----

    @SubscribeEvent
    public static void fov(FOVUpdateEvent event) {
        // Multiplies FOV by 1 - ads*(1 - opticFov). With magnification above 1, opticFov is a
        // narrowed angle over field_74334_X: 70 at 4x gives 2*atan(tan(35°)/4) ≈ 19.9°, a ratio ≈
        // 0.284 at full aim. Without magnification, full aim uses 0.78.
        if (MC.field_71439_g == null || !InfantryContent.weapon(MC.field_71439_g.func_184614_ca())) return;
        // Magnified optics zoom to their power; otherwise a fixed aim zoom is used.
        InfantryAttachments.optic(MC.field_71439_g.func_184614_ca());
        final double sight = InfantryAttachments.magnification(MC.field_71439_g.func_184614_ca());
        final double opticFov = sight > 1.0
                ? 2.0 * Math.atan(Math.tan(Math.toRadians(MC.field_71474_y.field_74334_X) * 0.5) / sight)
                / Math.toRadians(MC.field_71474_y.field_74334_X) : 0.78;
        event.setNewfov(event.getNewfov() * (float) (1.0 - ads * (1.0 - opticFov)));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hand(RenderSpecificHandEvent event) {
        if (MC.field_71439_g == null) return;
        final ItemStack stack = MC.field_71439_g.func_184614_ca();
        if (!InfantryContent.weapon(stack)) return;

        event.setCanceled(true);
        if (event.getHand() == EnumHand.MAIN_HAND) {
            InfantryRenderer.firstPerson(stack, event.getPartialTicks());
        }
    }

    @SubscribeEvent
    public static void overlay(RenderGameOverlayEvent.Pre event) {
        // Hides the vanilla crosshair while a weapon is held; hud() draws its own.
        if (event.getType() == RenderGameOverlayEvent.ElementType.CROSSHAIRS && MC.field_71439_g != null
                && InfantryContent.weapon(MC.field_71439_g.func_184614_ca())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hud(RenderGameOverlayEvent.Post event) {
        // Runs only after the ALL overlay while a weapon is held.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL || MC.field_71439_g == null
                || !InfantryContent.weapon(MC.field_71439_g.func_184614_ca())) return;

        final ItemStack weapon = MC.field_71439_g.func_184614_ca();
        InfantryWeapons.view(weapon);
        InfantryHud.draw(event.getResolution().func_78326_a(), event.getResolution().func_78328_b());

        // Hit marker: four diagonal arms, each made of one-pixel squares at offsets 4 to 7 from
        // centre, shown for under 5 world ticks after hitAt.
        if (MC.field_71441_e != null && MC.field_71462_r == null && MC.field_71441_e.func_82737_E() - hitAt < 5) {
            final int cx = event.getResolution().func_78326_a() / 2;
            final int cy = event.getResolution().func_78328_b() / 2;
            for (int sx : new int[]{-1, 1}) for (int sy : new int[]{-1, 1}) for (int i = 4; i < 8; i++)
                Gui.func_73734_a(cx + sx * i, cy + sy * i, cx + sx * i + 1, cy + sy * i + 1, 0xEEF4E8CB);
        }

        // Draw a simple crosshair while not aiming; the gap widens with recoil.
        if (ads < 0.80f && MC.field_71462_r == null) {
            final int cx = event.getResolution().func_78326_a() / 2;
            final int cy = event.getResolution().func_78328_b() / 2;
            // 4 pixels plus 80 per unit of recoil, truncated; recoil 0.05 gives a gap of 8.
            final int gap = 4 + (int) (recoil * 80f);
            for (int direction : new int[]{-1, 1}) {
                // Each direction draws a 4-pixel horizontal arm and a 4-pixel vertical arm,
                // starting gap pixels from centre.
                Gui.func_73734_a(cx + direction * gap - (direction < 0 ? 4 : 0), cy, cx + direction * gap + (direction > 0 ? 4 : 0), cy + 1, 0xBFE0E9DF);
                Gui.func_73734_a(cx, cy + direction * gap - (direction < 0 ? 4 : 0), cx + 1, cy + direction * gap + (direction > 0 ? 4 : 0), 0xBFE0E9DF);
            }
        }
    }

    @SubscribeEvent
    public static void world(RenderWorldLastEvent event) {
        // Effects and laser are drawn with the frame's partial ticks, after the world has
        // rendered.
        InfantryRenderer.effects(event.getPartialTicks());
        WeaponAttachmentsRenderer.laserWorld(event.getPartialTicks());
    }
}
