/*
 * Keeps a list of launcher links in the detonator stack's NBT under KEY and fires them in one
 * pass. bind validates the launcher and the list, then appends a compound with the launcher UUID,
 * dimension and packed position. launch starts launchers already present in the player's world and
 * queues absent ones through OperationalChunks with a callback that launches after loading. Every
 * link not started immediately is written back, and a later successful callback removes its own
 * entry from the same stack.
 */
package com.calletec.wartecmod.port.integration;

import com.calletec.wartecmod.port.entity.EntityStrategicTel;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;

/** Links strategic TEL launchers to a chain detonator and launches them together. */
public final class TelChainDetonator {
    /**
     * Each entry is a compound holding Tel, Dimension and Position.
     */
    public static final String KEY = "WarTechTelLaunchers";

    private TelChainDetonator() {}

    /**
     * Without a tag this returns a new list not attached to the stack, so callers that change it
     * must store it back through tag.
     */
    private static NBTTagList links(ItemStack device) {
        return device.func_77942_o() ? device.func_77978_p().func_150295_c(KEY, 10) : new NBTTagList();
    }

    public static int count(ItemStack device) {
        return links(device).func_74745_c();
    }

    public static void clear(ItemStack device) {
        if (device.func_77942_o()) device.func_77978_p().func_82580_o(KEY);
    }

    /**
     * Creates the stack's compound on demand, so writes work on a fresh device.
     */
    private static NBTTagCompound tag(ItemStack device) {
        if (!device.func_77942_o()) device.func_77982_d(new NBTTagCompound());
        return device.func_77978_p();
    }

    /**
     * Links without a Tel UUID give null, which never equals a launcher in contains or remove and
     * makes launch count the link as failed.
     */
    private static UUID id(NBTTagCompound link) {
        return link.func_186855_b("Tel") ? link.func_186857_a("Tel") : null;
    }

    private static boolean contains(ItemStack device, UUID launcher) {
        NBTTagList list = links(device);
        for (int i = 0; i < list.func_74745_c(); i++) if (launcher.equals(id(list.func_150305_b(i)))) return true;
        return false;
    }

    /**
     * Copies every entry whose UUID differs, so duplicates of the launcher are all dropped while
     * entries without Tel survive.
     */
    private static void remove(ItemStack device, UUID launcher) {
        NBTTagList kept = new NBTTagList(), src = links(device);
        for (int i = 0; i < src.func_74745_c(); i++) if (!launcher.equals(id(src.func_150305_b(i)))) kept.func_74742_a(src.func_150305_b(i).func_74737_b());
        tag(device).func_74782_a(KEY, kept);
    }

    /**
     * Compares by reference, so only this exact stack instance counts, not an equal copy.
     */
    private static boolean held(EntityPlayer player, ItemStack device) {
        return player.func_184614_ca() == device || player.func_184592_cb() == device;
    }

    private static void tell(EntityPlayer player, String key, Object... args) {
        player.func_145747_a(new TextComponentTranslation("calletec.tel.chain." + key, args));
    }

    /** Sneaking links a loaded, targeted strategic TEL; otherwise the detonator is activated. */
    public static void bind(EntityPlayer player, ItemStack device, EntityStrategicTel launcher) {
        // Client-side calls and non-detonator items return silently, and each later check sends
        // one message for the first condition that fails.
        if (player == null || launcher == null || launcher.field_70170_p.field_72995_K
                || !UavChainDetonator.isDetonator(device)) {
            return;
        }
        if (launcher.getStrategicSystem().isTactical()) {
            tell(player, "strategic_only");
            return;
        }
        // Checks after this point apply only to linking.
        if (!player.func_70093_af()) {
            UavChainDetonator.activate(player, device);
            return;
        }
        if (!launcher.canOperate(player)) {
            tell(player, "denied");
            return;
        }
        // Linkable only with zero launch ticks, a loaded missile and hasTarget(0) true.
        if (launcher.getLaunchTicks() > 0 || !launcher.isMissileLoaded() || !launcher.hasTarget(0)) {
            tell(player, "not_ready");
            return;
        }
        if (contains(device, launcher.func_110124_au())) {
            tell(player, "duplicate");
            return;
        }
        // Only multi-detonators are capped here, at 64, the same number of entries launch reads.
        if (UavChainDetonator.isMultiDetonator(device) && count(device) >= 64) {
            tell(player, "full");
            return;
        }
        // Runs before links() so the list read next reflects any change it makes to the device.
        UavChainDetonator.prepareBinding(device);
        NBTTagList list = links(device);
        NBTTagCompound link = new NBTTagCompound();
        link.func_186854_a("Tel", launcher.func_110124_au());
        link.func_74768_a("Dimension", launcher.field_71093_bK);
        link.func_74772_a("Position", launcher.func_180425_c().func_177986_g());
        list.func_74742_a(link);
        // Storing the list back is needed because links() may have returned an unattached list.
        tag(device).func_74782_a(KEY, list);
        tell(player, "bound", launcher.func_70005_c_(), list.func_74745_c());
        player.field_71071_by.func_70296_d();
    }

