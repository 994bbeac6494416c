/*
 * Drives the planning terminal end to end in one booted host shared by every test. A player places
 * or reuses a terminal on a stone floor at its own x along z 3000, its client opens it, and
 * requests travel through PlanningRequestMessage and come back as snapshots, which the wrapped
 * proxy collects in replies. send picks out its reply by the Serial it stamped; operation, save
 * and command add the revision fields each kind of request is checked against, read from
 * PlanningWorldData. Each entity the tests create goes through spawn so restore can remove it
 * after the last test. The tests cover drafts, operation states and timing, asset readiness, roles
 * and allies, fleet reserves, support tasks, diagnostics, coverage masks and the air-defence
 * battle log.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.CommonProxy;
import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.client.GuiPlanningTerminal;
import com.calletec.wartecmod.port.content.MissileProfile;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.entity.EntityModernVehicle;
import com.calletec.wartecmod.port.entity.EntityTubeArtillery;
import com.calletec.wartecmod.port.entity.EntityWarTechBase;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.EntityWarTechMissile;
import com.calletec.wartecmod.port.entity.ModernVehicleProfile;
import com.calletec.wartecmod.port.entity.TubeArtilleryProfile;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.garrison.WarTechOptions;
import com.calletec.wartecmod.port.gui.ContainerPlanningTerminal;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.network.PlanningRequestMessage;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.AttackPlanBuilder;
import com.calletec.wartecmod.port.planning.DefenseBattleLog;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningWorldData;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.HostLauncher;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B33-B41: a player places and opens a planning terminal, sends the screen's requests and reads the snapshots. */
class PlanningTerminalTest {
    /**
     * Set once in boot and shared by all tests, so operations, command centres and players carry
     * over from test to test; each test therefore uses its own x.
     */
    private static HostLauncher host;
    /**
     * The proxy found at boot, kept so the wrapper can forward to it and restore can put it back.
     */
    private static CommonProxy client;
    /**
     * Every snapshot the client receives, in arrival order; send reads only the entries added
     * after its own request.
     */
    private static final List<NBTTagCompound> replies = new ArrayList<>();
    private static final List<Entity> spawned = new ArrayList<>();
    /** The terminals stand along this row, clear of the ground other tests of the boot fly over. */
    private static final int Z = 3000;

    @BeforeAll
    static void boot() throws Exception {
        host = HostLauncher.boot(true);
        // The world runs without the crew rule, whatever an earlier test of the same boot left.
        WarTechOptions options = WarTechOptions.get(host.overworld);
        // Only CrewRequired changes on this compound before it goes back into the options, so the
        // other option values stay as they were.
        NBTTagCompound crew = options.func_189551_b(new NBTTagCompound());
        crew.func_74757_a("CrewRequired", false);
        options.func_76184_a(crew);
        client = WarTechReforged.proxy;
        // The wrapper records each snapshot and still forwards it to the previous proxy.
        WarTechReforged.proxy = new CommonProxy() {
            @Override public void acceptPlanningSnapshot(NBTTagCompound data) { replies.add(data); client.acceptPlanningSnapshot(data); }
        };
    }

    /** The batteries, guns and targets leave the shared world with the last test, so their fire and flights end. */
    @AfterAll
    static void restore() {
        WarTechReforged.proxy = client;
        for (Entity entity : spawned) entity.func_70106_y();
        host.tick(200);
    }

    private static void spawn(Entity entity) {
        host.overworld.func_72838_d(entity);
        // Recorded so restore removes it after the last test.
        spawned.add(entity);
    }

    /** Joins as name (team may be empty) and opens a terminal at x, placing it on a stone floor first. */
    private static EntityPlayerMP open(String name, String team, int x) {
        // The previous player leaves their screen before another one plays.
        host.minecraft.func_147108_a(null);
        EntityPlayerMP player = host.join(name);
        NBTTagCompound persisted = new NBTTagCompound();
        // The team goes into the server player's entity data under PlayerPersisted; the tests
        // expect an empty team to give the scope player:<uuid> and a named one team:<name>.
        persisted.func_74778_a("WarTechTeam", team);
        player.getEntityData().func_74782_a("PlayerPersisted", persisted);
        player.func_70107_b(x + 0.5D, 64.0D, Z + 3.5D);
        BlockPos pos = new BlockPos(x, 64, Z);
        // Floor and terminal are built only when no tile entity stands there yet, so a second
        // player at the same x, as in the roles test, reuses the first player's terminal.
        if (host.overworld.func_175625_s(pos) == null) {
            // 17 by 17 stone at height 63, reaching 8 blocks each way, wide enough for the trucks
            // and guns the helpers put at x + 4.5.
            for (int dx = -8; dx <= 8; dx++)
                for (int dz = -8; dz <= 8; dz++) host.overworld.func_175656_a(new BlockPos(x + dx, 63, Z + dz), Blocks.field_150348_b.func_176223_P());
            IBlockState state = WarTechContent.PLANNING_TERMINAL.func_176223_P();
            host.overworld.func_175656_a(pos, state);
            // The placement hook runs with this player, once for each terminal.
            WarTechContent.PLANNING_TERMINAL.func_180633_a(host.overworld, pos, state, player, ItemStack.field_190927_a);
        }
        use(player, x);
        return player;
    }

    /** The player's client (already joined) right-clicks the terminal at x; the client's copy of the chunk holds it too. */
    private static void use(EntityPlayerMP player, int x) {
        // When the client's player has another UUID, a fresh client world and player with the
        // server player's profile replace it, so client and server agree on who is using the
        // terminal.
        if (!host.minecraft.field_71439_g.func_110124_au().equals(player.func_110124_au())) {
            host.minecraft.func_147108_a(null);
            WorldClient world = new WorldClient(0);
            host.minecraft.loadWorld(world, new EntityPlayerSP(host.minecraft, world, new GameProfile(player.func_110124_au(), player.func_70005_c_())));
        }
        // The client player gets the same PlayerPersisted tag, team included.
        host.minecraft.field_71439_g.getEntityData().func_74782_a("PlayerPersisted", player.getEntityData().func_74775_l("PlayerPersisted").func_74737_b());
        BlockPos pos = new BlockPos(x, 64, Z);
        IBlockState state = WarTechContent.PLANNING_TERMINAL.func_176223_P();
        host.minecraft.field_71441_e.func_175656_a(pos, state);
        // The activation runs on the server world for the server player, with the hit point in the
        // middle of the block.
        WarTechContent.PLANNING_TERMINAL.func_180639_a(host.overworld, pos, state, player, EnumHand.MAIN_HAND, EnumFacing.UP, 0.5F, 0.5F, 0.5F);
    }

