// Stand-in for the host class net.minecraft.entity.player.EntityPlayerMP: holds only the members this mod calls.
// As a container listener it hands slot and window-property changes to the same player's client side
// (the client player with this UUID, when its open container has the same window id).
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IContainerListener;
import net.minecraft.item.ItemStack;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.NonNullList;
import net.minecraft.world.WorldServer;

public class EntityPlayerMP extends EntityPlayer implements IContainerListener {
    public NetHandlerPlayServer field_71135_a;
    public final MinecraftServer field_71133_b;
    public int field_71139_cq;

    public EntityPlayerMP(MinecraftServer server, WorldServer world, GameProfile profile) {
        super(world, profile);
        field_71133_b = server;
        field_71135_a = new NetHandlerPlayServer(server, this);
    }

    public WorldServer func_71121_q() { return (WorldServer) field_70170_p; }
    @Override public MinecraftServer func_184102_h() { return field_71133_b; }

    /** The integrated server's owner may use every command; others none. */
    @Override public boolean func_70003_b(int level, String command) {
        return field_71133_b != null && func_70005_c_().equals(field_71133_b.func_71214_G());
    }

    public void func_71117_bO() { field_71139_cq = field_71139_cq % 100 + 1; }

    @Override public void func_71053_j() {
        field_71070_bA.func_75134_a(this);
        super.func_71053_j();
        Container client = clientContainer(null);
        if (client != null) Minecraft.func_71410_x().func_147108_a(null);
    }

    /** The same player's open container on the client side, if that side exists and shows this window. */
    private Container clientContainer(Container server) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || !mc.field_71439_g.func_110124_au().equals(func_110124_au())) return null;
        Container c = mc.field_71439_g.field_71070_bA;
        return server == null || c != null && c.field_75152_c == server.field_75152_c && c != server ? c : null;
    }

    @Override public void func_71110_a(Container container, NonNullList<ItemStack> stacks) {
        Container client = clientContainer(container);
        if (client != null) for (int i = 0; i < stacks.size() && i < client.field_75151_b.size(); i++) client.func_75141_a(i, stacks.get(i).func_77946_l());
    }

    @Override public void func_71111_a(Container container, int slot, ItemStack stack) {
        Container client = clientContainer(container);
        if (client != null && slot < client.field_75151_b.size()) client.func_75141_a(slot, stack.func_77946_l());
    }

    @Override public void func_71112_a(Container container, int id, int value) {
        Container client = clientContainer(container);
        if (client != null) client.func_75137_b(id, value);
    }

    @Override public void func_70071_h_() {
        super.func_70071_h_();
        field_71070_bA.func_75142_b();
    }
}