    /**
     * Starts every linked TEL in the player's dimension. Launchers that are not loaded
     * are queued for chunk loading and stay linked until their launch succeeds.
     */
    public static void launch(EntityPlayerMP player, ItemStack device) {
        // Requires the exact held stack so the links read and rewritten belong to the device in
        // hand.
        if (player == null || player.field_70170_p.field_72995_K || !UavChainDetonator.isDetonator(device)
                || !held(player, device)) {
            return;
        }
        NBTTagList src = links(device), kept = new NBTTagList();
        int sent = 0, failed = 0, deferred = 0;
        // Only the first 64 entries are read; with 70 links the last 6 never reach kept and are
        // gone after the final write.
        for (int i = 0; i < Math.min(64, src.func_74745_c()); i++) {
            NBTTagCompound link = src.func_150305_b(i);
            UUID id = id(link);
            // Null when there is no server or the stored dimension gives no world.
            WorldServer world = player.func_184102_h() == null ? null : player.func_184102_h().func_71218_a(link.func_74762_e("Dimension"));
            // Links to another dimension or without an id count as failed but stay linked.
            if (id == null || world == null || player.field_70170_p != world) {
                failed++;
                kept.func_74742_a(link.func_74737_b());
                continue;
            }
            // A launcher found now starts immediately, and a failed start keeps the link.
            Entity live = world.func_175733_a(id);
            if (live instanceof EntityStrategicTel) {
                if (((EntityStrategicTel) live).beginLaunchFromDetonator(player)) sent++;
                else {
                    failed++;
                    kept.func_74742_a(link.func_74737_b());
                }
                continue;
            }
            // The stored position gives the chunk to request when the entity is not present.
            BlockPos pos = BlockPos.func_177969_a(link.func_74763_f("Position"));
            // The ticket key pairs player and launcher UUIDs. The first callback stays true only
            // while the player checks pass, the device is held and it still lists this launcher,
            // and the second tries the launch.
            boolean accepted = OperationalChunks.requestUntil(world, pos, 2,
                    "tel:" + player.func_110124_au() + ":" + id,
                    () -> !player.field_70128_L && player.field_71135_a != null && held(player, device)
                            && contains(device, id), () -> {
                        Entity loaded = world.func_175733_a(id);
                        // False while the entity is still absent, true once it is found, whether
                        // or not the launch started.
                        if (loaded == null) return false;
                        boolean ok = loaded instanceof EntityStrategicTel
                                && ((EntityStrategicTel) loaded).beginLaunchFromDetonator(player);
                        // Only a successful start removes the link.
                        if (ok) remove(device, id);
                        tell(player, ok ? "remote_launched" : "remote_failed");
                        player.field_71071_by.func_70296_d();
                        return true;
                    });
            if (accepted) deferred++;
            else failed++;
            // The device keeps the link until the launcher has actually launched.
            kept.func_74742_a(link.func_74737_b());
        }
        // Replaces the stored list, so only links started immediately disappear here.
        tag(device).func_74782_a(KEY, kept);
        tell(player, "launched", sent, failed);
        // Counts requests accepted, not launches; outcomes arrive later as remote_launched or
        // remote_failed.
        if (deferred > 0) tell(player, "queued", deferred);
        player.field_71071_by.func_70296_d();
    }
}
