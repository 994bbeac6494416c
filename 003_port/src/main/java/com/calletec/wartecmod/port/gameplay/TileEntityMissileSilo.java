/*
 * Runs a missile silo that is first built and then launched from. On a MISSILE_SILO block the tile
 * acts as a construction site: build() checks permissions and pays the cost, then buildTick()
 * places the blueprint over many ticks, attaches a hatch, and hands its payload, target and power
 * to the start tile below. On a SILO_START block the tile is the core, with a phase machine driven
 * by the update method: 0 idle, 1 hatch opening and spawning, 2 ejection, then a cooldown. When an
 * interceptor is loaded, defenseTick() picks radar contacts, reserves them through
 * MissileTrackingService, and fires them on its own. Every state change goes through changed(),
 * and the full state is kept in NBT.
 */
package com.calletec.wartecmod.port.gameplay;

import com.hbm.api.energymk2.IBatteryItem;
import com.hbm.blocks.ModBlocks;
import com.hbm.interfaces.IDoor;
import com.calletec.wartecmod.WarTechReforged;
import com.calletec.wartecmod.port.content.SiloLightBlock;
import com.calletec.wartecmod.port.content.StrategicFeature;
import com.calletec.wartecmod.port.content.StrategicMissileItem;
import com.calletec.wartecmod.port.content.WarTechContent;
import com.calletec.wartecmod.port.entity.EntitySiloInterceptor;
import com.calletec.wartecmod.port.entity.EntityStrategicMissile;
import com.calletec.wartecmod.port.entity.StrategicSystemProfile;
import com.calletec.wartecmod.port.gui.ContainerMissileSilo;
import com.calletec.wartecmod.port.integration.DesignatorCompat;
import com.calletec.wartecmod.port.integration.HbmPoweredTileEntity;
import com.calletec.wartecmod.port.integration.MissileChunkLoader;
import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.network.MissileTrackingService;
import com.calletec.wartecmod.port.planning.AttackOperation;
import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;
import com.calletec.wartecmod.port.planning.PlanningCommand;
import com.calletec.wartecmod.port.planning.PlanningControl;
import com.calletec.wartecmod.port.planning.PlanningHooks;
import com.calletec.wartecmod.port.production.ProductionCatalog;
import com.calletec.wartecmod.port.silo.HbmSiloHatch;
import com.calletec.wartecmod.port.silo.SiloDefense;
import com.calletec.wartecmod.port.silo.SiloGeometry;
import com.calletec.wartecmod.port.silo.SiloStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLever;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.ItemStackHelper;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ITickable;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.world.BlockEvent;

/**
 * One class serves every block that carries it, and isSite() and isStarter() tell the roles apart
 * by the block at this position. A tile on any other block only gets a copied state, as the
 * console cell does at the end of a build.
 */
