package com.calletec.wartecmod.port.cruise;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.text.TextComponentTranslation;

/** Sends the cruise messages (lang keys under "cruise."); a launch ordered without a player tells no one. */
public final class CruiseText {
    private CruiseText() {}

    public static void tell(EntityPlayer player, String key) {
        if (player != null) player.func_145747_a(new TextComponentTranslation("cruise." + key));
    }
}