    /** Sends one request of the screen's kind through the fragmenting channel and returns the snapshot it gets back. */
    private static NBTTagCompound send(EntityPlayerMP player, String action, NBTTagCompound request) {
        request.func_74778_a("Action", action);
        // Up to three attempts; the request object is reused, with only its Serial restamped.
        for (int attempt = 0; attempt < 3; attempt++) {
            // Requests wait out the 4-tick throttles (the screen's own fetch may have just used one).
            host.tick(4);
            int before = replies.size();
            // Serial is 10 000 plus the number of replies so far, for example 10 012 after 12
            // replies; a snapshot from the screen's own fetch carries another serial and is passed
            // over.
            request.func_74768_a("Serial", 10_000 + before);
            // The request goes under the window id of the player's open container, and send must
            // report true.
            assertTrue(PlanningRequestMessage.send(player.field_71070_bA.field_75152_c, request));
            // Replies are searched right after the send with no tick in between, so a reply that
            // does not arrive within the call counts as missing and the loop tries again.
            for (int i = before; i < replies.size(); i++)
                if (replies.get(i).func_74762_e("Serial") == 10_000 + before) return replies.get(i);
        }
        // After three misses the test fails, naming the action.
        throw new AssertionError("no snapshot for " + action);
    }

    private static NBTTagCompound operation(EntityPlayerMP player, String action, AttackOperation operation) {
        NBTTagCompound request = new NBTTagCompound();
        request.func_186854_a("OperationId", operation.id);
        request.func_186854_a("Selected", operation.id);
        // The revision is read from the stored operation, so these requests carry the current one
        // and the operation must already be saved.
        request.func_74768_a("Revision", PlanningWorldData.get(host.overworld).operations.get(operation.id).revision);
        return send(player, action, request);
    }

    /**
     * Unlike operation, save takes the revision from the caller, so a test can send a stale one; a
     * new draft goes in with 0.
     */
    private static NBTTagCompound save(EntityPlayerMP player, AttackOperation operation, int revision) {
        NBTTagCompound request = new NBTTagCompound();
        request.func_74782_a("Operation", operation.write());
        request.func_74768_a("Revision", revision);
        request.func_186854_a("Selected", operation.id);
        return send(player, "save", request);
    }

    private static NBTTagCompound command(EntityPlayerMP player, String action, NBTTagCompound request) {
        // Workspace is set, and CommandRevision is read from the command centre of the player's
        // scope at the moment of sending.
        request.func_74757_a("Workspace", true);
        request.func_74772_a("CommandRevision", PlanningWorldData.get(host.overworld).commandCenters.get(scope(player)).revision);
        return send(player, action, request);
    }

    private static String scope(EntityPlayerMP player) {
        // The scope comes from the open container, so the player must have a terminal open.
        return ((ContainerPlanningTerminal) player.field_71070_bA).scope;
    }

    /** A command truck of the player's scope, standing on the floor near the terminal. */
    private static EntityWarTechGroundVehicle truck(EntityPlayerMP owner, int x) {
        EntityWarTechGroundVehicle truck = new EntityWarTechGroundVehicle(host.overworld, WarTechEntityProfile.COMMAND_TRUCK);
        truck.func_70107_b(x + 4.5D, 64.0D, Z + 4.5D);
        // A team scope gives the truck the part after "team:", so team:BLUE gives BLUE; a player
        // scope gives an empty team.
        truck.setOwnerIdentity(owner.func_110124_au(), scope(owner).startsWith("team:") ? scope(owner).substring(5) : "");
        truck.setLegacyPower(1000);
        spawn(truck);
        return truck;
    }

    /** A D30 of the player's scope with two rounds, standing on the floor near the terminal at x. */
    private static EntityTubeArtillery gun(EntityPlayerMP owner, int x) {
        EntityTubeArtillery gun = new EntityTubeArtillery(host.overworld, TubeArtilleryProfile.D30);
        gun.func_70107_b(x + 4.5D, 64.0D, Z + 4.5D);
        gun.setOwnerIdentity(owner.func_110124_au(), "");
        gun.setLegacyPower(5000);
        // Two artillery rounds in slot 0: one fire leaves 1, and the wizard offers both.
        gun.func_70299_a(0, new ItemStack(WarTechContent.ARTILLERY_AMMO, 2));
        spawn(gun);
        return gun;
    }

    private static NBTTagCompound row(NBTTagList list, String key, String value) {
        // Returns the first row whose key matches value, or null when none does.
        for (int i = 0; i < list.func_74745_c(); i++) if (value.equals(list.func_150305_b(i).func_74779_i(key))) return list.func_150305_b(i);
        return null;
    }

    /** A draft with one PREPARE step of the asset, due delay ticks after the start. */
    private static AttackOperation prepare(String asset, long delay) {
        AttackOperation operation = new AttackOperation();
        operation.title = "Prepare";
        AttackOperation.Step step = new AttackOperation.Step();
        step.asset = asset;
        step.action = AttackOperation.Action.PREPARE;
        // offset is the delay in ticks after the start; the target is x 400 on the terminals' row.
        step.offset = delay;
        step.x = 400;
        step.z = Z;
        operation.steps.add(step);
        return operation;
    }

