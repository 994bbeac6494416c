/*
 * Exercises the garrison features through one booted host. A single creative player on a stone
 * floor around (X0, Z0) places stations, recruits NPCs with contracts and spawn eggs, and sends
 * terminal requests over the channel as GarrisonMessage compounds. The tests share the world, the
 * player and the barracks built in boot, and JUnit fixes no order between them, so each test works
 * at its own offsets and reads live revisions just before each request. Requests go through send,
 * which waits out the cooldown, stamps the open window id and returns the snapshot the screen
 * received; an empty "Error" means the server accepted the request.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.client.GuiGarrison;
import com.calletec.wartecmod.port.garrison.EntityGarrisonNpc;
import com.calletec.wartecmod.port.garrison.GarrisonContainer;
import com.calletec.wartecmod.port.garrison.GarrisonContent;
import com.calletec.wartecmod.port.garrison.GarrisonData;
import com.calletec.wartecmod.port.garrison.GarrisonMessage;
import com.calletec.wartecmod.port.garrison.GarrisonOrder;
import com.calletec.wartecmod.port.garrison.GarrisonRole;
import com.calletec.wartecmod.port.garrison.GarrisonStationTile;
import com.calletec.wartecmod.port.garrison.MilitaryBaseData;
import com.calletec.wartecmod.port.garrison.CrewRequirement;
import com.calletec.wartecmod.port.garrison.MilitaryOrganization;
import com.calletec.wartecmod.port.garrison.SquadMission;
import com.calletec.wartecmod.port.garrison.WarTechOptions;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.gameplay.TileEntityWarTechMachine;
import com.calletec.wartecmod.port.entity.EntityWarTechGroundVehicle;
import com.calletec.wartecmod.port.entity.WarTechEntityProfile;
import com.calletec.wartecmod.port.network.WarTechNetwork;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningAssetAdapter;
import com.calletec.wartecmod.port.planning.PlanningAssetRegistry;
import com.calletec.wartecmod.port.planning.PlanningWorldData;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreenBook;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.HostLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Garrison jobs B12-B32 through the booted mod: the commander places stations, recruits and orders over the channel. */
class GarrisonTest {
    /** The garrison's ground, away from the other tests' sites. */
    static final int X0 = -3000, Z0 = 3000;
    /**
     * These fields are shared by every test and filled once in boot; tests that move the player
     * put it back near (X0, Z0).
     */
    static HostLauncher host;
    static WorldServer world;
    static EntityPlayerMP player;
    /**
     * The barracks at offset (4, 64, 4) is the station most tests open, and its base holds the
     * units they create.
     */
    static GarrisonStationTile barracks;

    @BeforeAll
    static void boot() throws Exception {
        host = HostLauncher.boot(true);
        // The previous player leaves their screen before this one plays.
        host.minecraft.func_147108_a(null);
        world = host.overworld;
        player = host.join("Garrison");
        // Stands the player at the centre of block (X0, Z0), on top of the floor laid below.
        player.func_70107_b(X0 + 0.5, 64, Z0 + 0.5);
        // Sets the creative flag, the same flag buildGuardPost turns off for a survival build.
        player.field_71075_bZ.field_75098_d = true;
        // Lays stone at y 63 over offsets -48 to 48 in x and z, a 97 by 97 area, so every spot the
        // tests use has ground.
        for (int x = -48; x <= 48; x++) for (int z = -48; z <= 48; z++) world.func_175656_a(at(x, 63, z), Blocks.field_150348_b.func_176223_P());
        // The barracks is placed after the floor, so it stands on stone; b18 checks the base its
        // placement creates.
        barracks = place(GarrisonContent.BARRACKS, at(4, 64, 4));
    }

    /** The player leaves the last screen, as the next test's player expects. */
    @AfterAll
    static void leave() {
        host.minecraft.func_147108_a(null);
    }

    static BlockPos at(int x, int y, int z) {
        // Offsets are relative to (X0, Z0), while y is absolute.
        return new BlockPos(X0 + x, y, Z0 + z);
    }

    static GarrisonStationTile place(Block block, BlockPos pos) {
        // Sets the block, then calls the block's method that takes the placer and the stack, as a
        // hand placement would.
        world.func_175656_a(pos, block.func_176223_P());
        block.func_180633_a(world, pos, block.func_176223_P(), player, new ItemStack(block));
        return (GarrisonStationTile) world.func_175625_s(pos);
    }

    static void hold(ItemStack stack) {
        // Selects hotbar slot 0 and puts the stack there, so the main hand holds it.
        player.field_71071_by.field_70461_c = 0;
        player.field_71071_by.func_70299_a(0, stack);
    }

    /** Recruits with the creative egg of the role on the block below the spot. */
    static EntityGarrisonNpc spawn(GarrisonRole role, BlockPos at) {
        // A role's egg uses the role's ordinal as its metadata.
        return spawn(role.ordinal(), at);
    }

    /** Meta 100 is a lieutenant. */
    static EntityGarrisonNpc spawn(int meta, BlockPos at) {
        hold(new ItemStack(GarrisonContent.SPAWN, 1, meta));
        // Uses the egg on the top face of the block below at, so the NPC is expected to stand at
        // at itself.
        GarrisonContent.SPAWN.func_180614_a(player, world, at.func_177977_b(), EnumHand.MAIN_HAND, EnumFacing.UP, 0, 0, 0);
        EntityGarrisonNpc found = null;
        // Scans the world's loaded entities for an NPC whose block position equals at. It returns
        // null if none matches, and the last match if there are several.
        for (Object e : world.field_72996_f) if (e instanceof EntityGarrisonNpc && ((EntityGarrisonNpc) e).func_180425_c().equals(at)) found = (EntityGarrisonNpc) e;
        return found;
    }

