// Stand-in for the HBM class com.hbm.tileentity.machine.TileEntitySiloHatch: holds only the members this mod calls (the door opens and closes over 60 ticks).
package com.hbm.tileentity.machine;

import com.hbm.interfaces.IDoor;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ITickable;

public class TileEntitySiloHatch extends TileEntity implements IDoor, ITickable {
    private static final int MOVE_TICKS = 60;
    private DoorState state = DoorState.CLOSED;
    private int timer;
    private boolean redstoneOnly, locked;

    @Override public DoorState getState() { return state; }
    public boolean isLocked() { return locked; }
    public void setRedstoneOnly(boolean value) { redstoneOnly = value; }

    @Override public void tryOpen() {
        if (state == DoorState.CLOSED) {
            state = DoorState.OPENING;
            timer = 0;
        }
    }

    @Override public void tryClose() {
        if (state == DoorState.OPEN) {
            state = DoorState.CLOSING;
            timer = 0;
        }
    }

    @Override public void func_73660_a() {
        if (state.isStationaryState() || ++timer < MOVE_TICKS) return;
        state = state == DoorState.OPENING ? DoorState.OPEN : DoorState.CLOSED;
        func_70296_d();
    }

    @Override public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        state = DoorState.values()[tag.func_74762_e("state")];
        timer = tag.func_74762_e("timer");
        redstoneOnly = tag.func_74767_n("redstoneOnly");
        locked = tag.func_74767_n("locked");
    }

    @Override public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        super.func_189515_b(tag);
        tag.func_74768_a("state", state.ordinal());
        tag.func_74768_a("timer", timer);
        tag.func_74757_a("redstoneOnly", redstoneOnly);
        tag.func_74757_a("locked", locked);
        return tag;
    }
}