    @Test
    void terminalOpensAndSendsTheMapAssetsAndContacts() {
        // Empty team, so the scope is the player's own; terminal at x 200.
        EntityPlayerMP player = open("Planner33", "", 200);
        assertTrue(player.field_71070_bA instanceof ContainerPlanningTerminal);
        assertTrue(host.minecraft.field_71462_r instanceof GuiPlanningTerminal);
        // 20 ticks pass before the first fetch.
        host.tick(20);
        NBTTagCompound request = new NBTTagCompound();
        request.func_74768_a("Radius", 256);
        NBTTagCompound snapshot = send(player, "fetch", request);
        assertEquals("", snapshot.func_74779_i("Error"));
        assertEquals("player:" + player.func_110124_au(), snapshot.func_74779_i("Scope"));
        assertEquals(256, snapshot.func_74762_e("Radius"));
        // The terminal at block x 200 reports its middle, 200.5.
        assertEquals(200.5D, snapshot.func_74769_h("TerminalX"));
        // NBT type 10 is a compound and 9 a list: Sectors holds compounds and RadarContacts must
        // be a list.
        assertEquals("terminal", snapshot.func_150295_c("Sectors", 10).func_150305_b(0).func_74779_i("Kind"));
        // Terrain is an int array with one entry per cell, width times height.
        assertEquals(snapshot.func_74762_e("TerrainWidth") * snapshot.func_74762_e("TerrainHeight"), snapshot.func_74759_k("Terrain").length);
        assertTrue(snapshot.func_150297_b("RadarContacts", 9));
        // The owner who opens first becomes the commander of the scope.
        assertEquals("COMMANDER", snapshot.func_74775_l("Command").func_74779_i("Role"));
    }

    @Test
    void commandTruckOpensItsPlanningRoute() {
        EntityPlayerMP player = open("Planner72", "", 1600);
        EntityWarTechGroundVehicle truck = truck(player, 1600);
        player.func_71053_j();
        player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
        // Using the truck with an empty main hand must succeed before the route is opened.
        assertTrue(truck.func_184230_a(player, EnumHand.MAIN_HAND));
        // The network map's planning button (action 99) opens GUI 72 for this truck.
        host.minecraft.field_71442_b.func_78756_a(player.field_71070_bA.field_75152_c, 99);
        ContainerPlanningTerminal route = (ContainerPlanningTerminal) player.field_71070_bA;
        // The container's command field holds the truck itself.
        assertEquals(truck, route.command);
        NBTTagCompound snapshot = send(player, "fetch", new NBTTagCompound());
        // The snapshot's TerminalX is the truck's x, so the route takes its origin from the truck
        // rather than from a terminal.
        assertEquals(truck.field_70165_t, snapshot.func_74769_h("TerminalX"));
        assertEquals("", snapshot.func_74779_i("Error"));
    }

    @Test
    void draftIsSavedCopiedAndDeleted() {
        EntityPlayerMP player = open("Planner34", "", 1700);
        // The asset key names no entity in the world, yet the draft still saves.
        AttackOperation draft = prepare("e:00000000-0000-0000-0000-000000000001", 60);
        // Saved from revision 0, the stored copy gets revision 1 and the terminal's origin x of
        // 1700.5.
        NBTTagCompound saved = save(player, draft, 0);
        assertEquals("", saved.func_74779_i("Error"));
        AttackOperation stored = PlanningWorldData.get(host.overworld).operations.get(draft.id);
        assertEquals(1, stored.revision);
        assertEquals(1700.5D, stored.originX);
        assertEquals(60L, AttackOperation.read(saved.func_74775_l("Operation")).steps.get(0).offset);

        // A copy gets new operation and step ids, and the list then holds 2 operations.
        NBTTagCompound copied = operation(player, "copy", draft);
        AttackOperation copy = AttackOperation.read(copied.func_74775_l("Operation"));
        assertNotEquals(draft.id, copy.id);
        assertNotEquals(draft.steps.get(0).id, copy.steps.get(0).id);
        assertEquals(2, copied.func_150295_c("Operations", 10).func_74745_c());

        // A designator with a saved target in the terminal's slot gives the step its coordinates.
        ItemStack designator = new ItemStack(new Item().setRegistryName("hbm", "designator"));
        // A bare item carrying the registry name the import expects, with TargetX, TargetY and
        // TargetZ in its tag, goes into the container's designator slot 0.
        NBTTagCompound target = new NBTTagCompound();
        target.func_74768_a("TargetX", 640);
        target.func_74768_a("TargetY", 70);
        target.func_74768_a("TargetZ", -32);
        designator.func_77982_d(target);
        ((ContainerPlanningTerminal) player.field_71070_bA).designator.func_70299_a(0, designator);
        NBTTagCompound importRequest = new NBTTagCompound();
        importRequest.func_186854_a("StepId", copy.steps.get(0).id);
        // The reply to import_target is not read; the fetch after it must report the imported X, Y
        // and the copy's step id.
        send(player, "import_target", importRequest);
        NBTTagCompound imported = send(player, "fetch", new NBTTagCompound()).func_74775_l("ImportedTarget");
        assertEquals(640, imported.func_74762_e("X"));
        assertEquals(70, imported.func_74762_e("Y"));
        assertEquals(copy.steps.get(0).id, imported.func_186857_a("Step"));

        // Deleting the original leaves only the copy in the list.
        NBTTagCompound deleted = operation(player, "delete", draft);
        assertEquals("", deleted.func_74779_i("Error"));
        assertEquals(1, deleted.func_150295_c("Operations", 10).func_74745_c());
        assertEquals(copy.id, deleted.func_150295_c("Operations", 10).func_150305_b(0).func_186857_a("Id"));
    }

    @Test
    void operationIsValidatedStartedPausedResumedAndCancelled() {
        EntityPlayerMP player = open("Planner36", "", 400);
        EntityWarTechGroundVehicle truck = truck(player, 400);
        // The 400-tick delay keeps the PREPARE step from falling due during the test, so after
        // cancel the truck is still not deployed.
        AttackOperation draft = prepare(PlanningAssetRegistry.key(truck), 400);
        assertEquals("", save(player, draft, 0).func_74779_i("Error"));
        assertEquals("", operation(player, "validate", draft).func_74779_i("Error"));
        assertEquals("", operation(player, "start", draft).func_74779_i("Error"));
        AttackOperation running = PlanningWorldData.get(host.overworld).operations.get(draft.id);
        assertEquals(AttackOperation.State.RUNNING, running.state);
        assertEquals("", operation(player, "pause", draft).func_74779_i("Error"));
        assertEquals(AttackOperation.State.PAUSED, running.state);
        host.tick(10);
        assertEquals("", operation(player, "resume", draft).func_74779_i("Error"));
        assertEquals(AttackOperation.State.RUNNING, running.state);
        // After a pause of at least 10 ticks, resume must have added them to clockOffset, so the
        // step clock leaves out the paused time.
        assertTrue(running.clockOffset >= 10L);
        assertEquals("", operation(player, "cancel", draft).func_74779_i("Error"));
        assertEquals(AttackOperation.State.CANCELLED, running.state);
        assertEquals("cancelled", running.steps.get(0).reason);
        // The reason must also exist as a client translation key once planning.error. is put in
        // front of it.
        assertTrue(net.minecraft.client.resources.I18n.func_188566_a("planning.error." + running.steps.get(0).reason));
        assertFalse(truck.isDeployed());
    }

