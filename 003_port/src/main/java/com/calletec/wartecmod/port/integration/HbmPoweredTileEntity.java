package com.calletec.wartecmod.port.integration;

import com.hbm.api.energymk2.IEnergyReceiverMK2;
import com.hbm.lib.ForgeDirection;

import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SPacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;

/**
 * A team-owned machine tile with an HBM power store (HE), capped at getMaxPower: a receiver on HBM's
 * energy grid. Its saved state goes to the clients with each update.
 */
public abstract class HbmPoweredTileEntity extends TileEntity implements ITeamOwned, IEnergyReceiverMK2 {
    private long power;
    private String ownerTeam = "";

    public long getMaxPower() {
        return 1_000_000L;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long value) {
        power = Math.max(0L, Math.min(getMaxPower(), value));
        func_70296_d();
    }

    public boolean hasPower(long amount) {
        return power >= amount;
    }

    /** Draws up to the amount; the store never goes below zero. */
    public void consumePower(long amount) {
        setPower(power - amount);
    }

    /** Joins the HBM cable network on the tile's six sides. */
    public void updateEnergyConnections() {
        for (ForgeDirection dir : ForgeDirection.VALID_DIRECTIONS)
            trySubscribe(field_145850_b, field_174879_c.func_177958_n() + dir.offsetX, field_174879_c.func_177956_o() + dir.offsetY,
                    field_174879_c.func_177952_p() + dir.offsetZ, dir);
    }

    /** Marks the tile changed and sends its state to the clients watching it. */
    public void notifyStateChanged() {
        func_70296_d();
        if (field_145850_b != null) {
            IBlockState state = field_145850_b.func_180495_p(field_174879_c);
            field_145850_b.func_184138_a(field_174879_c, state, state, 3);
        }
    }

    @Override
    public String getOwnerTeam() {
        return ownerTeam;
    }

    @Override
    public void setOwnerTeam(String team) {
        ownerTeam = OwnerTeamNbt.normalize(team);
        func_70296_d();
    }

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        super.func_189515_b(tag);
        tag.func_74772_a("Power", power);
        tag.func_74778_a("OwnerTeam", ownerTeam);
        return tag;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        power = tag.func_74763_f("Power");
        ownerTeam = OwnerTeamNbt.normalize(tag.func_74779_i("OwnerTeam"));
    }

    @Override
    public NBTTagCompound func_189517_E_() {
        return func_189515_b(new NBTTagCompound());
    }

    @Override
    public SPacketUpdateTileEntity func_189518_D_() {
        return new SPacketUpdateTileEntity(field_174879_c, 0, func_189517_E_());
    }

    @Override
    public void onDataPacket(NetworkManager manager, SPacketUpdateTileEntity packet) {
        func_145839_a(packet.func_148857_g());
    }
}