public final class TileEntityMissileSilo extends HbmPoweredTileEntity
        implements IInventory, ITickable {
    /**
     * Three single-item slots. Slot 0 holds the payload that missile() accepts and decides defense
     * mode. Slot 1 holds a designator that importTarget() reads. Slot 2 holds a battery that
     * charge() drains every tick.
     */
    private final NonNullList<ItemStack> items =
            NonNullList.func_191197_a(3, ItemStack.field_190927_a);
    public EnumFacing facing = EnumFacing.SOUTH;
    /**
     * anchor is the reference cell that all blueprint offsets are measured from. hatchPos is the
     * hatch controller. linkedStart is set only on a site and points 26 blocks below anchor, to
     * the start tile. target is the block the next launch aims at.
     */
    public BlockPos anchor, hatchPos, linkedStart, target;
    /**
     * buildIndex is -1 when no build is running; otherwise it is the next blueprint cell to place.
     * phase is 0 idle, 1 opening, 2 ejection. phaseTicks restarts at each phase change. cooldown
     * counts down from 160 after a launch and keeps locked() true meanwhile.
     */
    public int buildIndex = -1, phase, phaseTicks, cooldown;
    /**
     * Counts the cells checked in the second, reversed sweep of buildTick(); the sweep is finished
     * when this reaches the blueprint size.
     */
    private int dryIndex;
    private List<SiloStructure.Cell> blueprint;
    /**
     * The player whose build permissions every placement is checked against. buildTick() looks up
     * the tile owner again if this is null or dead.
     */
    private EntityPlayer builder;
    /**
     * launchId is given to the spawned entity so that later ticks can find it in the world.
     * operationId and stepId bind a launch to the planning command that started it.
     */
    private UUID launchId, operationId, stepId;
    /**
     * A translation key shown in the GUI and sent as an action-bar message by tell().
     */
    public String status = "silo.state.empty";
    private boolean targetSet;
    public long revision;
    /**
     * Raised by every new target, so the guard built in importTarget() can tell that the target
     * changed while a designator read was pending.
     */
    private long targetRevision;
    public boolean builtStructure, targetLoading;
    /**
     * defenseRole stays set after an interceptor leaves slot 0 by launch, and is reset only when a
     * different missile is inserted.
     */
    private boolean launchReady, defenseEnabled, defenseRole;

    public boolean isDefenseEnabled() {
        return defenseEnabled;
    }

    public boolean isDefenseMissile() {
        return items.get(0).func_77973_b() == WarTechContent.SILO_INTERCEPTOR;
    }

    public boolean isDefenseMode() {
        // Stays true after the interceptor has been fired and slot 0 is empty, because defenseRole
        // is still set; the update then reports silo.abm.empty instead of going back to strike
        // mode.
        return defenseRole || isDefenseMissile() || defenseTarget != null;
    }

    /**
     * Folds the 128-bit instance UUID into one long by XOR of its halves. This value is the owner
     * key for target reservations and is handed to each interceptor.
     */
    public long defenseKey() {
        return instance().getMostSignificantBits() ^ instance()
                .getLeastSignificantBits();
    }

    /**
     * Refused for players who fail mayUse(), while locked(), or when no defense role, missile or
     * target exists. On success defenseRole is forced on, so the mode holds even with an empty
     * slot, and the status shows radar wait or off.
     */
    public boolean setDefenseEnabled(EntityPlayer player, boolean enabled) {
        if (!mayUse(player) || locked() || !isDefenseMode()) return false;
        defenseRole = true;
        defenseEnabled = enabled;
        status = enabled ? "silo.abm.wait_radar" : "silo.abm.off";
        changed();
        return true;
    }

    public boolean isLaunchReady() {
        return launchReady;
    }

    /**
     * Slot 0 is frozen during launch phases, cooldown and construction lock, and also while armed,
     * so an armed silo cannot have its missile swapped.
     */
    public boolean payloadLocked() {
        return locked() || launchReady;
    }

    /**
     * Set on an old core while a renovation rebuilds around it. The update clears it once the
     * rebuilding site has finished.
     */
    public boolean constructionLocked;
    /**
     * A free build that build() spends before asking for a kit. On load it is clamped to 0 or 1.
     */
    public int buildCredits;
    private BlockPos rebuildController;
    /**
     * An NBT snapshot of the old core, taken by renovate(). buildTick() loads it into the new
     * start tile, and while it is non-null the site's slots accept nothing.
     */
    private NBTTagCompound storedCore;
    /**
     * Re-checked every tick while targetLoading is set. A false result, or passing targetDeadline,
     * cancels the load.
     */
    private BooleanSupplier pendingTargetValid;
    private long targetDeadline;
    private UUID defenseTarget;
    /**
     * The entity id of the current contact, used for reservations; -1 means none is held. Ids do
     * not survive a reload, so loading resets it.
     */
    private int defenseTargetId = -1;
    /**
     * The last mode written to the silo lights; -1 forces the first write after load.
     */
    private int lightMode = -1;

    public long getTargetRevision() {
        return targetRevision;
    }

    public boolean isSite() {
        return field_145850_b != null
                && field_145850_b.func_180495_p(field_174879_c).func_177230_c()
                == WarTechContent.MISSILE_SILO;
    }

    public boolean isStarter() {
        return field_145850_b != null && field_145850_b.func_180495_p(
                field_174879_c).func_177230_c() == WarTechContent.SILO_START;
    }

    /**
     * A non-site tile is its own core. A site returns null until linkedStart is set and loaded,
     * and also when the tile there is not a silo tile or sits in a different planning scope.
     */
    public TileEntityMissileSilo core() {
        if (!isSite()) return this;
        if (linkedStart == null || !field_145850_b.func_175667_e(linkedStart))
            return null;
        TileEntity tile = field_145850_b.func_175625_s(linkedStart);
        return tile instanceof TileEntityMissileSilo && PlanningAccessPolicy.same(
                PlanningAccessPolicy.scope(this),
                PlanningAccessPolicy.scope(tile)) ? (TileEntityMissileSilo) tile
                : null;
    }

    public void claim(EntityPlayer player) {
        PlanningAccessPolicy.claim(this, player);
        // The team is assigned only while empty, so a later claim by another player keeps the
        // first team.
        if (getOwnerTeam().isEmpty()) {
            setOwnerTeam(NetworkTeamHelper.getPlayerTeam(player));
        }
    }

    /**
     * Spectators, dead players, players in another world and players from another planning scope
     * are all refused. Every GUI and command action passes through this check.
     */
    public boolean mayUse(EntityPlayer player) {
        return player != null && !player.func_175149_v()
                && !player.field_70128_L && field_145850_b == player.field_70170_p
                && PlanningAccessPolicy.same(PlanningAccessPolicy.scope(player),
                PlanningAccessPolicy.scope(this));
    }

    public UUID instance() {
        return PlanningAccessPolicy.instance(this);
    }

    public UUID getLaunchId() {
        return launchId;
    }

    /**
     * Any interceptor role maps to ORESHNIK. With no valid missile, TOPOL_M is returned as the
     * default, so range checks always have a profile. Otherwise the missile item supplies its own
     * system.
     */
    public StrategicSystemProfile system() {
        if (isDefenseMissile() || defenseTarget != null)
            return StrategicSystemProfile.ORESHNIK;
        if (!missile(items.get(0))) return StrategicSystemProfile.TOPOL_M;
        return ((StrategicMissileItem) items.get(0).func_77973_b()).getSystem(
                items.get(0));
    }

    /**
     * Snapshot for the command network. Delay counts down during opening: at phaseTicks 50 it is
     * max(35, 90) = 90, at phaseTicks 120 it is 35, and outside phase 1 it is 140. Stage maps
     * phase 2 to exit, 1 to opening, and anything else to guard.
     */
    public NBTTagCompound commandDefenseTelemetry() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74772_a("Key", defenseKey());
        tag.func_74768_a("Cooldown", cooldown);
        tag.func_74768_a("Pending", defenseTargetId);
        tag.func_74768_a("Delay",
                phase == 1 ? Math.max(35, 140 - phaseTicks) : 140);
        tag.func_74757_a("Enabled", defenseEnabled);
        tag.func_74757_a("Deployed", true);
        tag.func_74778_a("Stage",
                phase == 2 ? "exit" : phase == 1 ? "opening" : "guard");
        tag.func_74778_a("NativeReason", status);
        return tag;
    }

    /**
     * Accepts interceptors, and strategic missiles only with damage value 0 or 2. Other values,
     * and empty stacks, are rejected for slot 0.
     */
    public static boolean missile(ItemStack stack) {
        return !stack.func_190926_b() && (stack.func_77973_b() == WarTechContent.SILO_INTERCEPTOR || stack.func_77973_b() == WarTechContent.STRATEGIC_MISSILE && (stack.func_77960_j() == 0 || stack.func_77960_j() == 2));
    }

    /**
     * Blocks targeting, arming and defense toggles during a renovation lock, during any active
     * phase, and until cooldown reaches 0.
     */
    public boolean locked() {
        return constructionLocked || phase != 0 || cooldown > 0;
    }

    public boolean hasTarget() {
        return targetSet && target != null;
    }

    @Override
    public long getMaxPower() {
        return 1_200_000L;
    }

    public void changed() {
        revision++;
        notifyStateChanged();
    }

    public void tell(EntityPlayer player, String message) {
        if (player != null) player.func_146105_b(new TextComponentTranslation(
                message), true);
    }

    /**
     * With no stored anchor, the anchor is taken as six cells along -z of the facing-relative
     * frame from this position, so checkSite() can run before a build.
     */
    public BlockPos siteAnchor() {
        return anchor != null ? anchor : SiloGeometry.at(field_174879_c, facing,
                0, 0, -6);
    }

    public String checkSite() {
        return SiloStructure.check(field_145850_b, siteAnchor(), facing);
    }

    /**
     * Three vetoes in order: the player's edit permission, a break event when the cell is not air,
     * and a place event. Any one of them refuses the cell; air cells skip the break event.
     */
    private boolean canConstruct(EntityPlayer player, BlockPos pos) {
        if (!player.func_175151_a(pos, EnumFacing.UP, player.func_184614_ca()))
            return false;
        if (!field_145850_b.func_175623_d(pos) && MinecraftForge.EVENT_BUS.post(
                new BlockEvent.BreakEvent(field_145850_b, pos,
                        field_145850_b.func_180495_p(pos), player))) return false;
        return !ForgeEventFactory.onPlayerBlockPlace(player,
                BlockSnapshot.getBlockSnapshot(field_145850_b, pos),
                EnumFacing.UP, EnumHand.MAIN_HAND).isCanceled();
    }

    /**
     * All validation and every blueprint cell's permission check run before anything is charged,
     * so a refused build consumes no credit or kit. The site refuses when already linked or
     * already building.
     */
    public boolean build(EntityPlayer player) {
        if (!isSite() || linkedStart != null || buildIndex >= 0 || !mayUse(
                player)) return false;
        String error = checkSite();
        if (!error.isEmpty()) {
            status = error;
            changed();
            return false;
        }
        if (!canConstruct(player, field_174879_c)) {
            status = "silo.error.protected";
            changed();
            return false;
        }
        anchor = siteAnchor();
        blueprint = SiloStructure.cells(facing);
        for (int i = 0; i < blueprint.size(); i++) {
            SiloStructure.Cell cell = blueprint.get(i);
            BlockPos pos = SiloGeometry.at(anchor, facing, cell.x, cell.y,
                    cell.z);
            if (!pos.equals(field_174879_c) && !canConstruct(player, pos)) {
                status = "silo.error.protected";
                changed();
                return false;
            }
        }
        // When a renovation finds the old structure still intact, the rebuild is free.
        boolean reuse = storedCore != null && reusableStructure();
        // Players in creative mode and reused structures skip the cost. Otherwise a stored credit
        // is used first, then one kit from the inventory.
        if (!player.field_71075_bZ.field_75098_d && !reuse) {
            if (buildCredits > 0) buildCredits--;
            else if (!consumeConstructionKit(player)) {
                status = storedCore == null ? "silo.error.materials"
                        : "silo.error.renovation_materials";
                tell(player, status);
                changed();
                return false;
            }
        }
        // From here buildTick() takes over each tick, starting at cell 0 with the reversed sweep
        // reset.
        builder = player;
        buildIndex = 0;
        dryIndex = 0;
        status = "silo.state.building";
        changed();
        return true;
    }

    /**
     * Reuse needs a hatch at the expected controller, the same vanilla block at (-1, floor + 2, 7)
     * on every entry of SiloGeometry.FLOORS, and every non-air blueprint cell loaded and holding
     * the wanted block. Any miss returns false.
     */
    private boolean reusableStructure() {
        if (anchor == null || HbmSiloHatch.get(field_145850_b,
                HbmSiloHatch.controller(anchor,
                        HbmSiloHatch.prefabFacing(facing))) == null)
            return false;
        for (int floor : SiloGeometry.FLOORS) {
            if (field_145850_b.func_180495_p(SiloGeometry.at(anchor, facing, -1,
                    floor + 2, 7)).func_177230_c() != Blocks.field_150444_as)
                return false;
        }
        for (SiloStructure.Cell cell : blueprint) {
            Block wanted = cell.state.func_177230_c();
            if (wanted == Blocks.field_150350_a) continue;
            BlockPos at = SiloGeometry.at(anchor, facing, cell.x, cell.y,
                    cell.z);
            if (!field_145850_b.func_175667_e(at)
                    || field_145850_b.func_180495_p(at).func_177230_c() != wanted)
                return false;
        }
        return true;
    }

    /**
     * Takes one item from the first inventory slot that holds the kit item the catalog names, and
     * marks the inventory dirty so the change is saved and synced.
     */
    private boolean consumeConstructionKit(EntityPlayer player) {
        Item kit = ProductionCatalog.stack("plan:silo_build_kit", 1)
                .func_77973_b();
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b() && stack.func_77973_b() == kit) {
                stack.func_190918_g(1);
                player.field_71071_by.func_70296_d();
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds a structure around an existing core. The site must already link to a different core
     * that is not locked, armed or loading a target.
     */
    public boolean renovate(EntityPlayer player) {
        TileEntityMissileSilo old = core();
        if (!isSite() || old == null || old == this || !mayUse(player)
                || old.payloadLocked() || old.targetLoading) return false;
        BlockPos previous = linkedStart;
        // The snapshot is taken before linkedStart is cleared, because build() refuses a site that
        // is already linked. On failure both fields are put back.
        storedCore = old.func_189515_b(new NBTTagCompound());
        linkedStart = null;
        if (!build(player)) {
            linkedStart = previous;
            storedCore = null;
            changed();
            return false;
        }
        // The old core's inventory and actions stay frozen, and its update keeps waiting while the
        // site at rebuildController still has buildIndex >= 0.
        old.constructionLocked = true;
        old.rebuildController = field_174879_c;
        old.changed();
        // Reopens GUI 88 at this site so the player sees the build progress.
        if (player instanceof EntityPlayerMP && ((EntityPlayerMP) player).field_71135_a
                != null) {
            ((EntityPlayerMP) player).func_71053_j();
            player.openGui(WarTechReforged.instance, 88, field_145850_b,
                    field_174879_c.func_177958_n(), field_174879_c.func_177956_o(),
                    field_174879_c.func_177952_p());
        }
        return true;
    }

    /**
     * Each call continues the build: first placing cells in order, then a reversed repair sweep,
     * then levers, the hatch and the state hand-off. Any blocking condition returns and retries on
     * the next tick.
     */
    private void buildTick() {
        if (blueprint == null) blueprint = SiloStructure.cells(facing);
        // An index past the blueprint cannot be continued, so the build stalls with a structure
        // error.
        if (buildIndex > blueprint.size()) {
            status = "silo.error.structure";
            return;
        }
        if (builder == null || builder.field_70128_L) builder = field_145850_b.func_73046_m()
                .func_184103_al()
                .func_177451_a(PlanningAccessPolicy.tileOwner(this));
        // Without a valid builder the site waits rather than building without a permission check.
        if (builder == null || !mayUse(builder)) {
            status = "silo.state.wait_builder";
            return;
        }
        // The work is capped at 128 cells and about 3 ms per tick. A 1000-cell blueprint therefore
        // takes at least 8 ticks to place.
        long start = System.nanoTime();
        for (int budget = 0;
             buildIndex < blueprint.size() && budget++ < 128
                     && System.nanoTime()
                     - start < 3000000L; ) {
            SiloStructure.Cell cell = blueprint.get(buildIndex);
            BlockPos pos = SiloGeometry.at(anchor, facing, cell.x, cell.y,
                    cell.z);
            // The site's own cell is skipped so the tile running the build is not replaced while
            // it works.
            if (!pos.equals(field_174879_c)) {
                // An unloaded cell returns without advancing, so the same cell is tried again on
                // the next tick.
                if (!field_145850_b.func_175667_e(pos)) {
                    status = "silo.error.unloaded";
                    return;
                }
                if (!canConstruct(builder, pos)) {
                    status = "silo.error.protected";
                    changed();
                    return;
                }
                // Lever cells are written as air in both passes and placed only after the sweep,
                // so every lever goes in once the rest of the structure stands.
                SiloStructure.replace(field_145850_b, pos,
                        cell.state.func_177230_c() instanceof BlockLever ? Blocks.field_150350_a.func_176223_P()
                                : cell.state);
            }
            buildIndex++;
            func_70296_d();
        }
        if (buildIndex >= blueprint.size()) {
            // Second pass, last cell first: re-place every cell that no longer matches the blueprint.
            if (dryIndex < blueprint.size()) {
                // The status is announced only once, so the sweep does not raise revision every
                // tick.
                if (!status.equals("silo.state.sealing")) {
                    status = "silo.state.sealing";
                    changed();
                }
                long sweepStart = System.nanoTime();
                for (int sweepBudget = 0; dryIndex < blueprint.size()
                        && sweepBudget++ < 128
                        && System.nanoTime()
                        - sweepStart < 3000000L; ) {
                    // Walks the blueprint from the end. With 500 cells, dryIndex 0 reads cell 499
                    // and dryIndex 499 reads cell 0.
                    SiloStructure.Cell cell = blueprint.get(blueprint.size() - 1
                            - dryIndex);
                    BlockPos pos = SiloGeometry.at(anchor, facing, cell.x, cell.y,
                            cell.z);
                    IBlockState wanted =
                            cell.state.func_177230_c() instanceof BlockLever ? Blocks.field_150350_a.func_176223_P()
                                    : cell.state;
                    // The check compares state ids, which include metadata, so a cell with the
                    // right block but the wrong variant is also placed again.
                    if (!pos.equals(field_174879_c) && Block.func_176210_f(
                            field_145850_b.func_180495_p(pos)) != Block.func_176210_f(
                            wanted)) {
                        if (!field_145850_b.func_175667_e(pos) || !canConstruct(
                                builder, pos)) {
                            status = "silo.error.protected";
                            changed();
                            return;
                        }
                        SiloStructure.replace(field_145850_b, pos, wanted);
                    }
                    dryIndex++;
                    func_70296_d();
                }
                // The rest of the finishing work waits until the whole sweep is done.
                if (dryIndex < blueprint.size()) return;
            }
            for (SiloStructure.Cell cell : blueprint) {
                if (!(cell.state.func_177230_c() instanceof BlockLever)) continue;
                BlockPos pos = SiloGeometry.at(anchor, facing, cell.x, cell.y,
                        cell.z);
                if (field_145850_b.func_175667_e(pos) && canConstruct(builder,
                        pos)) SiloStructure.replace(field_145850_b, pos,
                        cell.state);
                else {
                    status = "silo.error.protected";
                    changed();
                    return;
                }
            }
            // A failed hatch placement is retried on every tick, but the status change is
            // announced only once.
            if (!HbmSiloHatch.place(field_145850_b, anchor,
                    HbmSiloHatch.prefabFacing(facing), builder)) {
                if (!status.equals("silo.error.hatch")) {
                    status = "silo.error.hatch";
                    changed();
                }
                return;
            }
            // The start tile must already exist 26 blocks below anchor as part of the placed
            // structure; otherwise the build ends with a structure error.
            linkedStart = anchor.func_177979_c(26);
            TileEntity tile = field_145850_b.func_175625_s(linkedStart);
            if (!(tile instanceof TileEntityMissileSilo)) {
                status = "silo.error.structure";
                changed();
                return;
            }
            TileEntityMissileSilo core = (TileEntityMissileSilo) tile;
            boolean restoring = storedCore != null;
            // The snapshot is loaded before the claim and the geometry fields are set, so the old
            // payload, target and power come back while facing, anchor and hatch take the new
            // structure's values.
            if (restoring) core.func_145839_a(storedCore);
            core.claim(builder);
            core.facing = facing;
            core.anchor = anchor;
            core.builtStructure = true;
            core.hatchPos = HbmSiloHatch.controller(anchor,
                    HbmSiloHatch.prefabFacing(facing));
            core.changed();
            // The console cell in the blueprint must hold a silo tile; it receives the site's
            // state below.
            BlockPos destination = SiloGeometry.at(anchor, facing, 0,
                    -4, 6);
            TileEntity console = field_145850_b.func_175625_s(destination);
            if (!(console instanceof TileEntityMissileSilo)) {
                status = "silo.error.structure";
                changed();
                return;
            }
            // The build fields are cleared before this tile's NBT is copied, so the console does
            // not inherit an active build.
            SiloStructure.labels(field_145850_b, anchor, facing);
            buildIndex = -1;
            blueprint = null;
            storedCore = null;
            builtStructure = true;
            status = "silo.state.built";
            changed();
            // The saved NBT gets the console's coordinates, so the console loads the site's whole
            // state as if it had been saved at its own position.
            NBTTagCompound saved = func_189515_b(new NBTTagCompound());
            saved.func_74768_a("x", destination.func_177958_n());
            saved.func_74768_a("y", destination.func_177956_o());
            saved.func_74768_a("z", destination.func_177952_p());
            TileEntityMissileSilo panel = (TileEntityMissileSilo) console;
            panel.func_145839_a(saved);
            // Items go to the core only on a fresh build, since a restored core already holds the
            // old items. The site and the console are both emptied so no item exists twice.
            for (int i = 0; i < items.size(); i++) {
                if (!restoring) core.items.set(i, items.get(i));
                panel.items.set(i, ItemStack.field_190927_a);
                items.set(i, ItemStack.field_190927_a);
            }
            // Target and stored power move to the core only on a fresh build. On a restore the
            // core keeps the values from its snapshot.
            if (!restoring) {
                core.target = target;
                core.targetSet = targetSet;
                core.targetRevision = targetRevision;
                core.setPower(core.getPower() + getPower());
            }
            core.status =
                    missile(core.items.get(0)) ? "silo.state.ready" : "silo.state.empty";
            // The console copied this tile's power; that power now sits in the core, so it is
            // zeroed here.
            panel.setPower(0L);
            core.changed();
            panel.changed();
            // Viewers of this tile are collected and their screens closed before the site block is
            // replaced, since replacing it removes this tile.
            List<EntityPlayerMP> viewers = new ArrayList<>();
            for (EntityPlayerMP viewer : field_145850_b.func_73046_m()
                    .func_184103_al()
                    .func_181057_v()) {
                if (viewer.field_71070_bA instanceof ContainerMissileSilo && ((ContainerMissileSilo) viewer.field_71070_bA).source == this) {
                    viewer.func_71053_j();
                    viewers.add(viewer);
                }
            }
            BlockPos previous = field_174879_c;
            // The site block becomes SILO_DECK unless the console happens to sit at the same
            // position.
            if (!previous.equals(destination)) {
                field_145850_b.func_175713_t(previous);
                field_145850_b.func_180501_a(previous,
                        WarTechContent.SILO_DECK.func_176223_P(), 3);
            }
            for (EntityPlayerMP viewer : viewers) {
                // A viewer gets GUI 88 again at the console only when within 8 blocks (distance
                // squared 64) and allowed by the console's mayUse().
                if (panel.mayUse(viewer) && viewer.func_174818_b(destination) <= 64) {
                    viewer.openGui(WarTechReforged.instance, 88, field_145850_b,
                            destination.func_177958_n(), destination.func_177956_o(),
                            destination.func_177952_p());
                }
            }
        } else if (field_145850_b.func_82737_E() % 10L == 0) changed();
    }

    /**
     * A cached hatch that still resolves wins. Otherwise the method scans 18 to 63 blocks above
     * this tile, trying a controller in each horizontal facing, and caches the first hit as anchor
     * and hatchPos.
     */
    public boolean findHatch() {
        if (hatchPos != null && HbmSiloHatch.get(field_145850_b,
                hatchPos) != null) return true;
        for (int dy = 18; dy <= 63; dy++) {
            BlockPos center = field_174879_c.func_177981_b(dy);
            for (EnumFacing f : EnumFacing.field_176754_o) {
                BlockPos pos = HbmSiloHatch.controller(center, f);
                if (HbmSiloHatch.get(field_145850_b, pos) != null) {
                    anchor = center;
                    hatchPos = pos;
                    changed();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rejects heights outside 0 to 255 and positions outside the world border. A successful call
     * also ends any pending designator load, since program() is the callback that importTarget()
     * passes on.
     */
    public boolean program(EntityPlayer player, BlockPos pos) {
        if (!mayUse(player) || locked() || pos.func_177956_o() < 0 || pos.func_177956_o() > 255 || !field_145850_b.func_175723_af().func_177746_a(
                pos)) return false;
        target = pos;
        targetSet = true;
        targetRevision++;
        targetLoading = false;
        pendingTargetValid = null;
        status = launchReady ? "silo.state.launch_ready" : "silo.state.target_set";
        changed();
        return true;
    }

    /**
     * Starts an asynchronous read of the point saved in the designator in slot 1. Only server
     * worlds are accepted, because the resolver takes a WorldServer.
     */
    public void importTarget(EntityPlayer player, Container window) {
        if (!mayUse(player) || locked() || !(field_145850_b instanceof WorldServer))
            return;
        ItemStack original = items.get(1).func_77946_l();
        long rev = targetRevision;
        // The read stays valid only while this tile is loaded, the player may use it and keeps the
        // same window open, the silo is not locked, no other target was set, and the designator
        // stack is unchanged.
        pendingTargetValid = () -> !func_145837_r() && mayUse(player) && player.field_71070_bA == window && !locked() && targetRevision == rev && ItemStack.func_77989_b(
                original, items.get(1));
        targetLoading = true;
        // The read gets a deadline of 200 ticks; the update cancels it after that.
        targetDeadline = field_145850_b.func_82737_E() + 20L * 10L;
        status = "silo.state.target_loading";
        changed();
        BooleanSupplier guard = pendingTargetValid;
        // The callback runs only while the load is still active and the guard holds. A false
        // return from the resolver means no read could start, so the error is shown at once.
        if (!DesignatorCompat.resolveSavedTarget((WorldServer) field_145850_b,
                original.func_77946_l(), Double.NaN,
                () -> targetLoading && guard.getAsBoolean(),
                point -> program(player, new BlockPos(point)))) {
            targetLoading = false;
            pendingTargetValid = null;
            status = "silo.error.target";
            changed();
            tell(player, status);
        }
    }

    /**
     * The checks run in a fixed order and the first failure's key is returned. An empty string
     * means the silo can fire, and begin() and readiness() both rely on that.
     */
    public String launchError() {
        if (isDefenseMissile()) return "silo.abm.automatic";
        if (targetLoading) return "silo.state.target_loading";
        if (!isStarter() || !StrategicFeature.isEnabled()) return "silo.error.disabled";
        if (locked()) return "silo.error.busy";
        if (!missile(items.get(0))) return "silo.error.ammo";
        if (!hasTarget()) return "silo.error.target";
        if (!field_145850_b.func_175723_af().func_177746_a(target)) return "silo.error.range";
        // The horizontal distance between block centres. From (0, 0) to (300, 400) it is 500,
        // which is then checked against the system's minimum and maximum range.
        double range = Math.hypot(target.func_177958_n() + 0.5 - field_174879_c.func_177958_n() - 0.5, target.func_177952_p() + 0.5 - field_174879_c.func_177952_p() - 0.5);
        if (range < system().getMinimumRange() || range
                > system().getMaximumRange())
            return "silo.error.range";
        // Power is only checked here; it is consumed when the missile spawns.
        if (!hasPower(75_000L)) return "silo.error.power";
        if (!findHatch()) return "silo.error.hatch";
        if (!shaftClear(false)) return "silo.error.clearance";
        if (!MissileChunkLoader.hasCapacity(field_145850_b))
            return "flight.error.chunks";
        return "";
    }

    public boolean setLaunchReady(EntityPlayer player, boolean ready) {
        return mayUse(player) && readiness(ready);
    }

    /**
     * Disarming always succeeds on a start tile that is not locked. Arming needs a clean
     * launchError() and a closed hatch, so the hatch is seen opening only when the launch really
     * begins.
     */
    private boolean readiness(boolean ready) {
        if (locked() || !isStarter() || isDefenseMissile()) return false;
        if (!ready) {
            launchReady = false;
            status =
                    missile(items.get(0)) ? "silo.state.ready" : "silo.state.empty";
            changed();
            return true;
        }
        String error = launchError();
        // launchError() returns empty only after findHatch() has succeeded, so the hatch lookup
        // here finds one.
        if (error.isEmpty() && HbmSiloHatch.get(field_145850_b,
                hatchPos).getState() != IDoor.DoorState.CLOSED)
            error = "silo.error.close_first";
        if (!error.isEmpty()) {
            status = error;
            changed();
            return false;
        }
        launchReady = true;
        status = "silo.state.launch_ready";
        changed();
        return true;
    }

    public boolean beginLaunch(EntityPlayer player) {
        return mayUse(player) && begin(null);
    }

    /**
     * Validation, then hatch opening, then entry into phase 1 with a fresh launchId. If the hatch
     * will not open, the state stays untouched apart from the status.
     */
    private boolean begin(PlanningCommand command) {
        String error = launchError();
        if (!error.isEmpty()) {
            status = error;
            changed();
            return false;
        }
        if (!HbmSiloHatch.open(field_145850_b, hatchPos)) {
            status = "silo.error.hatch";
            changed();
            return false;
        }
        launchReady = false;
        phase = 1;
        phaseTicks = 0;
        launchId = UUID.randomUUID();
        // Manual launches leave operationId null, so the planning-liveness check in the update
        // never cancels them.
        operationId = command == null ? null : command.operation;
        stepId = command == null ? null : command.step;
        status = "silo.state.opening";
        changed();
        return true;
    }

    /**
     * Only cancels while the hatch is still opening and a payload is loaded. Once the missile has
     * spawned (phase 2), revocation does nothing.
     */
    public void revokePlanning(UUID id) {
        if (id.equals(operationId) && phase == 1 && !items.get(0).func_190926_b()) {
            abort("silo.state.cancelled");
        }
    }

    /**
     * For interceptor silos, PREPARE only switches defense on. For strike silos a validated
     * position becomes the target; PREPARE arms through readiness() and LAUNCH fires at once
     * through begin().
     */
    public boolean planningOrder(PlanningCommand command,
                                 AttackOperation.Action action, BlockPos pos) {
        if (!command.owns(this) || !isStarter()) return false;
        if (isDefenseMissile()) {
            if (action != AttackOperation.Action.PREPARE || locked()) return false;
            defenseEnabled = true;
            status = "silo.abm.wait_radar";
            changed();
            return true;
        }
        if ((action != AttackOperation.Action.PREPARE && action != AttackOperation.Action.LAUNCH) || locked() || targetLoading || pos == null || pos.func_177956_o() < 0 || pos.func_177956_o() > 255 || !field_145850_b.func_175723_af().func_177746_a(
                pos)) return false;
        target = pos;
        targetSet = true;
        targetRevision++;
        return action == AttackOperation.Action.PREPARE ? readiness(true) : begin(
                command);
    }

    /**
     * Checks a 3x3 column from just above this tile up to 20 blocks above anchor. Every cell must
     * be loaded and air, and no living, collidable entity other than a strategic missile may stand
     * in the lower part of it.
     */
    public boolean shaftClear(boolean requireOpen) {
        if (anchor == null || hatchPos == null || !field_145850_b.func_175667_e(
                anchor.func_177981_b(20))) return false;
        for (int y = field_174879_c.func_177956_o() + 1;
             y <= anchor.func_177956_o() + 20; y++) {
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = new BlockPos(field_174879_c.func_177958_n() + x, y,
                            field_174879_c.func_177952_p() + z);
                    if (!field_145850_b.func_175667_e(pos)) return false;
                    Block block = field_145850_b.func_180495_p(pos).func_177230_c();
                    // At anchor height the closed hatch's dummy blocks are allowed unless
                    // requireOpen is set, so a silo can pass before the hatch has opened.
                    if (requireOpen || y != anchor.func_177956_o() || block != ModBlocks.dummy_block_silo_hatch) {
                        if (!field_145850_b.func_175623_d(pos)) return false;
                    }
                }
        }
        // The entity box covers the shaft up to 3 blocks above anchor. A missile this silo
        // launched earlier does not block the check.
        AxisAlignedBB moving = new AxisAlignedBB(field_174879_c.func_177958_n() - 1, field_174879_c.func_177956_o() + 1, field_174879_c.func_177952_p() - 1, field_174879_c.func_177958_n() + 2, anchor.func_177956_o() + 3, field_174879_c.func_177952_p() + 2);
        return field_145850_b.func_72839_b(null, moving)
                .stream()
                .noneMatch(entity -> !entity.field_70128_L && entity.func_70067_L()
                        && !(entity instanceof EntityStrategicMissile));
    }

    @Override
    public void func_73660_a() {
        // All logic runs on the server. A site only advances its build and never runs the launch
        // logic below.
        if (field_145850_b == null || field_145850_b.field_72995_K) return;
        if (isSite()) {
            if (buildIndex >= 0) buildTick();
            return;
        }
        // The renovation lock lasts while the rebuilding controller's chunk is unloaded or its
        // build is still running. It is released when the controller is gone or finished.
        if (constructionLocked) {
            if (rebuildController != null && !field_145850_b.func_175667_e(
                    rebuildController))
                return;
            TileEntity controller =
                    rebuildController == null ? null : field_145850_b.func_175625_s(
                            rebuildController);
            if (controller instanceof TileEntityMissileSilo && ((TileEntityMissileSilo) controller).buildIndex >= 0)
                return;
            constructionLocked = false;
            rebuildController = null;
            changed();
        }
        // A pending designator read is cancelled when its guard fails or world time passes
        // targetDeadline.
        if (targetLoading && (pendingTargetValid == null || !pendingTargetValid.getAsBoolean() || field_145850_b.func_82737_E() > targetDeadline)) {
            targetLoading = false;
            pendingTargetValid = null;
            status = "silo.error.target";
            changed();
        }
        if (builtStructure && anchor != null) {
            // Mode 0 when idle and not armed; otherwise it alternates 1 and 2 every 5 ticks. Lamps
            // are rewritten only when the mode changes, and only those still holding SILO_LIGHT.
            int mode = phase == 0 && !launchReady ? 0 : field_145850_b.func_82737_E() % 10L < 5L ? 1 : 2;
            if (mode != lightMode) {
                lightMode = mode;
                for (BlockPos lamp : SiloStructure.lights(anchor, facing)) {
                    if (field_145850_b.func_175667_e(lamp) && field_145850_b.func_180495_p(
                            lamp).func_177230_c() == WarTechContent.SILO_LIGHT) {
                        field_145850_b.func_180501_a(lamp,
                                WarTechContent.SILO_LIGHT.func_176223_P()
                                        .func_177226_a(SiloLightBlock.MODE, mode),
                                3);
                    }
                }
            }
        }
        updateEnergyConnections();
        charge();
        // A launch started by a planning step is aborted once PlanningControl no longer reports
        // that step live.
        if (phase == 1 && operationId != null && !PlanningControl.live(field_145850_b,
                operationId, stepId)) {
            abort("silo.state.cancelled");
            return;
        }
        // The cooldown is decremented only while positive; reaching exactly 0 resets the status to
        // empty.
        if (cooldown > 0 && --cooldown == 0) {
            status = "silo.state.empty";
            changed();
        }
        if (launchReady) {
            // The armed state is re-checked every tick. Losing the feature, the missile, power or
            // the hatch, or the hatch opening, disarms with that reason.
            String error = !StrategicFeature.isEnabled() ? "silo.error.disabled" : !missile(items.get(0)) ? "silo.error.ammo" : !hasPower(75_000L) ? "silo.error.power" : hatchPos == null || HbmSiloHatch.get(field_145850_b, hatchPos) == null || HbmSiloHatch.get(field_145850_b, hatchPos).isLocked() ? "silo.error.hatch" : HbmSiloHatch.get(field_145850_b, hatchPos).getState() != IDoor.DoorState.CLOSED ? "silo.error.close_first" : "";
            if (!error.isEmpty()) {
                launchReady = false;
                status = error;
                changed();
            } else {
                // While armed: cloud particles every 4 ticks, an engine sound every 80 ticks and a
                // second sound every 40 ticks.
                if (field_145850_b.func_82737_E() % 4L == 0)
                    ((WorldServer) field_145850_b).func_180505_a(EnumParticleTypes.CLOUD, true, field_174879_c.func_177958_n() + 0.5, field_174879_c.func_177956_o() + 1.65, field_174879_c.func_177952_p() + 0.5, 20, 0.85, 0.18, 0.85, 0.035);
                if (field_145850_b.func_82737_E() % 80L == 1) {
                    SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("wartecmod", "weapon.cruisemissileengine"));
                    if (sound != null) field_145850_b.func_184133_a(null, field_174879_c, sound, SoundCategory.BLOCKS, 2F, 0.55F);
                }
                if (field_145850_b.func_82737_E()
                        % 40L
                        == 1) field_145850_b.func_184133_a(null, field_174879_c, SoundEvents.field_193807_ew, SoundCategory.BLOCKS, 1.4F, 0.65F);
            }
        }
        // An idle defense silo with no interceptor reports empty instead of searching for targets.
        if (phase == 0 && cooldown == 0 && isDefenseMode()) {
            if (isDefenseMissile()) defenseTick();
            else status = "silo.abm.empty";
        }
        if (phase == 1) {
            phaseTicks++;
            // For an interceptor shot, a missing contact is tolerated for the first 60 ticks.
            // After that, an ineligible or friendly contact aborts, and the reservation is held
            // again on every tick.
            if (defenseTarget != null) {
                Entity contact = ((WorldServer) field_145850_b).func_175733_a(defenseTarget);
                if (contact == null && phaseTicks <= 60) return;
                if (!SiloDefense.eligible(contact) || NetworkTeamHelper.isFriendly(getOwnerTeam(), contact)) {
                    abort("silo.abm.lost");
                    return;
                }
                defenseTargetId = contact.func_145782_y();
                MissileTrackingService.holdReservation(field_145850_b, defenseTargetId, defenseKey());
            }
            if (phaseTicks % 30 == 1) field_145850_b.func_184133_a(null, anchor, SoundEvents.field_193807_ew, SoundCategory.BLOCKS, 2F, 0.65F);
            // If an entity with launchId already exists, the shot counts as fired: power is
            // charged, the slot is cleared and phase 2 begins, so no second missile is spawned.
            Entity admitted = launchId == null ? null : ((WorldServer) field_145850_b)
                    .func_175733_a(launchId);
            if (admitted instanceof EntityStrategicMissile || admitted instanceof EntitySiloInterceptor) {
                consumePower(defenseTarget != null ? 200_000L : 75_000L);
                items.set(0, ItemStack.field_190927_a);
                phase = 2;
                phaseTicks = 0;
                status = "silo.state.ejection";
                changed();
                return;
            }
            // Opening is given 240 ticks (20 × 12) and needs 200000 power for an interceptor or
            // 75000 for a strike. Running out of time or power, or losing the hatch, aborts.
            if (phaseTicks > 20 * 12 || !hasPower(defenseTarget != null ? 200_000L : 75_000L) || HbmSiloHatch.get(field_145850_b, hatchPos) == null) {
                abort("silo.error.hatch");
                return;
            }
            // Spawning waits until the hatch reports open, and then needs a fully empty shaft.
            if (HbmSiloHatch.isOpen(field_145850_b, hatchPos)) {
                if (!shaftClear(true)) {
                    abort("silo.error.clearance");
                    return;
                }
                if (defenseTarget != null) {
                    launchDefense();
                    return;
                }
                EntityStrategicMissile rocket = new EntityStrategicMissile(
                        field_145850_b);
                rocket.configureBoost(system(), target.func_177958_n() + 0.5,
                        target.func_177956_o(), target.func_177952_p() + 0.5,
                        PlanningAccessPolicy.tileOwner(this), getOwnerTeam());
                // The rocket gets the anchor height and launchId for its silo exit, and also takes
                // launchId as its own UUID, so later ticks find it by that id.
                rocket.configureSiloLaunch(
                        anchor.func_177956_o(),
                        launchId);
                rocket.func_184221_a(launchId);
                rocket.func_70012_b(field_174879_c.func_177958_n() + 0.5, field_174879_c.func_177956_o() + 1.5, field_174879_c.func_177952_p() + 0.5, 0f, -90f);
                PlanningHooks.stamp(rocket, operationId, stepId);
                // If the chunk loader refuses the flight, the launch aborts before any power or
                // missile is spent.
                if (!MissileChunkLoader.spawnFlight(rocket)) {
                    abort("flight.error.chunks");
                    return;
                }
                consumePower(75_000L);
                items.set(0, ItemStack.field_190927_a);
                phase = 2;
                phaseTicks = 0;
                status = "silo.state.ejection";
                ((WorldServer) field_145850_b).func_180505_a(EnumParticleTypes.CLOUD, true, anchor.func_177958_n() + 0.5, anchor.func_177956_o() + 1, anchor.func_177952_p() + 0.5, 340, 2.8, 0.9, 2.8, 0.22);
                launchSound("weapon.ballisticmissiletakeoff", 20F, 0.55F);
                field_145850_b.func_184133_a(null, anchor, SoundEvents.field_187539_bB, SoundCategory.BLOCKS, 18F, 0.4F);
                changed();
            }
        } else if (phase == 2) {
            // Phase 2 keeps the hatch open while the missile is alive and still within 5 blocks
            // above anchor. If the entity cannot be found, it waits up to 100 ticks before
            // closing.
            phaseTicks++;
            if (phaseTicks < 55 && phaseTicks % 2 == 0) ((WorldServer) field_145850_b).func_180505_a(EnumParticleTypes.CLOUD, true, anchor.func_177958_n() + 0.5, anchor.func_177956_o() + 1, anchor.func_177952_p() + 0.5, 44, 3.4, 1.1, 3.4, 0.16);
            if (phaseTicks == 32) launchSound("weapon.cruisemissileengine", 12F, 0.45F);
            Entity entity = ((WorldServer) field_145850_b).func_175733_a(launchId);
            // Keep the hatch open until the launched missile has cleared it.
            if (entity != null && !entity.field_70128_L && entity.field_70163_u < anchor.func_177956_o() + 5)
                return;
            if (entity == null && phaseTicks < 100) return;
            HbmSiloHatch.close(field_145850_b, hatchPos);
            phase = 0;
            // After the hatch closes, the silo stays locked for 160 ticks and drops its defense
            // and planning bindings.
            cooldown = 160;
            status = "silo.state.cooling";
            defenseTarget = null;
            defenseTargetId = -1;
            stepId = null;
            operationId = null;
            changed();
        }
        // A sync every 40 ticks keeps clients current even when no event called changed().
        if (field_145850_b.func_82737_E() % 40L == 0L) {
            changed();
        }
    }

    private void launchSound(String key, float volume, float pitch) {
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("wartecmod", key));
        if (sound != null) field_145850_b.func_184133_a(null, anchor, sound, SoundCategory.BLOCKS, volume, pitch);
    }

    /**
     * Returns to idle and releases a held reservation. The payload and launchId are kept, so the
     * missile stays in the slot for another attempt.
     */
    private void abort(String reason) {
        if (defenseTargetId >= 0) MissileTrackingService.releaseReservation(field_145850_b, defenseTargetId, defenseKey());
        defenseTarget = null;
        defenseTargetId = -1;
        phase = 0;
        phaseTicks = 0;
        stepId = null;
        operationId = null;
        status = reason;
        HbmSiloHatch.close(field_145850_b, hatchPos);
        changed();
    }

    /**
     * Each idle tick the checks run in order: enabled, 200000 power, hatch, shaft. The first
     * failure only sets the status and returns, so the silo tries again on the next tick.
     */
    private void defenseTick() {
        if (!defenseEnabled) {
            status = "silo.abm.off";
            return;
        }
        if (!hasPower(200_000L)) {
            status = "silo.abm.power";
            return;
        }
        if (!findHatch()) {
            status = "silo.error.hatch";
            return;
        }
        if (!shaftClear(false)) {
            status = "silo.error.clearance";
            return;
        }
        Vec3d origin = new Vec3d(field_174879_c.func_177958_n() + 0.5, anchor.func_177956_o() + 3, field_174879_c.func_177952_p() + 0.5);
        // An already open hatch means a shorter lead time (35 ticks instead of 140), and the
        // target selection takes that into account.
        int delay = HbmSiloHatch.isOpen(field_145850_b, hatchPos) ? 35 : 140;
        Entity selected = SiloDefense.select(field_145850_b, origin, defenseKey(), getOwnerTeam(), delay);
        if (selected == null) {
            status = MissileTrackingService.linkedRadarCount(field_145850_b, origin.field_72450_a, origin.field_72448_b, origin.field_72449_c, getOwnerTeam()) > 0 ? "silo.abm.guard" : "silo.abm.wait_radar";
            return;
        }
        // When another key holds the contact, the method returns without a status change and
        // selection runs again on the next tick.
        if (!MissileTrackingService.tryReserve(field_145850_b, selected.func_145782_y(), defenseKey())) return;
        defenseTarget = selected.func_110124_au();
        defenseTargetId = selected.func_145782_y();
        // The target fields are set before the hatch opens, so if it fails to open, abort()
        // releases the reservation just taken.
        if (!HbmSiloHatch.open(field_145850_b, hatchPos)) {
            abort("silo.error.hatch");
            return;
        }
        launchReady = false;
        phase = 1;
        phaseTicks = 0;
        launchId = UUID.randomUUID();
        status = "silo.abm.opening";
        changed();
    }

    /**
     * Called once the hatch is open. The contact must still be eligible and reachable with a
     * 35-tick lead, and a linked radar must still see it.
     */
    private void launchDefense() {
        Entity selected = ((WorldServer) field_145850_b).func_175733_a(defenseTarget);
        Vec3d origin = new Vec3d(field_174879_c.func_177958_n() + 0.5, anchor.func_177956_o() + 3, field_174879_c.func_177952_p() + 0.5);
        if (!SiloDefense.eligible(selected) || !SiloDefense.reachable(selected, origin, 35)) {
            abort("silo.abm.lost");
            return;
        }
        // Without radar contact only the status changes; phase 1 continues and ends in abort once
        // the 240-tick limit passes.
        if (!MissileTrackingService.hasDefenseContact(field_145850_b, selected, origin, getOwnerTeam(),
                true)) {
            status = "silo.abm.wait_radar";
            return;
        }
        defenseTargetId = selected.func_145782_y();
        // An existing reservation is kept; otherwise a new one is tried. If both fail, another
        // silo owns the contact and this shot aborts.
        if (!MissileTrackingService.holdReservation(field_145850_b, defenseTargetId, defenseKey())
                && !MissileTrackingService.tryReserve(field_145850_b, defenseTargetId, defenseKey())) {
            abort("silo.abm.assigned");
            return;
        }
        EntitySiloInterceptor rocket = new EntitySiloInterceptor(field_145850_b);
        rocket.configure(selected,
                anchor.func_177956_o(),
                PlanningAccessPolicy.tileOwner(this),
                getOwnerTeam(), defenseKey());
        rocket.func_184221_a(launchId);
        rocket.func_70012_b(field_174879_c.func_177958_n() + 0.5, field_174879_c.func_177956_o() + 1.5, field_174879_c.func_177952_p() + 0.5, 0f, -90f);
        if (!MissileChunkLoader.spawnFlight(rocket)) {
            abort("flight.error.chunks");
            return;
        }
        // After a successful spawn the reservation is bound to the interceptor's entity id.
        MissileTrackingService.confirmReservation(field_145850_b, defenseTargetId, defenseKey(), rocket.func_145782_y());
        PlanningHooks.defenseShot(field_145850_b, this, rocket, selected);
        consumePower(200_000L);
        items.set(0, ItemStack.field_190927_a);
        phase = 2;
        phaseTicks = 0;
        status = "silo.abm.ejection";
        ((WorldServer) field_145850_b).func_180505_a(EnumParticleTypes.CLOUD, true,
                anchor.func_177958_n() + 0.5, anchor.func_177956_o() + 1,
                anchor.func_177952_p() + 0.5, 400, 3.0, 0.9, 3.0, 0.22);
        launchSound("weapon.ballisticmissiletakeoff", 22f, 0.6f);
        field_145850_b.func_184133_a(null, anchor, SoundEvents.field_187539_bB,
                SoundCategory.BLOCKS, 18f, 0.45f);
        changed();
    }

    /**
     * Moves the smallest of the battery's charge, its discharge rate and the free capacity. A
     * battery holding 500000 with rate 10000 into a silo 5000 short of full moves 5000.
     */
    private void charge() {
        ItemStack stack = items.get(2);
        if (stack.func_190926_b() || !(stack.func_77973_b() instanceof IBatteryItem))
            return;
        IBatteryItem battery = (IBatteryItem) stack.func_77973_b();
        long amount = Math.min(Math.min(battery.getCharge(stack),
                battery.getDischargeRate(stack)), getMaxPower() - getPower());
        if (amount > 0) {
            battery.dischargeBattery(stack, amount);
            setPower(getPower() + amount);
        }
    }

    public void closeHatch(EntityPlayer player) {
        // The hatch is closed only while idle, and only if the shaft is fully empty, including the
        // hatch cells.
        if (mayUse(player) && phase == 0 && findHatch() && shaftClear(true))
            HbmSiloHatch.close(field_145850_b, hatchPos);
    }

    @Override
    public AxisAlignedBB getRenderBoundingBox() {
        // The render box reaches 40 blocks up and is grown by 5 on every side, so the silo renders
        // while its top is in view.
        return new AxisAlignedBB(field_174879_c).func_72321_a(0, 40, 0)
                .func_186662_g(5);
    }

    @Override
    public double func_145833_n() {
        return 256D * 256D;
    }

    @Override
    public int func_70302_i_() {
        return 3;
    }

    @Override
    public boolean func_191420_l() {
        for (ItemStack stack : items) if (!stack.func_190926_b()) return false;
        return true;
    }

    @Override
    public ItemStack func_70301_a(int slot) {
        return slot >= 0 && slot < 3 ? items.get(slot) : ItemStack.field_190927_a;
    }

    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        // Taking items is refused during a construction lock, and slot 0 also while the payload is
        // locked.
        if (constructionLocked || slot == 0 && payloadLocked())
            return ItemStack.field_190927_a;
        ItemStack stack = ItemStackHelper.func_188382_a(items, slot, amount);
        changed();
        return stack;
    }

    @Override
    public ItemStack func_70304_b(int slot) {
        // The 64 passed here is above the stack limit of 1, so the whole slot is taken.
        return func_70298_a(slot, 64);
    }

    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        // Rejects the construction lock, out-of-range slots, a locked payload and invalid items.
        // Clearing a slot with an empty stack skips the validity check.
        if (constructionLocked || slot < 0 || slot >= 3 || slot == 0 && payloadLocked() || !stack.func_190926_b() && !func_94041_b(slot, stack))
            return;
        items.set(slot, stack);
        if (slot == 0 && !stack.func_190926_b()) {
            // A non-interceptor missile turns defense off, so loading a strike missile leaves
            // defense mode.
            defenseRole = stack.func_77973_b() == WarTechContent.SILO_INTERCEPTOR;
            if (!defenseRole) defenseEnabled = false;
        }
        // Sets the count of the stack passed in to 1, which changes the caller's stack object as
        // well.
        if (!stack.func_190926_b()) stack.func_190920_e(1);
        // An armed silo keeps its launch-ready status; otherwise the status follows whether slot 0
        // holds a valid missile.
        status = launchReady ? "silo.state.launch_ready" : missile(items.get(0)) ? "silo.state.ready" : "silo.state.empty";
        changed();
    }

    @Override
    public int func_70297_j_() {
        return 1;
    }

    @Override
    public boolean func_70300_a(EntityPlayer player) {
        // Also requires that the world still maps this position to this tile, so a replaced or
        // removed tile closes its screens.
        return !func_145837_r() && mayUse(player) && field_145850_b.func_175625_s(
                field_174879_c) == this;
    }

    @Override
    public void func_174889_b(EntityPlayer player) {}

    @Override
    public void func_174886_c(EntityPlayer player) {}

    @Override
    public boolean func_94041_b(int slot, ItemStack stack) {
        // While a snapshot is pending or construction is locked, no slot accepts anything. Slot 0
        // also needs an unlocked payload and missile() to pass.
        return storedCore == null && !constructionLocked && (slot == 0 ? !payloadLocked()
                && missile(stack) : slot == 1 ? DesignatorCompat.isDesignator(stack) : slot == 2 && !stack.func_190926_b() && stack.func_77973_b() instanceof IBatteryItem);
    }

    @Override
    public int func_174887_a_(int id) {
        return 0;
    }

    @Override
    public void func_174885_b(int id, int value) {}

    @Override
    public int func_174890_g() {
        return 0;
    }

    @Override
    public void func_174888_l() {
        // Clearing does nothing while the payload is locked, so an armed or launching missile is
        // never wiped.
        if (payloadLocked()) return;
        for (int i = 0; i < 3; i++) items.set(i, ItemStack.field_190927_a);
        changed();
    }

    @Override
    public String func_70005_c_() {
        return "tile.SiloStart.name";
    }

    @Override
    public boolean func_145818_k_() {
        return false;
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        super.func_189515_b(tag);
        ItemStackHelper.func_191282_a(tag, items);
        tag.func_74768_a("Facing", facing.func_176736_b());
        tag.func_74757_a("DefenseRole", defenseRole);
        tag.func_74757_a("DefenseEnabled", defenseEnabled);
        if (defenseTarget != null) tag.func_186854_a("DefenseTarget", defenseTarget);
        tag.func_74757_a("LaunchReady", launchReady);
        tag.func_74757_a("BuiltStructure", builtStructure);
        tag.func_74772_a("TargetRevision", targetRevision);
        tag.func_74757_a("TargetLoading", targetLoading);
        // A layout marker written on every save. Loading resets a running build to cell 0 when the
        // saved marker is lower than 105.
        tag.func_74768_a("BuildLayout", 105);
        if (storedCore != null) tag.func_74782_a("StoredCore", storedCore);
        tag.func_74768_a("DryIndex", dryIndex);
        tag.func_74768_a("WarTechBuildCredits", buildCredits);
        tag.func_74757_a("ConstructionLocked", constructionLocked);
        if (rebuildController != null) tag.func_74772_a("RebuildController", rebuildController.func_177986_g());
        if (anchor != null) tag.func_74772_a("Anchor", anchor.func_177986_g());
        if (hatchPos != null) tag.func_74772_a("Hatch", hatchPos.func_177986_g());
        if (linkedStart != null) tag.func_74772_a("Start", linkedStart.func_177986_g());
        if (target != null) tag.func_74772_a("Target", target.func_177986_g());
        tag.func_74757_a("TargetSet", targetSet);
        tag.func_74768_a("Build", buildIndex);
        tag.func_74768_a("Phase", phase);
        tag.func_74768_a("Ticks", phaseTicks);
        tag.func_74768_a("Cooldown", cooldown);
        tag.func_74778_a("Status", status);
        tag.func_74772_a("Revision", revision);
        if (launchId != null) tag.func_186854_a("Launch", launchId);
        if (operationId != null) tag.func_186854_a("Operation", operationId);
        if (stepId != null) tag.func_186854_a("Step", stepId);
        return tag;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        ItemStackHelper.func_191283_b(tag, items);
        facing = EnumFacing.func_176731_b(tag.func_74762_e("Facing"));
        // defenseRole is also restored from the loaded item, so a saved interceptor keeps defense
        // mode even without the flag.
        defenseRole = tag.func_74767_n("DefenseRole") || isDefenseMissile();
        defenseEnabled = tag.func_74767_n("DefenseEnabled");
        defenseTarget = tag.func_186855_b("DefenseTarget") ? tag.func_186857_a(
                "DefenseTarget") : null;
        defenseTargetId = -1;
        // Armed state comes back only for an idle, cooled and unlocked silo, so a reload
        // mid-launch never comes back armed.
        launchReady = tag.func_74767_n("LaunchReady") && tag.func_74762_e(
                "Phase") == 0 && tag.func_74762_e("Cooldown") == 0 && !tag.func_74767_n(
                "ConstructionLocked");
        builtStructure = tag.func_74767_n("BuiltStructure");
        targetRevision = tag.func_74763_f("TargetRevision");
        // Only a client keeps the loading flag. The server cannot rebuild the guard lambda, so its
        // pending load is dropped, and the stored status is changed to an error further down.
        targetLoading = field_145850_b != null && field_145850_b.field_72995_K && tag.func_74767_n(
                "TargetLoading");
        storedCore = tag.func_74764_b("StoredCore") ? tag.func_74775_l(
                "StoredCore") : null;
        dryIndex = Math.max(0, tag.func_74762_e("DryIndex"));
        // When a stored credit value is present, it is clamped to 0 or 1. Otherwise a tile that is
        // not built and not building receives one credit, and any other tile receives none.
        buildCredits = tag.func_150297_b("WarTechBuildCredits",
                99) ? MathHelper.func_76125_a(tag.func_74762_e("WarTechBuildCredits"), 0, 1) : !tag.func_74767_n(
                "BuiltStructure") && tag.func_74762_e("Build") < 0 ? 1 : 0;
        constructionLocked = tag.func_74767_n("ConstructionLocked");
        rebuildController = tag.func_74764_b(
                "RebuildController") ? BlockPos.func_177969_a(tag.func_74763_f(
                "RebuildController")) : null;
        anchor = tag.func_74764_b("Anchor") ? BlockPos.func_177969_a(tag.func_74763_f("Anchor")) : null;
        hatchPos = tag.func_74764_b("Hatch") ? BlockPos.func_177969_a(tag.func_74763_f("Hatch")) : null;
        linkedStart = tag.func_74764_b("Start") ? BlockPos.func_177969_a(tag.func_74763_f("Start")) : null;
        target = tag.func_74764_b("Target") ? BlockPos.func_177969_a(tag.func_74763_f("Target")) : null;
        targetSet = tag.func_74767_n("TargetSet");
        buildIndex = tag.func_74764_b("Build") ? tag.func_74762_e("Build") : -1;
        // Phase is clamped to 0 to 2, and ticks and cooldown are kept non-negative, so bad data
        // cannot put the state machine outside its states.
        phase = MathHelper.func_76125_a(tag.func_74762_e("Phase"), 0, 2);
        phaseTicks = Math.max(0, tag.func_74762_e("Ticks"));
        cooldown = Math.max(0, tag.func_74762_e("Cooldown"));
        status = tag.func_74779_i("Status");
        revision = tag.func_74763_f("Revision");
        if (buildIndex >= 0 && tag.func_74762_e("BuildLayout") < 105) buildIndex = 0;
        if (!targetLoading && status.equals("silo.state.target_loading")) status = "silo.error.target";
        launchId = tag.func_186855_b("Launch") ? tag.func_186857_a("Launch") : null;
        operationId = tag.func_186855_b("Operation") ? tag.func_186857_a("Operation") : null;
        stepId = tag.func_186855_b("Step") ? tag.func_186857_a("Step") : null;
    }
}