    @Test
    void startedOperationDeploysAndFiresTheTubeArtilleryOnSchedule() {
        EntityPlayerMP player = open("Planner37", "", 500);
        EntityTubeArtillery gun = gun(player, 500);
        // PREPARE falls due 40 ticks after the start.
        AttackOperation draft = prepare(PlanningAssetRegistry.key(gun), 40);
        // The fire step waits for the PREPARE step to complete, then aims at x 800 with the round
        // in slot 0.
        AttackOperation.Step fire = new AttackOperation.Step();
        fire.asset = PlanningAssetRegistry.key(gun);
        fire.after = draft.steps.get(0).id;
        fire.event = AttackOperation.Event.COMPLETE;
        fire.x = 800;
        fire.z = Z;
        fire.slot = 0;
        draft.steps.add(fire);
        assertEquals("", save(player, draft, 0).func_74779_i("Error"));
        assertEquals("", operation(player, "start", draft).func_74779_i("Error"));
        AttackOperation running = PlanningWorldData.get(host.overworld).operations.get(draft.id);
        // Deployed neither at 30 ticks after the start nor before the due time of 40, but by 50.
        host.tick(30);
        assertFalse(gun.isDeployed());
        host.tick(20);
        assertTrue(gun.isDeployed());
        // 400 more ticks: both steps done, one round emitted, the operation COMPLETE and the gun's
        // rounds down from 2 to 1.
        host.tick(400);
        assertEquals(AttackOperation.Phase.DONE, running.steps.get(0).phase);
        assertEquals(1, running.steps.get(1).emitted);
        assertEquals(AttackOperation.Phase.DONE, running.steps.get(1).phase);
        assertEquals(AttackOperation.State.COMPLETE, running.state);
        assertEquals(1, gun.ammunitionCount());
    }

    @Test
    void stopAllTimeoutPausesBeforeLaterDueStepsRun() {
        EntityPlayerMP player = open("Planner93", "", 1800);
        EntityTubeArtillery gun = gun(player, 1800);
        // Arriving at x 400 from 1800 takes hundreds of ticks: the first step fell due before the start and missed its window.
        AttackOperation draft = prepare(PlanningAssetRegistry.key(gun), 0);
        AttackOperation.Step late = draft.steps.get(0);
        // arrival with a deadline of 1 tick cannot be met from 1300 blocks away, and STOP_ALL
        // turns that miss into a pause of the whole operation.
        late.arrival = true;
        late.deadline = 1;
        late.failure = AttackOperation.Failure.STOP_ALL;
        // The second step is taken from another draft built the same way: same gun, also due at
        // offset 0.
        draft.steps.add(prepare(PlanningAssetRegistry.key(gun), 0).steps.get(0));
        save(player, draft, 0);
        assertEquals("", operation(player, "start", draft).func_74779_i("Error"));
        AttackOperation running = PlanningWorldData.get(host.overworld).operations.get(draft.id);
        // Two ticks are enough for the timeout and the pause.
        host.tick(2);
        assertEquals("timeout", running.steps.get(0).reason);
        assertEquals(AttackOperation.State.PAUSED, running.state);
        // The second step, due in the same tick, is not dispatched for the paused operation.
        assertEquals(AttackOperation.Phase.PENDING, running.steps.get(1).phase);
    }

    @Test
    void inventoryListsAssetsWithReadinessAndMarksLostOnes() {
        EntityPlayerMP player = open("Planner38", "", 600);
        EntityWarTechGroundVehicle truck = truck(player, 600);
        host.tick(20);
        NBTTagCompound snapshot = send(player, "fetch", new NBTTagCompound());
        NBTTagCompound asset = row(snapshot.func_150295_c("Assets", 10), "Key", PlanningAssetRegistry.key(truck));
        assertEquals("command", asset.func_74779_i("Kind"));
        assertEquals("disabled", asset.func_74779_i("ReadyReason"));
        // The scope's summary must count 2 assets.
        assertEquals(2, snapshot.func_74775_l("Command").func_74775_l("Summary").func_74762_e("Total"));

        // At 50 power the reason changes from disabled to power.
        truck.setLegacyPower(50);
        host.tick(20);
        asset = row(send(player, "fetch", new NBTTagCompound()).func_150295_c("Assets", 10), "Key", PlanningAssetRegistry.key(truck));
        assertEquals("power", asset.func_74779_i("ReadyReason"));

        // The truck's chunk unloads: it leaves the loaded list alive and stays listed, offline.
        host.overworld.field_72996_f.remove(truck);
        // 20 ticks let the inventory notice that the truck is gone from the loaded list.
        host.tick(20);
        snapshot = send(player, "fetch", new NBTTagCompound());
        assertFalse(row(snapshot.func_150295_c("Assets", 10), "Key", PlanningAssetRegistry.key(truck)).func_74767_n("Loaded"));
        // The summary must count 1 offline asset.
        assertEquals(1, snapshot.func_74775_l("Command").func_74775_l("Summary").func_74762_e("Offline"));

        // Loaded again and destroyed, it leaves the inventory with an alert.
        host.overworld.func_72838_d(truck);
        // 1000 damage destroys the truck.
        truck.func_70097_a(DamageSource.field_76377_j, 1000.0F);
        snapshot = command(player, "fetch", new NBTTagCompound());
        assertEquals(null, row(snapshot.func_150295_c("Assets", 10), "Key", PlanningAssetRegistry.key(truck)));
        // The alert key is "asset:" plus the asset key, and its kind must be destroyed.
        assertEquals("destroyed", row(snapshot.func_74775_l("Command").func_150295_c("Alerts", 10), "Key", "asset:" + PlanningAssetRegistry.key(truck)).func_74779_i("Kind"));
    }

