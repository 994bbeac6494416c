/*
 * Keeps an optional compound tag on the tile and saves and loads it under WarTechDisplayPayload,
 * copying it each way so the field and the saved tag never share an instance.
 */
package com.calletec.wartecmod.port.gameplay;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

public class TileEntityWarTechVisual extends TileEntity {
    public NBTTagCompound displayPayload;

    @Override
    public NBTTagCompound func_189515_b(NBTTagCompound tag) {
        super.func_189515_b(tag);
        if (displayPayload != null) {
            tag.func_74782_a("WarTechDisplayPayload", displayPayload.func_74737_b());
        }
        return tag;
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) {
        super.func_145839_a(tag);
        // Anything stored under that key that is not a compound (type 10) loads as null.
        displayPayload = tag.func_150297_b("WarTechDisplayPayload", 10)
                ? tag.func_74775_l("WarTechDisplayPayload").func_74737_b() : null;
    }
}
