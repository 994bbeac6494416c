// Stand-in for the host class net.minecraft.entity.player.EntityPlayer: holds only the members this mod calls.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.stats.StatBase;
import net.minecraft.util.CooldownTracker;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.network.NetworkRegistry;

public abstract class EntityPlayer extends EntityLivingBase {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public Container field_71069_bz;
    public Container field_71070_bA;
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private final GameProfile profile;
    private final CooldownTracker cooldowns = new CooldownTracker(() -> field_70173_aa);
    private final Map<StatBase, Integer> stats = new HashMap<>();
    /** Chat lines this player received, oldest first. */
    public final List<ITextComponent> chat = new ArrayList<>();

    public EntityPlayer(World world, GameProfile profile) {
        super(world);
        this.profile = profile;
        func_184221_a(profile.getId());
        func_70105_a(0.6F, 1.8F);
        field_71069_bz = new ContainerPlayer(field_71071_by, this);
        field_71070_bA = field_71069_bz;
    }

    @Override public String func_70005_c_() { return profile.getName(); }
    @Override public float func_70047_e() { return func_70093_af() ? 1.54F : 1.62F; }
    /**
     * Always false here; Minecraft checks the game mode.
     */
    public boolean func_175149_v() { return false; }
    public CooldownTracker func_184811_cZ() { return cooldowns; }
    public void func_71029_a(StatBase stat) { stats.merge(stat, 1, Integer::sum); }
    @Override public void func_145747_a(ITextComponent message) { chat.add(message); }
    /**
     * The action-bar flag is ignored, so those messages land in the chat list too.
     */
    public void func_146105_b(ITextComponent message, boolean actionBar) { chat.add(message); }

    /** Whether the player may change the block: not a spectator, and inside the world border. */
    public boolean func_175151_a(net.minecraft.util.math.BlockPos pos, net.minecraft.util.EnumFacing facing, ItemStack stack) {
        // Facing and stack are ignored, unlike Minecraft's check of edit capability and place-on
        // tags.
        return !func_175149_v() && field_70170_p.func_175660_a(this, pos);
    }

    // Readable names used by FieldOrders.
    public void sendStatusMessage(ITextComponent message, boolean actionBar) { func_146105_b(message, actionBar); }
    public void closeScreen() { func_71053_j(); }
    public ItemStack getHeldItemMainhand() { return func_184614_ca(); }

    @Override public ItemStack func_184614_ca() { return field_71071_by.func_70448_g(); }
    @Override public ItemStack func_184592_cb() { return field_71071_by.field_184439_c.get(0); }

    @Override public void func_184611_a(EnumHand hand, ItemStack stack) {
        if (hand == EnumHand.MAIN_HAND) field_71071_by.field_70462_a.set(field_71071_by.field_70461_c, stack);
        else field_71071_by.field_184439_c.set(0, stack);
    }

    /** Throws the stack out in front of the player. */
    public EntityItem func_71019_a(ItemStack stack, boolean traceItem) {
        if (stack.func_190926_b()) return null;
        // Spawned with no throw motion or pickup delay, unlike Minecraft's drop.
        EntityItem item = new EntityItem(field_70170_p, field_70165_t, field_70163_u + func_70047_e() - 0.3D, field_70161_v, stack);
        if (!field_70170_p.field_72995_K) field_70170_p.func_72838_d(item);
        return item;
    }

    public void func_71053_j() { field_71070_bA = field_71069_bz; }

    /** Opens the mod's GUI through its registered IGuiHandler, as Forge does for the side this player is on. */
    public void openGui(Object mod, int id, World world, int x, int y, int z) { NetworkRegistry.INSTANCE.openGui(this, mod, id, world, x, y, z); }

    @Override protected void func_70037_a(NBTTagCompound tag) { super.func_70037_a(tag); }
    @Override protected void func_70014_b(NBTTagCompound tag) { super.func_70014_b(tag); }

    @Override public void func_70071_h_() {
        super.func_70071_h_();
        if (!field_70170_p.field_72995_K && field_71070_bA != null && !field_71070_bA.func_75145_c(this)) {
            func_71053_j();
            field_71070_bA = field_71069_bz;
        }
        // Only main slots get the per-tick item update; Minecraft also updates armour and off-hand
        // stacks.
        for (int i = 0; i < field_71071_by.field_70462_a.size(); i++) {
            ItemStack s = field_71071_by.field_70462_a.get(i);
            if (!s.func_190926_b()) s.func_77973_b().func_77663_a(s, field_70170_p, this, i, i == field_71071_by.field_70461_c);
        }
    }
}