    @Test
    void commanderGivesRolesAndAlliesOthersMayNot() {
        // Team BLUE at x 700; the member below reuses this terminal.
        EntityPlayerMP commander = open("Commander39", "BLUE", 700);
        NBTTagCompound first = send(commander, "fetch", new NBTTagCompound());
        assertEquals("team:BLUE", first.func_74779_i("Scope"));
        assertEquals("COMMANDER", first.func_74775_l("Command").func_74779_i("Role"));
        // open switches the client to the member's identity, so the commander's client must open
        // the terminal again before its own requests.
        EntityPlayerMP member = open("Member39", "BLUE", 700);
        assertEquals("OBSERVER", send(member, "fetch", new NBTTagCompound()).func_74775_l("Command").func_74779_i("Role"));
        NBTTagCompound ally = new NBTTagCompound();
        ally.func_74778_a("Team", "GREEN");
        // An observer may not add an ally: the reply carries access.
        assertEquals("access", send(member, "ally_add", ally).func_74779_i("Error"));

        // The commander's client opens the terminal again.
        use(commander, 700);
        NBTTagCompound role = new NBTTagCompound();
        role.func_186854_a("Player", member.func_110124_au());
        role.func_74778_a("Role", "OPERATOR");
        assertEquals("", command(commander, "cc_role", role).func_74779_i("Error"));
        NBTTagCompound demote = new NBTTagCompound();
        demote.func_186854_a("Player", commander.func_110124_au());
        demote.func_74778_a("Role", "OBSERVER");
        // Demoting the scope's only commander is refused with last_commander.
        assertEquals("last_commander", command(commander, "cc_role", demote).func_74779_i("Error"));
        NBTTagCompound allied = send(commander, "ally_add", ally);
        assertEquals("", allied.func_74779_i("Error"));
        // Allies is a list of strings, NBT type 8.
        assertEquals("GREEN", allied.func_150295_c("Allies", 8).func_150307_f(0));

        // Switches the client back to the member before it fetches.
        use(member, 700);
        assertEquals("OPERATOR", send(member, "fetch", new NBTTagCompound()).func_74775_l("Command").func_74779_i("Role"));
        // Even as an operator, the member may not change roles.
        assertEquals("access", command(member, "cc_role", demote).func_74779_i("Error"));
    }

    @Test
    void fleetAndDistrictsAreConfiguredAllOrNothing() {
        // Team ECHO40 at x 800, so truck and vehicle share one team scope.
        EntityPlayerMP player = open("Planner40", "ECHO40", 800);
        EntityWarTechGroundVehicle truck = truck(player, 800);
        // The vehicle stands at (796.5, Z − 3.5), powered, deployed, in fire mode 1, with two
        // anti-air missiles.
        EntityModernVehicle osa = new EntityModernVehicle(host.overworld, ModernVehicleProfile.OSA);
        osa.func_70107_b(796.5D, 64.0D, Z - 3.5D);
        osa.setOwnerIdentity(player.func_110124_au(), "ECHO40");
        osa.setLegacyPower(2_000_000);
        osa.setLegacyFireMode(1);
        osa.setDeployed(true);
        osa.func_70299_a(0, new ItemStack(WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_1));
        osa.func_70299_a(1, new ItemStack(WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_1));
        spawn(osa);
        // Deployed and linked to its own radar, the Osa raises no more alerts that would make the edits stale.
        host.tick(120);
        send(player, "fetch", new NBTTagCompound());
        NBTTagCompound district = new NBTTagCompound();
        // A district centred on x 800 and Z with radius 256; its id is taken from the first
        // district in the reply.
        district.func_74780_a("X", 800.0D);
        district.func_74780_a("Z", Z);
        district.func_74768_a("Radius", 256);
        district.func_74778_a("Title", "North");
        NBTTagCompound request = new NBTTagCompound();
        request.func_74782_a("District", district);
        NBTTagCompound snapshot = command(player, "cc_district", request);
        assertEquals("", snapshot.func_74779_i("Error"));
        String id = snapshot.func_74775_l("Command").func_150295_c("Districts", 10).func_150305_b(0).func_186857_a("Id").toString();

        NBTTagCompound fleet = new NBTTagCompound();
        fleet.func_74778_a("Group", "North battery");
        fleet.func_74778_a("District", id);
        // Both keys get group North battery, reserve 2 and priority 1.
        fleet.func_74768_a("Reserve", 2);
        fleet.func_74768_a("Priority", 1);
        NBTTagList keys = new NBTTagList();
        keys.func_74742_a(new NBTTagString(PlanningAssetRegistry.key(truck)));
        keys.func_74742_a(new NBTTagString(PlanningAssetRegistry.key(osa)));
        request = new NBTTagCompound();
        request.func_74782_a("FleetKeys", keys);
        request.func_74782_a("Fleet", fleet);
        snapshot = command(player, "cc_fleet", request);
        assertEquals("", snapshot.func_74779_i("Error"));
        NBTTagCompound meta = row(snapshot.func_150295_c("Assets", 10), "Key", PlanningAssetRegistry.key(truck)).func_74775_l("CommandMeta");
        assertEquals("North battery", meta.func_74779_i("Group"));
        assertEquals(2, meta.func_74762_e("Reserve"));

        // A hostile rocket aimed into the district: the Osa keeps its last 2 rounds in reserve.
        EntityWarTechBase rocket = new EntityWarTechBase(host.overworld, WarTechEntityProfile.STRATEGIC_FLIGHT) {
            { guidanceTarget = true; targetX = 796.5D; targetZ = Z; }
        };
        // A hostile rocket of another team, aimed at the vehicle's x and moving toward −x; after
        // 120 ticks the vehicle must still hold both missiles.
        rocket.setOwnerIdentity(null, "BRAVO40");
        rocket.func_70107_b(880.0D, 90.0D, Z - 3.5D);
        rocket.field_70159_w = -1.0D;
        spawn(rocket);
        host.tick(120);
        assertEquals(2, osa.loadedCount());

        // One key of another scope refuses the whole batch.
        keys.func_74742_a(new NBTTagString("e:00000000-0000-0000-0000-000000000040"));
        // The extra key names no asset of this scope, and the reserve is raised to 5.
        fleet.func_74768_a("Reserve", 5);
        assertEquals("access", command(player, "cc_fleet", request).func_74779_i("Error"));
        // The stored reserve of the truck must still read 2, not 5.
        assertEquals(2, PlanningWorldData.get(host.overworld).commandCenters.get(scope(player)).fleet.get(PlanningAssetRegistry.key(truck)).func_74762_e("Reserve"));

        // Without the reserve the Osa fires; by priority 2 first at a farther rocket that dives sooner.
        EntityWarTechBase diving = new EntityWarTechBase(host.overworld, WarTechEntityProfile.STRATEGIC_FLIGHT) {
            { guidanceTarget = true; targetX = 796.5D; targetZ = Z; }
        };
        // Spawned 4 blocks farther out than the first rocket, but moving downward.
        diving.setOwnerIdentity(null, "BRAVO40");
        diving.func_70107_b(884.0D, 90.0D, Z - 3.5D);
        diving.field_70181_x = -1.0D;
        spawn(diving);
        // The Osa's sweep holds the rocket, and its incoming alert is raised, before the edit is sent.
        host.tick(20);
        // A new key list with the vehicle alone, reserve 0 and priority 2.
        keys = new NBTTagList();
        keys.func_74742_a(new NBTTagString(PlanningAssetRegistry.key(osa)));
        request.func_74782_a("FleetKeys", keys);
        fleet.func_74768_a("Reserve", 0);
        fleet.func_74768_a("Priority", 2);
        request.func_74782_a("Fleet", fleet);
        assertEquals("", command(player, "cc_fleet", request).func_74779_i("Error"));
        // Ticks one at a time, at most 120, until a missile leaves; exactly one must have gone.
        for (int tick = 0; tick < 120 && osa.loadedCount() == 2; tick++) host.tick(1);
        assertEquals(1, osa.loadedCount());
        // The first shot in the ECHO40 defence log must target the diving rocket's UUID.
        NBTTagCompound shot = PlanningWorldData.get(host.overworld).defense.get("team:ECHO40").shots.values().iterator().next();
        assertEquals(diving.func_110124_au(), shot.func_186857_a("Target"));
    }