    static GuiGarrison openStation(GarrisonStationTile tile) {
        // Activates the station's block for the player, then ticks twice so the opened screen is
        // in place on the client before it is read.
        tile.func_145838_q().func_180639_a(world, tile.func_174877_v(), world.func_180495_p(tile.func_174877_v()), player, EnumHand.MAIN_HAND, EnumFacing.UP, 0, 0, 0);
        host.tick(2);
        // The cast throws if the current screen is not a GuiGarrison, for example when the player
        // was refused.
        return (GuiGarrison) Minecraft.func_71410_x().field_71462_r;
    }

    /** Sends a garrison request from the client for the open window, waits out the mutation cooldown and returns the screen's snapshot. */
    static NBTTagCompound send(String action, NBTTagCompound q) throws Exception {
        // Waiting eleven ticks first clears the mutation cooldown left by the previous request, so
        // back-to-back sends are not refused.
        host.tick(11);
        q.func_74778_a("Action", action);
        // The server compares this window id with the player's open container, so send must follow
        // openStation.
        q.func_74768_a("Window", player.field_71070_bA.field_75152_c);
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(q));
        // One tick lets the server handle the request and the snapshot reach the screen.
        host.tick(1);
        // The screen keeps its snapshot in a private field that is read by reflection; renaming
        // that field breaks every send.
        Field f = GuiGarrison.class.getDeclaredField("snapshot");
        f.setAccessible(true);
        return (NBTTagCompound) f.get(Minecraft.func_71410_x().field_71462_r);
    }

    @Test
    void b12TabletOpensTheTabletViewAndTheHandbookOpensABook() {
        hold(new ItemStack(GarrisonContent.TABLET));
        GarrisonContent.TABLET.func_77659_a(world, player, EnumHand.MAIN_HAND);
        // The tablet was held in slot 0, so the container records 0 as its tablet slot.
        assertEquals(0, ((GarrisonContainer) player.field_71070_bA).tabletSlot);
        assertTrue(Minecraft.func_71410_x().field_71462_r instanceof GuiGarrison);
        hold(new ItemStack(GarrisonContent.GUIDE));
        // The handbook is used with the client's world and player, and it must open a book screen.
        GarrisonContent.GUIDE.func_77659_a(Minecraft.func_71410_x().field_71441_e, Minecraft.func_71410_x().field_71439_g, EnumHand.MAIN_HAND);
        assertTrue(Minecraft.func_71410_x().field_71462_r instanceof GuiScreenBook);
    }

    @Test
    void b13ContractRecruitsARiflemanNextToABarracksAndIsUsedUp() {
        hold(new ItemStack(GarrisonContent.CONTRACT, 2));
        // Used on the stone at y 63, the contract succeeds, and the rifleman stands one block up
        // at y 64.
        assertEquals(net.minecraft.util.EnumActionResult.SUCCESS, GarrisonContent.CONTRACT.func_180614_a(player, world, at(8, 63, 8), EnumHand.MAIN_HAND, EnumFacing.UP, 0, 0, 0));
        // One of the two contracts is spent.
        assertEquals(1, player.field_71071_by.func_70301_a(0).func_190916_E());
        EntityGarrisonNpc npc = null;
        for (Object e : world.field_72996_f) if (e instanceof EntityGarrisonNpc && ((EntityGarrisonNpc) e).func_180425_c().equals(at(8, 64, 8))) npc = (EntityGarrisonNpc) e;
        assertNotNull(npc);
        assertEquals(GarrisonRole.RIFLEMAN, npc.role());
        // The recruit's home is this barracks, and the roster records the recruit's UUID.
        assertEquals(barracks.func_174877_v(), npc.home);
        assertTrue(GarrisonData.get(world).roster.containsKey(npc.func_110124_au()));
        // Far from any barracks the contract is refused and kept.
        assertEquals("barracks", GarrisonContent.recruit(player, at(40, 64, 40), GarrisonRole.RIFLEMAN, false, player.field_71071_by.func_70301_a(0)));
        assertEquals(1, player.field_71071_by.func_70301_a(0).func_190916_E());
    }

    @Test
    void b13CreativeEggFillsTheRoleKit() {
        EntityGarrisonNpc medic = spawn(GarrisonRole.MEDIC, at(-30, 64, -30));
        // The medic's kit puts 8 medicine in inventory slot 4; b16 relies on this count.
        assertEquals(GarrisonContent.MEDICINE, medic.func_70301_a(4).func_77973_b());
        assertEquals(8, medic.func_70301_a(4).func_190916_E());
    }

    @Test
    void b18PlacingABarracksCreatesABase() {
        // Looking up the barracks' base with creation turned off must find the base that placement
        // made.
        assertNotNull(MilitaryBaseData.get(world).at(barracks, false));
        // Compares translated text, so the check holds whatever language is loaded.
        assertTrue(player.chat.stream().anyMatch(c -> c.func_150260_c().equals(I18n.func_74838_a("garrison.placed"))));
    }

    @Test
    void b20TerminalSnapshotReachesTheScreenAndAForeignPlayerIsRefused() throws Exception {
        // The NPC is spawned before the fetch, so the snapshot's roster can list it.
        EntityGarrisonNpc npc = spawn(GarrisonRole.RIFLEMAN, at(6, 64, 10));
        openStation(barracks);
        NBTTagCompound snap = send("fetch", new NBTTagCompound());
        assertTrue(snap.func_74767_n("MayManage"));
        assertTrue(snap.func_74764_b("MilitaryBase"));
        boolean listed = false;
        // Walks the roster's compounds and marks the NPC as listed when any entry's "Id" UUID
        // equals its own.
        for (int i = 0; i < snap.func_150295_c("Roster", 10).func_74745_c(); i++) listed |= npc.func_110124_au().equals(snap.func_150295_c("Roster", 10).func_150305_b(i).func_186857_a("Id"));
        assertTrue(listed);
        // The stranger has a random UUID and is built but never joined or added to the world; it
        // stands two blocks from the barracks.
        EntityPlayerMP stranger = new EntityPlayerMP(host.server, world, new GameProfile(UUID.randomUUID(), "Stranger"));
        stranger.func_70107_b(X0 + 4.5, 64, Z0 + 6.5);
        // Both the direct check and a real activation must refuse the stranger, so no garrison
        // container opens for it.
        assertFalse(barracks.mayUse(stranger));
        barracks.func_145838_q().func_180639_a(world, barracks.func_174877_v(), world.func_180495_p(barracks.func_174877_v()), stranger, EnumHand.MAIN_HAND, EnumFacing.UP, 0, 0, 0);
        assertFalse(stranger.field_71070_bA instanceof GarrisonContainer);
    }

    @Test
    void b19PassesAreIssuedToOnlinePlayersOnly() throws Exception {
        openStation(barracks);
        // An unissued pass sits in slot 5, and a successful permit writes onto it.
        player.field_71071_by.func_70299_a(5, new ItemStack(GarrisonContent.PASS));
        NBTTagCompound q = new NBTTagCompound();
        q.func_74778_a("Holder", "Nobody");
        // "Nobody" is not an online player, so the server answers with the error "holder".
        assertEquals("holder", send("permit", q).func_74779_i("Error"));
        q.func_74778_a("Holder", "Garrison");
        // "Garrison" is this player's own name, so the pass is issued to the player.
        assertEquals("", send("permit", q).func_74779_i("Error"));
        // The permit UUID is read from the pass's tag. It must be valid for the container's scope,
        // this holder and the current world time.
        UUID permit = player.field_71071_by.func_70301_a(5).func_77978_p().func_186857_a("Permit");
        assertTrue(GarrisonData.get(world).valid(permit, ((GarrisonContainer) player.field_71070_bA).scope, player.func_110124_au(), world.func_82737_E()));
        q = new NBTTagCompound();
        q.func_186854_a("Permit", permit);
        // Revoking by that UUID removes it from the world's pass map.
        assertEquals("", send("revoke", q).func_74779_i("Error"));
        assertFalse(GarrisonData.get(world).passes.containsKey(permit));
    }

    @Test
    void b21EditingOrdersAppliesAndAStaleRevisionIsRefused() throws Exception {
        EntityGarrisonNpc npc = spawn(GarrisonRole.RIFLEMAN, at(2, 64, 12));
        openStation(barracks);
        NBTTagCompound edit = new NBTTagCompound();
        edit.func_74778_a("Role", "RIFLEMAN");
        edit.func_74778_a("Order", "HOLD");
        edit.func_74768_a("Policy", 2);
        edit.func_74768_a("Radius", 12);
        // Positions travel as packed longs from BlockPos.
        edit.func_74772_a("Post", at(3, 64, 14).func_177986_g());
        edit.func_74778_a("Name", "Sentry");
        NBTTagCompound q = new NBTTagCompound();
        q.func_186854_a("Npc", npc.func_110124_au());
        q.func_74782_a("Edit", edit);
        // A revision one below the NPC's is stale and is answered with "revision"; the request
        // then succeeds with the current revision.
        q.func_74768_a("Revision", npc.revision - 1);
        assertEquals("revision", send("edit", q).func_74779_i("Error"));
        q.func_74768_a("Revision", npc.revision);
        assertEquals("", send("edit", q).func_74779_i("Error"));
        // The accepted edit sets the order, the post and the custom name.
        assertEquals(GarrisonOrder.HOLD, npc.order);
        assertEquals(at(3, 64, 14), npc.post);
        assertEquals("Sentry", npc.func_70005_c_());
    }

    /** Creates a unit at the open terminal and assigns the NPCs to it over the channel. */
    static MilitaryOrganization.Unit unit(String name, EntityGarrisonNpc... members) throws Exception {
        NBTTagCompound q = new NBTTagCompound();
        q.func_74778_a("Name", name);
        q.func_74778_a("Echelon", "SQUAD");
        // The client picks the new unit's UUID, and the snapshot echoes it back as CreatedUnit,
        // which is then used to look the unit up.
        q.func_186854_a("CreatedUnit", UUID.randomUUID());
        NBTTagCompound snap = send("military_create", q);
        assertEquals("", snap.func_74779_i("Error"));
        MilitaryOrganization.Unit unit = MilitaryOrganization.get(world).units.get(snap.func_186857_a("CreatedUnit"));
        for (EntityGarrisonNpc npc : members) {
            q = new NBTTagCompound();
            q.func_186854_a("Unit", unit.id);
            // unit.revision is read again for each member, so each assign carries the unit's
            // revision as it stands after the previous request.
            q.func_74768_a("UnitRevision", unit.revision);
            q.func_186854_a("Npc", npc.func_110124_au());
            assertEquals("", send("military_assign", q).func_74779_i("Error"));
        }
        return unit;
    }

    @Test
    void b22b23b26SquadTacticRunsAsAnOperationOfItsUnitAsset() throws Exception {
        // Meta 100 gives a lieutenant, who stands next to a rifleman.
        EntityGarrisonNpc a = spawn(100, at(10, 64, 2)), b = spawn(GarrisonRole.RIFLEMAN, at(12, 64, 2));
        openStation(barracks);
        MilitaryOrganization.Unit unit = unit("Alpha", a, b);
        assertEquals(unit, MilitaryOrganization.get(world).member(a.func_110124_au()));
        // The refresh lists the unit as the asset "u:" plus its id, and each NPC as "e:" plus its
        // UUID.
        PlanningAssetRegistry.refresh(world);
        assertTrue(PlanningWorldData.get(world).assets.containsKey("u:" + unit.id));
        assertTrue(PlanningWorldData.get(world).assets.containsKey("e:" + b.func_110124_au()));
        // Tab 0 of the planning terminal lists the defence assets; the unit is one of them.
        assertTrue(PlanningWorldData.get(world).assets.get("u:" + unit.id).defense);
        NBTTagCompound q = new NBTTagCompound();
        q.func_186854_a("Unit", unit.id);
        q.func_74768_a("UnitRevision", unit.revision);
        q.func_74778_a("Task", "DEFEND");
        q.func_74772_a("Goal", at(20, 64, 2).func_177986_g());
        // Goal is a packed position; the seconds, radius and loss limit are sent as given.
        q.func_74768_a("Seconds", 30);
        q.func_74768_a("Radius", 8);
        q.func_74768_a("LossLimit", 50);
        assertEquals("", send("military_tactic", q).func_74779_i("Error"));
        // The tactic becomes a planning operation stored under the unit's operation id. It is
        // running, and DEFEND is its first step.
        AttackOperation operation = PlanningWorldData.get(world).operations.get(unit.operation);
        assertEquals(AttackOperation.State.RUNNING, operation.state);
        assertEquals(AttackOperation.Action.DEFEND, operation.steps.get(0).action);
        // Sixty ticks let the unit asset accept its step and give the unit a squad mission.
        host.tick(60);
        assertTrue(operation.steps.get(0).accepted >= 0, "the unit asset accepted its step");
        assertNotNull(unit.mission);
        // A later hold step whose spot in the air gives no member a foot slot fails and leaves the running mission in place.
        AttackOperation.Step hold = new AttackOperation.Step();
        hold.asset = "u:" + unit.id;
        hold.action = AttackOperation.Action.HOLD;
        // y 100 is in the air above the floor, where no member finds a foot slot.
        hold.x = X0 + 20; hold.y = 100; hold.z = Z0 + 2;
        operation.steps.add(hold);
        SquadMission mission = unit.mission;
        // Running that step must fail and leave the very same mission object on the unit.
        assertFalse(PlanningAssetAdapter.execute(world, operation, hold));
        assertEquals(mission, unit.mission);
        // The revision is read again before the cancel, since the tactic requests may have moved
        // it. Cancelling must leave the operation CANCELLED.
        q.func_74768_a("UnitRevision", unit.revision);
        assertEquals("", send("military_cancel", q).func_74779_i("Error"));
        assertEquals(AttackOperation.State.CANCELLED, operation.state);
    }

    @Test
    void b32BaseIsRenamedAtTheCurrentRevisionAndItsModulesAreInspected() throws Exception {
        openStation(barracks);
        MilitaryBaseData.Base base = MilitaryBaseData.get(world).at(barracks, false);
        NBTTagCompound q = new NBTTagCompound();
        q.func_74778_a("Name", "North camp");
        // The base follows the same revision rule as NPC edits: a revision one below is refused
        // with "revision", and the current one renames the base.
        q.func_74768_a("BaseRevision", base.revision - 1);
        assertEquals("revision", send("camp_name", q).func_74779_i("Error"));
        q.func_74768_a("BaseRevision", base.revision);
        assertEquals("", send("camp_name", q).func_74779_i("Error"));
        assertEquals("North camp", base.name);
        // Waits 20 ticks per module plus 20 more, for example 80 ticks for three modules; after
        // that no module may still be "checking".
        host.tick(20 * base.modules.size() + 20);
        assertTrue(base.modules.stream().noneMatch(m -> m.status.equals("checking")));
    }

    @Test
    void b14NpcKeepsItsOrdersThroughSaveAndLoad() {
        EntityGarrisonNpc npc = spawn(GarrisonRole.MEDIC, at(-10, 64, 10));
        npc.order = GarrisonOrder.GUARD;
        npc.post = at(-11, 64, 12);
        // The NPC lives 120 ticks with its orders before the save, and it must still be alive.
        host.tick(120);
        assertTrue(npc.func_70089_S());
        NBTTagCompound saved = new NBTTagCompound();
        // Writes the NPC to a compound and reads that into a new entity; the role, order, post,
        // scope and kit must all survive.
        npc.func_70014_b(saved);
        EntityGarrisonNpc loaded = new EntityGarrisonNpc(world);
        loaded.func_70037_a(saved);
        assertEquals(GarrisonRole.MEDIC, loaded.role());
        assertEquals(GarrisonOrder.GUARD, loaded.order);
        assertEquals(at(-11, 64, 12), loaded.post);
        assertEquals(npc.scope(), loaded.scope());
        assertEquals(GarrisonContent.MEDICINE, loaded.func_70301_a(4).func_77973_b());
    }

    @Test
    void b16MedicTreatsAWoundedComrade() {
        EntityGarrisonNpc medic = spawn(GarrisonRole.MEDIC, at(-44, 64, 44)), patient = spawn(GarrisonRole.RIFLEMAN, at(-42, 64, 44));
        medic.order = GarrisonOrder.SERVICE;
        // Halves the patient's health. After 200 ticks the health must be higher and the medic
        // must hold fewer than 8 medicine.
        patient.func_70606_j(patient.func_110138_aP() / 2);
        float before = patient.func_110143_aJ();
        host.tick(200);
        assertTrue(patient.func_110143_aJ() > before);
        assertTrue(medic.func_70301_a(4).func_190916_E() < 8);
    }

    @Test
    void b28SustainmentOrderRunsUntilTheUnitReportsReady() throws Exception {
        EntityGarrisonNpc a = spawn(GarrisonRole.RIFLEMAN, at(14, 64, 14));
        openStation(barracks);
        MilitaryOrganization.Unit unit = unit("Supply", a);
        // A chest at offset (2, 64, -2), near the barracks, becomes base stock through the next
        // request.
        world.func_175656_a(at(2, 64, -2), Blocks.field_150486_ae.func_176223_P());
        assertEquals("", send("base_stock", new NBTTagCompound()).func_74779_i("Error"));
        NBTTagCompound q = new NBTTagCompound();
        q.func_186854_a("Unit", unit.id);
        q.func_74768_a("UnitRevision", unit.revision);
        // The unit is bound to the base for sustainment, then started with its revision read
        // again. The run must stay active until it ends with "ready" within 2400 ticks.
        assertEquals("", send("sustain_base", q).func_74779_i("Error"));
        q.func_74768_a("UnitRevision", unit.revision);
        assertEquals("", send("sustain_start", q).func_74779_i("Error"));
        assertTrue(unit.sustainment.active);
        host.tick(2400);
        assertFalse(unit.sustainment.active);
        assertEquals("ready", unit.sustainment.reason);
    }

    @Test
    void b29AutoRefillStaffsAnEmptySquadWithAnIdleSoldier() throws Exception {
        EntityGarrisonNpc idle = spawn(GarrisonRole.RIFLEMAN, at(0, 64, 8));
        // A graduate rifleman qualifies for the template's first open post.
        idle.career().qualify(GarrisonRole.RIFLEMAN);
        openStation(barracks);
        // The unit starts with no members, and the idle rifleman is never assigned by hand.
        MilitaryOrganization.Unit unit = unit("Reserve");
        NBTTagCompound q = new NBTTagCompound();
        q.func_186854_a("Unit", unit.id);
        q.func_74768_a("UnitRevision", unit.revision);
        // Binds the unit to the base, sets the RIFLE template and turns refill on, each request
        // using the revision read again.
        assertEquals("", send("military_base", q).func_74779_i("Error"));
        q.func_74768_a("UnitRevision", unit.revision);
        q.func_74778_a("Template", "RIFLE");
        assertEquals("", send("staff_template", q).func_74779_i("Error"));
        q.func_74768_a("UnitRevision", unit.revision);
        q.func_74757_a("Enabled", true);
        assertEquals("", send("staff_refill", q).func_74779_i("Error"));
        // After 100 ticks, the refill must have made the idle soldier a member.
        host.tick(100);
        assertEquals(unit, MilitaryOrganization.get(world).member(idle.func_110124_au()));
        // The refill status must have a translation under garrison.academy.state; the failure
        // message shows the status.
        assertTrue(net.minecraft.client.resources.I18n.func_188566_a("garrison.academy.state." + unit.refillStatus), unit.refillStatus);
    }

    /** Previews a guard post at a new barracks far from the other soldiers and builds it. */
    static String buildGuardPost(int x, int z, boolean creative) throws Exception {
        // The player stands 5 blocks off the new barracks in x and z while it is placed and built.
        player.func_70107_b(X0 + x + 5.5, 64, Z0 + z + 5.5);
        GarrisonStationTile station = place(GarrisonContent.BARRACKS, at(x, 64, z));
        openStation(station);
        NBTTagCompound q = new NBTTagCompound();
        q.func_74778_a("Building", "GUARD_POST");
        // The preview answer carries its own Error, a preview id and a packed origin, and build
        // must send the id and origin back.
        NBTTagCompound preview = send("preview_build", q).func_74775_l("BuildingPreview");
        assertEquals("", preview.func_74779_i("Error"));
        q.func_74778_a("Preview", preview.func_74779_i("Preview"));
        q.func_74772_a("Origin", preview.func_74763_f("Origin"));
        // The given creative flag holds only for the build request; creative mode and the player's
        // place are restored right after.
        player.field_71075_bZ.field_75098_d = creative;
        String error = send("build", q).func_74779_i("Error");
        player.field_71075_bZ.field_75098_d = true;
        player.func_70107_b(X0 + 0.5, 64, Z0 + 0.5);
        return error;
    }

    @Test
    void b30b31CreativeBuildPlacesAtOnceAndSurvivalQueuesAJob() throws Exception {
        assertEquals("", buildGuardPost(-40, -40, true));
        // At least one of the two blocks three steps off diagonally from the barracks must no
        // longer be air, so the creative post was placed at once.
        assertFalse(world.func_175623_d(at(-40, 64, -40).func_177982_a(3, 0, 3)) && world.func_175623_d(at(-40, 64, -40).func_177982_a(-3, 0, -3)));
        assertEquals("", buildGuardPost(40, 40, false));
        GarrisonStationTile station = (GarrisonStationTile) world.func_175625_s(at(40, 64, 40));
        MilitaryBaseData.Base base = MilitaryBaseData.get(world).at(station, false);
        // The survival build instead queues a single job that waits with the status "workers".
        assertEquals(1, base.jobs.size());
        assertEquals("workers", base.jobs.get(0).status);
        // A builder with a tool, bound to the base, takes the job.
        player.func_70107_b(X0 + 45.5, 64, Z0 + 45.5);
        EntityGarrisonNpc builder = spawn(GarrisonRole.BUILDER, at(46, 64, 44));
        // The builder gets a tool in slot 1 and is bound by camp_builder at the base's current
        // revision.
        builder.func_70299_a(1, new ItemStack(new net.minecraft.item.ItemTool()));
        openStation(station);
        NBTTagCompound q = new NBTTagCompound();
        q.func_186854_a("Npc", builder.func_110124_au());
        q.func_74768_a("BaseRevision", base.revision);
        assertEquals("", send("camp_builder", q).func_74779_i("Error"));
        // The player moves away before the 100 ticks, after which the job must have left
        // "workers".
        player.func_70107_b(X0 + 0.5, 64, Z0 + 0.5);
        host.tick(100);
        assertFalse(base.jobs.get(0).status.equals("workers"), base.jobs.get(0).status);
        // The job queue and the builder's row show these as text, not as keys.
        for (String key : new String[] {"garrison.camp.type." + base.jobs.get(0).type, "garrison.camp.state." + base.jobs.get(0).status, "garrison.status." + builder.status()})
            assertTrue(net.minecraft.client.resources.I18n.func_188566_a(key), key);
    }

    @Test
    void b15b19BorderGuardOpensTheCheckpointForItsOwnAndEngagesAStranger() {
        GarrisonStationTile checkpoint = place(GarrisonContent.CHECKPOINT, at(30, 64, -30));
        // The guard stands at offset (30, 64, -28), two blocks from the checkpoint, and guards its
        // own spot.
        EntityGarrisonNpc guard = spawn(GarrisonRole.BORDER_GUARD, at(30, 64, -28));
        guard.order = GarrisonOrder.GUARD;
        guard.post = guard.func_180425_c();
        guard.policy = 2;
        guard.sectorYaw = 0;
        // The owner stands within the guard's reach. Twenty ticks later the checkpoint is open and
        // its block answers 15 for UP.
        player.func_70107_b(X0 + 31.5, 64, Z0 - 26.5);
        host.tick(20);
        assertTrue(checkpoint.open);
        assertEquals(15, GarrisonContent.CHECKPOINT.func_180656_a(world.func_180495_p(checkpoint.func_174877_v()), world, checkpoint.func_174877_v(), EnumFacing.UP));
        player.func_70107_b(X0 + 0.5, 64, Z0 + 0.5);
        // A visitor from outside the scope is let through with a valid pass.
        EntityPlayerMP visitor = new EntityPlayerMP(host.server, world, new GameProfile(UUID.randomUUID(), "Visitor"));
        NBTTagCompound permit = new NBTTagCompound();
        // The pass is issued for the guard's scope and the visitor's UUID at the current time, and
        // the stack carries the permit, holder and scope.
        permit.func_186854_a("Permit", GarrisonData.get(world).issue(guard.scope(), visitor.func_110124_au(), world.func_82737_E()));
        permit.func_186854_a("Holder", visitor.func_110124_au());
        permit.func_74778_a("Scope", guard.scope());
        ItemStack pass = new ItemStack(GarrisonContent.PASS);
        pass.func_77982_d(permit);
        visitor.field_71071_by.func_70299_a(0, pass);
        visitor.func_70107_b(X0 + 31.5, 64, Z0 - 26.5);
        // After the visitor is added to the world with the pass, the checkpoint must stay open for
        // 40 ticks.
        world.func_72838_d(visitor);
        host.tick(40);
        assertTrue(checkpoint.open);
        world.func_72900_e(visitor);
        // The stranger has no pass and stands six blocks further along z. After 300 ticks the
        // checkpoint is shut, the stranger has chat and has lost health.
        EntityPlayerMP stranger = new EntityPlayerMP(host.server, world, new GameProfile(UUID.randomUUID(), "Stranger"));
        stranger.func_70107_b(X0 + 30.5, 64, Z0 - 20.5);
        world.func_72838_d(stranger);
        host.tick(300);
        assertFalse(checkpoint.open);
        assertFalse(stranger.chat.isEmpty());
        assertTrue(stranger.func_110143_aJ() < stranger.func_110138_aP());
        world.func_72900_e(stranger);
    }

    @Test
    void b17ACrewedVehicleNeedsItsRoleOnDutyNearby() {
        EntityWarTechGroundVehicle truck = new EntityWarTechGroundVehicle(world, WarTechEntityProfile.COMMAND_TRUCK);
        truck.func_70107_b(X0 - 30.5, 64, Z0 + 30.5);
        truck.setOwnerIdentity(player.func_110124_au(), "");
        world.func_72838_d(truck);
        // The host of the game turns the crew rule on.
        EntityPlayerMP host = new EntityPlayerMP(GarrisonTest.host.server, world, new GameProfile(UUID.randomUUID(), "Player"));
        WarTechOptions options = WarTechOptions.get(world);
        assertEquals(0, options.change(host, options.revision(), true));
        // With the rule on and no crew nearby, the truck refuses this player.
        assertFalse(CrewRequirement.require(truck, player));
        // The player (no team) places a Patriot; its state reaches the client's tile with the block update.
        BlockPos pos = at(-30, 64, 24);
        world.func_175656_a(pos, WarTechContent.PATRIOT_LAUNCHER.func_176223_P());
        WarTechContent.PATRIOT_LAUNCHER.func_180633_a(world, pos, WarTechContent.PATRIOT_LAUNCHER.func_176223_P(), player, new ItemStack(WarTechContent.PATRIOT_LAUNCHER));
        TileEntityWarTechMachine patriot = (TileEntityWarTechMachine) world.func_175625_s(pos);
        patriot.setPower(1000);
        // Copies the block into the client world so the client tile exists; a tick later it holds
        // the server's crew answer.
        GarrisonTest.host.minecraft.field_71441_e.func_175656_a(pos, WarTechContent.PATRIOT_LAUNCHER.func_176223_P());
        TileEntityWarTechMachine seen = (TileEntityWarTechMachine) GarrisonTest.host.minecraft.field_71441_e.func_175625_s(pos);
        GarrisonTest.host.tick(1);
        // The client's banner reads the server's crew answer.
        assertTrue(truck.isCrewBlocked());
        assertFalse(CrewRequirement.available(seen));
        // A signalman near the truck and a rocket trooper near the Patriot, both on SERVICE,
        // satisfy both crew checks. The server sees this at once, and the client after one tick.
        spawn(GarrisonRole.SIGNALMAN, at(-28, 64, 30)).order = GarrisonOrder.SERVICE;
        spawn(GarrisonRole.ROCKET_TROOPER, at(-28, 64, 24)).order = GarrisonOrder.SERVICE;
        assertTrue(CrewRequirement.available(truck));
        GarrisonTest.host.tick(1);
        assertFalse(truck.isCrewBlocked());
        assertTrue(CrewRequirement.available(seen));
        // Turns the crew rule back off, because the options are shared with other tests in this
        // JVM.
        assertEquals(0, options.change(host, options.revision(), false));
    }

    @Test
    void b24PlatoonAdvancesWithItsSquadsAsOneOperation() throws Exception {
        openStation(barracks);
        // Two squads, each of a lieutenant and a rifleman, stand at separate spots.
        MilitaryOrganization.Unit first = unit("First", spawn(100, at(-4, 64, -8)), spawn(GarrisonRole.RIFLEMAN, at(-6, 64, -8)));
        MilitaryOrganization.Unit second = unit("Second", spawn(100, at(-4, 64, -12)), spawn(GarrisonRole.RIFLEMAN, at(-6, 64, -12)));
        NBTTagCompound q = new NBTTagCompound();
        q.func_74778_a("Name", "Platoon");
        q.func_74778_a("Echelon", "PLATOON");
        q.func_186854_a("CreatedUnit", UUID.randomUUID());
        MilitaryOrganization.Unit platoon = MilitaryOrganization.get(world).units.get(send("military_create", q).func_186857_a("CreatedUnit"));
        for (MilitaryOrganization.Unit squad : new MilitaryOrganization.Unit[] {first, second}) {
            q = new NBTTagCompound();
            q.func_186854_a("Unit", squad.id);
            q.func_74768_a("UnitRevision", squad.revision);
            q.func_186854_a("Parent", platoon.id);
            // Each squad becomes a child of the platoon, sending that squad's own revision.
            assertEquals("", send("military_parent", q).func_74779_i("Error"));
        }
        q = new NBTTagCompound();
        q.func_186854_a("Unit", platoon.id);
        q.func_74768_a("UnitRevision", platoon.revision);
        q.func_74778_a("Task", "ADVANCE");
        q.func_74772_a("Goal", at(-10, 64, -30).func_177986_g());
        q.func_74768_a("Seconds", 60);
        q.func_74768_a("Radius", 8);
        q.func_74768_a("LossLimit", 40);
        assertEquals("", send("military_tactic", q).func_74779_i("Error"));
        AttackOperation operation = PlanningWorldData.get(world).operations.get(platoon.operation);
        assertEquals(AttackOperation.State.RUNNING, operation.state);
        // The platoon's advance is one operation whose steps name exactly two distinct assets.
        assertEquals(2, operation.steps.stream().map(st -> st.asset).distinct().count());
        assertTrue(operation.steps.stream().anyMatch(st -> st.action == AttackOperation.Action.ADVANCE));
    }

    @Test
    void b25TabletFieldOrdersSelectASquadAndSendItsTactic() throws Exception {
        openStation(barracks);
        MilitaryOrganization.Unit unit = unit("Field", spawn(100, at(-14, 64, -2)), spawn(GarrisonRole.RIFLEMAN, at(-16, 64, -2)));
        NBTTagCompound q0 = new NBTTagCompound();
        q0.func_186854_a("Unit", unit.id);
        q0.func_74768_a("UnitRevision", unit.revision);
        q0.func_74778_a("CommanderKind", "player");
        q0.func_74778_a("Holder", "Garrison");
        // Makes this player the unit's commander, so the tablet may give it field orders.
        assertEquals("", send("military_commander", q0).func_74779_i("Error"));
        // Closes the terminal, because field requests carry the "Field" flag instead of a window
        // id.
        Minecraft.func_71410_x().func_147108_a(null);
        hold(new ItemStack(GarrisonContent.TABLET));
        NBTTagCompound q = new NBTTagCompound();
        q.func_74757_a("Field", true);
        q.func_74778_a("Action", "select");
        q.func_186854_a("Unit", unit.id);
        host.tick(11);
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(q));
        host.tick(1);
        // The field-order state is a static field on the client, read by reflection after the
        // select.
        Field state = com.calletec.wartecmod.port.client.FieldOrders.class.getDeclaredField("state");
        state.setAccessible(true);
        NBTTagCompound field = (NBTTagCompound) state.get(null);
        assertTrue(field.func_186855_b("Token"));
        q = new NBTTagCompound();
        q.func_74757_a("Field", true);
        q.func_74778_a("Action", "ESCORT");
        q.func_186854_a("Token", field.func_186857_a("Token"));
        // An order must carry the token from the select and a sequence number one past the last
        // one seen. It then reports no error, and the unit's operation starts with ESCORT.
        q.func_74772_a("Sequence", field.func_74763_f("Sequence") + 1);
        q.func_74768_a("UnitRevision", unit.revision);
        host.tick(11);
        WarTechNetwork.CHANNEL.sendToServer(new GarrisonMessage(q));
        host.tick(1);
        assertEquals("", ((NBTTagCompound) state.get(null)).func_74779_i("Error"));
        assertEquals(AttackOperation.Action.ESCORT, PlanningWorldData.get(world).operations.get(unit.operation).steps.get(0).action);
    }

    @Test
    void b27SquadBoardsItsBoundTruckWithItsDriver() throws Exception {
        // The driver is not a unit member; it is tied to the truck only through serviceTarget.
        EntityGarrisonNpc driver = spawn(GarrisonRole.DRIVER, at(-2, 64, -4));
        openStation(barracks);
        MilitaryOrganization.Unit unit = unit("Convoy", spawn(100, at(2, 64, -4)), spawn(GarrisonRole.RIFLEMAN, at(4, 64, -4)));
        EntityWarTechGroundVehicle truck = new EntityWarTechGroundVehicle(world, WarTechEntityProfile.COMMAND_TRUCK);
        truck.func_70107_b(X0 + 0.5, 64, Z0 - 9.5);
        truck.setOwnerIdentity(player.func_110124_au(), "");
        truck.setLegacyPower(1000);
        world.func_72838_d(truck);
        // A qualified driver serving this truck drives it.
        driver.career().qualify(GarrisonRole.DRIVER);
        driver.serviceTarget = truck.func_110124_au();
        driver.order = GarrisonOrder.SERVICE;
        player.field_70177_z = 180;
        player.field_70125_A = 10;
        NBTTagCompound q = new NBTTagCompound();
        q.func_186854_a("Unit", unit.id);
        q.func_74768_a("UnitRevision", unit.revision);
        // Binding takes the unit's current revision; starting takes the revision read again plus
        // the goal.
        assertEquals("", send("military_transport_bind", q).func_74779_i("Error"));
        q.func_74768_a("UnitRevision", unit.revision);
        q.func_74772_a("Goal", at(0, 64, -40).func_177986_g());
        assertEquals("", send("military_transport_start", q).func_74779_i("Error"));
        assertTrue(unit.transport.active);
        host.tick(400);
        // After 400 ticks the driver must be riding the truck; the failure message shows the
        // transport's phase and reason.
        assertEquals(truck, driver.func_184187_bx(), unit.transport.phase + " " + unit.transport.reason);
    }

    @Test
    void buildingsSubTabOpensTheBuildingsPageNotTheBaseList() throws Exception {
        GuiGarrison gui = openStation(barracks);
        Field tab = GuiGarrison.class.getDeclaredField("tab");
        tab.setAccessible(true);
        // Forces tab 4 and lays the screen out at 427 by 240, so that tab's buttons exist.
        tab.setInt(gui, 4);
        gui.func_146280_a(Minecraft.func_71410_x(), 427, 240);
        Field buttons = net.minecraft.client.gui.GuiScreen.class.getDeclaredField("field_146292_n");
        buttons.setAccessible(true);
        // Iterates over a copy because clicking can rebuild the button list.
        for (Object o : new java.util.ArrayList<>((java.util.List<?>) buttons.get(gui))) {
            net.minecraft.client.gui.GuiButton b = (net.minecraft.client.gui.GuiButton) o;
            if (b.field_146127_k == 25) {
                // Clicks one pixel inside the corner of button 25, which must switch the screen to
                // tab 5.
                gui.mouseClick(b.field_146128_h + 1, b.field_146129_i + 1, 0);
                break;
            }
        }
        assertEquals(5, tab.getInt(gui));
    }

    /** The terminal's home pages (tabs 35-38) label every button and hint in plain text, not by translation key. */
    @Test
    void homePagesShowTextForEveryButtonAndHint() throws Exception {
        GuiGarrison gui = openStation(barracks);
        Field tab = GuiGarrison.class.getDeclaredField("tab");
        Field hints = GuiGarrison.class.getDeclaredField("buttonHints");
        Field buttons = net.minecraft.client.gui.GuiScreen.class.getDeclaredField("field_146292_n");
        tab.setAccessible(true);
        hints.setAccessible(true);
        buttons.setAccessible(true);
        // For each of tabs 35 to 38, the screen is laid out again and every hint and button label
        // is collected.
        for (int page = 35; page <= 38; page++) {
            tab.setInt(gui, page);
            gui.func_146280_a(Minecraft.func_71410_x(), 427, 240);
            List<String> shown = new ArrayList<>(((java.util.Map<?, String>) hints.get(gui)).values());
            for (Object b : (List<?>) buttons.get(gui)) shown.add(((net.minecraft.client.gui.GuiButton) b).field_146126_j);
            // A text starting with "garrison." is a translation key shown untranslated.
            for (String text : shown) assertFalse(text.startsWith("garrison."), page + ": " + text);
        }
    }
}
