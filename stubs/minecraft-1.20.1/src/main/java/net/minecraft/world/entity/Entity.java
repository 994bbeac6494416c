// Stand-in for net.minecraft.world.entity.Entity: holds only the members this mod calls. Members marked "Host side" are the host's own, used by the level, network or launcher.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

/** Position, motion, rotation, a box sized by its type that collides with blocks, riders, synced data. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double EPSILON = 1.0E-7;

    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    protected final RandomSource f_19796_ = new RandomSource();
    public int f_19797_;
    public float f_19859_;
    public float f_19860_;
    public boolean f_19862_;
    public boolean f_19863_;

    private final EntityType<?> type;
    private final Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb;
    private boolean onGround;
    private float maxUpStep;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean shiftKeyDown;
    private boolean silent;
    @Nullable
    private Team team;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = boxAt(position);
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public abstract Packet<ClientGamePacketListener> m_5654_();

    /** Keeps last tick's rotation for interpolation. */
    public void m_8119_() {
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public Level m_9236_() {
        return level;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = boxAt(position);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public int m_146903_() {
        return (int) Math.floor(position.f_82479_);
    }

    public int m_146907_() {
        return (int) Math.floor(position.f_82481_);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    public Vec3 m_146892_() {
        return position.m_82520_(0.0, getEyeHeight(), 0.0);
    }

    public AABB m_20191_() {
        return bb;
    }

    public double m_20238_(Vec3 point) {
        return position.m_82557_(point);
    }

    public double m_20275_(double x, double y, double z) {
        return m_20238_(new Vec3(x, y, z));
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.position);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20069_() {
        return level.containsLiquid(bb.m_82400_(-0.001));
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    public float m_274421_() {
        return maxUpStep;
    }

    /**
     * Moves by the offset as far as blocks allow: Y first, then X, then Z. When blocked sideways
     * on the ground it also tries to step up to m_274421_ and keeps whichever went further.
     * Blocked axes lose their motion; f_19862_, f_19863_ and m_20096_ report the contacts.
     */
    public void m_6478_(MoverType type, Vec3 motion) {
        List<AABB> obstacles = level.blockCollisions(bb.expandTowards(motion.f_82479_, motion.f_82480_, motion.f_82481_)
                .expandTowards(0.0, maxUpStep, 0.0));
        Vec3 allowed = collide(bb, motion, obstacles);
        boolean blockedX = allowed.f_82479_ != motion.f_82479_;
        boolean blockedZ = allowed.f_82481_ != motion.f_82481_;
        boolean landing = onGround || motion.f_82480_ < 0.0 && allowed.f_82480_ != motion.f_82480_;
        if (maxUpStep > 0.0F && landing && (blockedX || blockedZ)) {
            AABB box = bb;
            double rise = sweep(box, 1, maxUpStep, obstacles);
            box = box.move(0.0, rise, 0.0);
            double x = sweep(box, 0, motion.f_82479_, obstacles);
            box = box.move(x, 0.0, 0.0);
            double z = sweep(box, 2, motion.f_82481_, obstacles);
            box = box.move(0.0, 0.0, z);
            double fall = sweep(box, 1, -rise + Math.min(0.0, motion.f_82480_), obstacles);
            Vec3 stepped = new Vec3(x, rise + fall, z);
            if (stepped.m_165925_() > allowed.m_165925_() + EPSILON) {
                allowed = stepped;
                blockedX = x != motion.f_82479_;
                blockedZ = z != motion.f_82481_;
            }
        }
        f_19862_ = blockedX || blockedZ;
        f_19863_ = allowed.f_82480_ != motion.f_82480_;
        onGround = f_19863_ && motion.f_82480_ < 0.0;
        m_146884_(position.m_82549_(allowed));
        if (f_19862_ || f_19863_) {
            deltaMovement = new Vec3(blockedX ? 0.0 : deltaMovement.f_82479_, f_19863_ ? 0.0 : deltaMovement.f_82480_,
                    blockedZ ? 0.0 : deltaMovement.f_82481_);
        }
    }

    private static Vec3 collide(AABB box, Vec3 motion, List<AABB> obstacles) {
        double y = sweep(box, 1, motion.f_82480_, obstacles);
        box = box.move(0.0, y, 0.0);
        double x = sweep(box, 0, motion.f_82479_, obstacles);
        box = box.move(x, 0.0, 0.0);
        double z = sweep(box, 2, motion.f_82481_, obstacles);
        return new Vec3(x, y, z);
    }

    /** How far the box can go along one axis (0 = X, 1 = Y, 2 = Z) before it meets an obstacle. */
    private static double sweep(AABB box, int axis, double distance, List<AABB> obstacles) {
        for (AABB obstacle : obstacles) {
            boolean overlaps = true;
            for (int other = 0; other < 3; other++) {
                if (other != axis && (max(obstacle, other) <= min(box, other) + EPSILON || min(obstacle, other) >= max(box, other) - EPSILON)) {
                    overlaps = false;
                }
            }
            if (!overlaps) continue;
            if (distance > 0.0 && min(obstacle, axis) >= max(box, axis) - EPSILON) {
                distance = Math.min(distance, min(obstacle, axis) - max(box, axis));
            } else if (distance < 0.0 && max(obstacle, axis) <= min(box, axis) + EPSILON) {
                distance = Math.max(distance, max(obstacle, axis) - min(box, axis));
            }
        }
        return distance;
    }

    private static double min(AABB box, int axis) {
        return axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
    }

    private static double max(AABB box, int axis) {
        return axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** Marks the entity removed, unseats it and its riders and takes it out of its level. */
    public void m_142687_(RemovalReason reason) {
        removalReason = reason;
        stopRiding();
        List.copyOf(passengers).forEach(Entity::stopRiding);
        level.removeEntity(this);
    }

    public DamageSources m_269291_() {
        return level.damageSources();
    }

    /** Removed entities cannot be hurt. */
    public boolean m_6673_(DamageSource source) {
        return m_213877_();
    }

    /** A plain entity takes no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_20067_() {
        return silent;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    @Nullable
    public Team m_5647_() {
        return team;
    }

    @Nullable
    public ItemEntity m_19998_(Item item) {
        return m_19983_(new ItemStack(item));
    }

    /** Drops the stack as an item entity where this entity is. */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity drop = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        drop.m_32060_();
        level.m_7967_(drop);
        return drop;
    }

    public boolean m_20329_(Entity vehicle) {
        if (vehicle == this || !vehicle.m_7310_(this)) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean m_20363_(Entity passenger) {
        return passengers.contains(passenger);
    }

    @Nullable
    public LivingEntity m_6688_() {
        return null;
    }

    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (m_20363_(passenger)) move.m_20372_(passenger, m_20185_(), m_20186_() + m_6048_() + passenger.m_6049_(), m_20189_());
    }

    public double m_6048_() {
        return type.height * 0.75;
    }

    public double m_6049_() {
        return 0.0;
    }

    /** Host side. */
    public EntityType<?> getType() {
        return type;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    /** Moves a rider to its seat, as the host does after the vehicle ticks. */
    public void positionRider(Entity passenger) {
        m_19956_(passenger, Entity::m_6034_);
    }

    public float getEyeHeight() {
        return type.height * 0.85F;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTeam(@Nullable Team team) {
        this.team = team;
    }

    /** Writes position, motion, rotation and id, then the entity's own data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.m_128347_("X", position.f_82479_);
        tag.m_128347_("Y", position.f_82480_);
        tag.m_128347_("Z", position.f_82481_);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128359_("UUID", uuid.toString());
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        if (!tag.m_128461_("UUID").isEmpty()) uuid = UUID.fromString(tag.m_128461_("UUID"));
        m_7378_(tag);
    }

    private AABB boxAt(Vec3 pos) {
        double half = type.width / 2.0;
        return new AABB(pos.f_82479_ - half, pos.f_82480_, pos.f_82481_ - half, pos.f_82479_ + half, pos.f_82480_ + type.height, pos.f_82481_ + half);
    }

    @FunctionalInterface
    public interface MoveFunction {
        void m_20372_(Entity passenger, double x, double y, double z);
    }

    public enum RemovalReason { DISCARDED }
}