    @Test
    void supportTaskCompletesWhenTheGoalIsReachedAndAlertsAreAcknowledged() {
        EntityPlayerMP player = open("Planner41", "", 900);
        EntityWarTechGroundVehicle truck = truck(player, 900);
        host.tick(20);
        send(player, "fetch", new NBTTagCompound());
        NBTTagCompound request = new NBTTagCompound();
        request.func_74778_a("Asset", PlanningAssetRegistry.key(truck));
        // A power task of 5000 for the truck; it starts not done.
        request.func_74778_a("Kind", "power");
        request.func_74772_a("Quantity", 5000L);
        NBTTagCompound snapshot = command(player, "cc_task", request);
        assertEquals("", snapshot.func_74779_i("Error"));
        NBTTagCompound task = snapshot.func_74775_l("Command").func_150295_c("Tasks", 10).func_150305_b(0);
        assertFalse(task.func_74767_n("Done"));

        // 6000 is at least the 5000 asked for, so after 40 ticks the task must read done, with
        // completion fulfilled.
        truck.setLegacyPower(6000);
        host.tick(40);
        snapshot = command(player, "fetch", new NBTTagCompound());
        task = snapshot.func_74775_l("Command").func_150295_c("Tasks", 10).func_150305_b(0);
        assertTrue(task.func_74767_n("Done"));
        assertEquals("fulfilled", task.func_74779_i("Completion"));

        // Losing the truck raises an alert, which the commander acknowledges.
        host.overworld.func_72900_e(truck);
        // 40 ticks for the loss of the truck to raise an alert.
        host.tick(40);
        snapshot = command(player, "fetch", new NBTTagCompound());
        NBTTagList alerts = snapshot.func_74775_l("Command").func_150295_c("Alerts", 10);
        assertTrue(alerts.func_74745_c() > 0);
        assertTrue(snapshot.func_74775_l("Command").func_74775_l("Summary").func_74762_e("Alerts") > 0);
        request = new NBTTagCompound();
        // The first alert's key is sent back as AlertKey, and that row must come back
        // acknowledged.
        request.func_74778_a("AlertKey", alerts.func_150305_b(0).func_74779_i("Key"));
        snapshot = command(player, "cc_ack", request);
        assertEquals("", snapshot.func_74779_i("Error"));
        assertTrue(row(snapshot.func_74775_l("Command").func_150295_c("Alerts", 10), "Key", request.func_74779_i("AlertKey")).func_74767_n("Acknowledged"));
    }

    @Test
    void staleRevisionAndSecondStartAreRefused() {
        EntityPlayerMP player = open("Planner90", "", 1000);
        EntityWarTechGroundVehicle truck = truck(player, 1000);
        AttackOperation draft = prepare(PlanningAssetRegistry.key(truck), 400);
        // The first save stores revision 1, so a second save that still sends 0 is refused with
        // revision.
        save(player, draft, 0);
        assertEquals("revision", save(player, draft, 0).func_74779_i("Error"));
        assertEquals("", operation(player, "start", draft).func_74779_i("Error"));
        // A running operation can be neither started again nor deleted: both get not_ready.
        assertEquals("not_ready", operation(player, "start", draft).func_74779_i("Error"));
        assertEquals("not_ready", operation(player, "delete", draft).func_74779_i("Error"));
    }

    @Test
    void stepBeyondTheAssetsRangeFailsValidation() {
        EntityPlayerMP player = open("Planner91", "", 1100);
        EntityTubeArtillery gun = gun(player, 1100);
        AttackOperation draft = prepare(PlanningAssetRegistry.key(gun), 40);
        draft.steps.get(0).action = AttackOperation.Action.LAUNCH;
        // The gun stands at x 1104.5 and the target at 1100 + range + 100, so range + 95.5 away,
        // beyond its reach.
        draft.steps.get(0).x = 1100 + TubeArtilleryProfile.D30.range + 100;
        save(player, draft, 0);
        assertEquals("range", operation(player, "validate", draft).func_74779_i("Error"));
        // The stored reason numbers the steps from 1, so the first step appears as step:1.
        assertEquals("step:1:range", PlanningWorldData.get(host.overworld).operations.get(draft.id).reason);
    }

    @Test
    void wizardBuildsPrepareAndLaunchesFromTheGunsStores() {
        EntityPlayerMP player = open("Planner35", "", 1200);
        EntityTubeArtillery gun = gun(player, 1200);
        host.tick(20);
        NBTTagCompound request = new NBTTagCompound();
        // Tab 1 is set on this fetch, and the gun's asset row is read from its reply.
        request.func_74768_a("Tab", 1);
        NBTTagCompound asset = row(send(player, "fetch", request).func_150295_c("Assets", 10), "Key", PlanningAssetRegistry.key(gun));
        AttackOperation draft = new AttackOperation();
        draft.title = "Wizard";
        List<NBTTagCompound> weapons = AttackPlanBuilder.weapons(asset, draft);
        assertEquals(1, weapons.size());
        // One weapon entry, with the gun's 2 rounds available.
        assertEquals(2, weapons.get(0).func_74762_e("Available"));
        // For 2 rounds the builder returns 3 steps: a PREPARE first and a LAUNCH last, the last
        // one chained after the middle one.
        draft.steps.addAll(AttackPlanBuilder.build(draft, asset, weapons.get(0).func_74779_i("WeaponKey"), 2, 1500, 64, Z, 40L, 60, false));
        assertEquals(3, draft.steps.size());
        assertEquals(AttackOperation.Action.PREPARE, draft.steps.get(0).action);
        assertEquals(AttackOperation.Action.LAUNCH, draft.steps.get(2).action);
        assertEquals(draft.steps.get(1).id, draft.steps.get(2).after);
        assertEquals("", save(player, draft, 0).func_74779_i("Error"));
        assertEquals("", operation(player, "validate", draft).func_74779_i("Error"));
        // The two rounds are now planned: the wizard offers no more.
        assertTrue(AttackPlanBuilder.weapons(asset, draft).isEmpty());
    }

    @Test
    void diagnosticsGiveEachBatteryItsFirstBlockingReasonAndCoverageMapsItsSky() {
        EntityPlayerMP player = open("Planner42", "ALPHA42", 1300);
        // A battery at x 1304.5 with power but no stores, not deployed.
        EntityWarTechGroundVehicle battery = new EntityWarTechGroundVehicle(host.overworld, WarTechEntityProfile.MOBILE_AIR_DEFENSE);
        battery.func_70107_b(1304.5D, 64.0D, Z + 4.5D);
        battery.setOwnerIdentity(player.func_110124_au(), "ALPHA42");
        battery.setLegacyPower(100_000);
        spawn(battery);
        EntityWarTechBase rocket = new EntityWarTechBase(host.overworld, WarTechEntityProfile.STRATEGIC_FLIGHT) {
            { guidanceTarget = true; }
        };
        // A hostile guided rocket at (1500, 200, Z).
        rocket.setOwnerIdentity(null, "BRAVO42");
        rocket.func_70107_b(1500.0D, 200.0D, Z);
        spawn(rocket);
        host.tick(20);
        // A radar of the team sweeps the sky and holds the rocket as a contact.
        MissileTrackingService.updateRadarSweep(host.overworld, 94_200, 1300.5D, 66.0D, Z + 0.5D, 850, 650, 24, "ALPHA42", 1);
        NBTTagCompound request = new NBTTagCompound();
        request.func_74757_a("Workspace", true);
        request.func_74768_a("WorkspaceTab", 1);
        // Diagnostics are asked for the rocket, and coverage for the battery over a map centred on
        // the terminal's middle with radius 128.
        request.func_74768_a("DiagnosticTarget", rocket.func_145782_y());
        request.func_74757_a("Coverage", true);
        request.func_74778_a("CoverageAsset", PlanningAssetRegistry.key(battery));
        request.func_74780_a("X", 1300.5D);
        request.func_74780_a("Z", Z + 0.5D);
        request.func_74768_a("Radius", 128);
        NBTTagCompound command = send(player, "fetch", request).func_74775_l("Command");
        assertEquals(1, command.func_74762_e("DiagnosticTotal"));
        NBTTagCompound row = command.func_150295_c("Diagnostics", 10).func_150305_b(0);
        assertEquals(PlanningAssetRegistry.key(battery), row.func_74779_i("Key"));
        assertEquals("not_ready", row.func_74779_i("Diagnostic"));
        int[] mask = command.func_74775_l("Coverage").func_74759_k("Mask");
        // A grid 16 wide and 9 high: index 4 × 16 + 8 = 72 is row 4, column 8, the middle, and
        // index 0 is the top-left corner.
        assertEquals(16 * 9, mask.length);
        // The middle of the map lies within the battery's reach, the corners outside it.
        assertEquals(1, mask[4 * 16 + 8]);
        assertEquals(3, mask[0]);

        // Once deployed, after a fresh sweep, the first blocking reason moves on to empty; the
        // battery was given no stores.
        battery.setDeployed(true);
        host.tick(20);
        MissileTrackingService.updateRadarSweep(host.overworld, 94_200, 1300.5D, 66.0D, Z + 0.5D, 850, 650, 24, "ALPHA42", 1);
        row = send(player, "fetch", request).func_74775_l("Command").func_150295_c("Diagnostics", 10).func_150305_b(0);
        assertEquals("empty", row.func_74779_i("Diagnostic"));
    }

    @Test
    void unreportedLaunchPausesAsUncertainAndResumesOnlyOnceResolved() {
        EntityPlayerMP player = open("Planner92", "", 1400);
        EntityTubeArtillery gun = gun(player, 1400);
        // The gun is deployed and given 120 ticks before the plan is saved.
        gun.setDeployed(true);
        host.tick(120);
        AttackOperation draft = prepare(PlanningAssetRegistry.key(gun), 0);
        AttackOperation.Step launch = draft.steps.get(0);
        // A LAUNCH at x 1900 from slot 0 with a deadline of 2 ticks.
        launch.action = AttackOperation.Action.LAUNCH;
        launch.x = 1900;
        launch.slot = 0;
        launch.deadline = 2;
        save(player, draft, 0);
        operation(player, "start", draft);
        AttackOperation running = PlanningWorldData.get(host.overworld).operations.get(draft.id);
        // With no launch reported in 6 ticks, the step must be UNCERTAIN and the operation paused.
        host.tick(6);
        assertEquals(AttackOperation.Phase.UNCERTAIN, running.steps.get(0).phase);
        assertEquals(AttackOperation.State.PAUSED, running.state);
        // Resume is refused with uncertain while the step stays unresolved.
        assertEquals("uncertain", operation(player, "resume", draft).func_74779_i("Error"));
        // resolve_step names the operation, the step and the current revision.
        NBTTagCompound resolve = new NBTTagCompound();
        resolve.func_186854_a("OperationId", draft.id);
        resolve.func_186854_a("StepId", launch.id);
        resolve.func_74768_a("Revision", running.revision);
        assertEquals("", send(player, "resolve_step", resolve).func_74779_i("Error"));
        // The step is resolved as manual_skip, after which resume succeeds.
        assertEquals("manual_skip", running.steps.get(0).reason);
        assertEquals("", operation(player, "resume", draft).func_74779_i("Error"));
        host.tick(2);
        // Two ticks after the resume, the operation ends PARTIAL.
        assertEquals(AttackOperation.State.PARTIAL, running.state);
    }

    @Test
    void airDefenceShotIsLoggedAsABattleWithItsReplay() {
        EntityPlayerMP player = open("Planner43", "ALPHA43", 1500);
        EntityModernVehicle osa = new EntityModernVehicle(host.overworld, ModernVehicleProfile.OSA);
        osa.func_70107_b(1504.5D, 64.0D, Z + 4.5D);
        osa.setOwnerIdentity(player.func_110124_au(), "ALPHA43");
        osa.setLegacyPower(2_000_000);
        osa.setLegacyFireMode(1);
        osa.setDeployed(true);
        // Every slot of the vehicle gets a missile.
        for (int slot = 0; slot < ModernVehicleProfile.OSA.slots; slot++)
            osa.func_70299_a(slot, new ItemStack(WarTechContent.ITEM_MISSILE_ANTI_AIR_TIER_1));
        spawn(osa);
        // 120 ticks before the rocket appears.
        host.tick(120);
        EntityWarTechBase rocket = new EntityWarTechBase(host.overworld, WarTechEntityProfile.STRATEGIC_FLIGHT) {
            { guidanceTarget = true; }
        };
        rocket.setOwnerIdentity(null, "BRAVO43");
        rocket.func_70107_b(1600.0D, 90.0D, Z + 4.5D);
        // The rocket starts about 95 blocks along x from the vehicle and moves toward −x, toward
        // it.
        rocket.field_70159_w = -1.0D;
        spawn(rocket);
        DefenseBattleLog log = null;
        // Polls up to 200 ticks until the team's log exists and holds a shot.
        for (int tick = 0; tick < 200 && (log == null || log.shots.isEmpty()); tick++) {
            host.tick(1);
            log = PlanningWorldData.get(host.overworld).defense.get("team:ALPHA43");
        }
        assertEquals(1, log.shots.size());
        NBTTagCompound shot = log.shots.values().iterator().next();
        assertEquals(PlanningAssetRegistry.key(osa), shot.func_74779_i("Battery"));
        // When first logged, the shot is still flying.
        assertEquals("flying", shot.func_74779_i("Outcome"));
        host.tick(60);
        NBTTagCompound request = new NBTTagCompound();
        request.func_74757_a("Workspace", true);
        request.func_74768_a("WorkspaceTab", 6);
        NBTTagCompound snapshot = send(player, "fetch", request);
        // The interceptor reported its hit, its trace sampled on the way; the Osa's sweep had raised the incoming alert.
        assertEquals("intercepted", shot.func_74779_i("Outcome"));
        // The compound taken from the log earlier is read again: the test expects the log to
        // update that entry in place, and its trace to hold at least 2 samples.
        assertTrue(shot.func_150295_c("Trace", 10).func_74745_c() >= 2);
        assertEquals("incoming", row(snapshot.func_74775_l("Command").func_150295_c("Alerts", 10), "Key", "target:" + rocket.func_110124_au()).func_74779_i("Kind"));
        // Stats must count 1 launch, and the first battle must hold 1 shot.
        assertEquals(1, snapshot.func_74775_l("Stats").func_74762_e("Launched"));
        NBTTagCompound battle = snapshot.func_74775_l("Command").func_150295_c("Battles", 10).func_150305_b(0);
        assertEquals(1, battle.func_74762_e("Count"));
        // The battle's id in ReplayTarget asks the next fetch for its replay.
        request.func_186854_a("ReplayTarget", battle.func_186857_a("Id"));
        NBTTagCompound replay = send(player, "fetch", request).func_74775_l("Command").func_74775_l("Replay");
        assertEquals(1, replay.func_150295_c("Flights", 10).func_74745_c());
        NBTTagList events = replay.func_150295_c("Events", 10);
        // Event 1 must be the launch and event 2 the interception; event 0 is not checked.
        assertEquals("launched", events.func_150305_b(1).func_74779_i("Outcome"));
        assertEquals("intercepted", events.func_150305_b(2).func_74779_i("Outcome"));

        // A hostile Geran let through with the Osa's fire held: where it strikes, a breakthrough alert.
        osa.setLegacyFireMode(0);
        // A hostile missile of the GERAN_2 profile, sent while the vehicle's fire mode is 0.
        EntityWarTechMissile geran = new EntityWarTechMissile(host.overworld, MissileProfile.GERAN_2);
        geran.setOwnerIdentity(null, "BRAVO43");
        geran.func_70107_b(1600.0D, 90.0D, Z + 20.5D);
        // Its ground target lies 40 blocks back along x, on the same z line.
        geran.configureLegacyGroundLaunch(1560, 64, Z + 20);
        spawn(geran);
        host.tick(80);
        // Within 80 ticks it must have hit and died, leaving a breakthrough alert keyed by its
        // UUID.
        assertTrue(geran.field_70128_L);
        NBTTagList alerts = send(player, "fetch", request).func_74775_l("Command").func_150295_c("Alerts", 10);
        assertEquals("breakthrough", row(alerts, "Key", "target:" + geran.func_110124_au()).func_74779_i("Kind"));
    }
}
