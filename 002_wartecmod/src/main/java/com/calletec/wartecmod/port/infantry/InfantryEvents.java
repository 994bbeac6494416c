/*
 * Builds infantry event messages, sends them to clients near a point, and handles game events that
 * keep infantry state per world and per player. message() packs the held gun's Id and a kind bit
 * field; shot() adds eye position and aim, while airburst() builds its own message with entity id
 * -1 and event 8. Server world unload and end-of-tick events go to the ballistics, fire-control
 * and squad systems. Death and logout cancel weapon actions, and login and respawn reset input
 * tags in the player's entity data.
 */
package com.calletec.wartecmod.port.infantry;

import com.calletec.wartecmod.port.garrison.SquadTactics;
import com.calletec.wartecmod.port.network.WarTechNetwork;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;

@Mod.EventBusSubscriber(modid = "wartecmod")
public final class InfantryEvents {

    /**
     * Nothing is sent when field_72995_K is set or kind is outside 0 to 3. Otherwise the message
     * goes to clients within 224 blocks of the point in this world's dimension, with a serial
     * drawn from the world's random generator.
     */
    public static void airburst(World world, double x, double y, double z, int kind) {
        if (world.field_72995_K || kind < 0 || kind > 3) {
            return;
        }
        InfantryEventMessage m = new InfantryEventMessage(-1, 8,
                world.field_73012_v.nextInt());
        m.kind = kind;
        m.x = x;
        m.y = y;
        m.z = z;
        WarTechNetwork.CHANNEL.sendToAllAround(m, new NetworkRegistry.TargetPoint(
                world.field_73011_w.getDimension(), x, y, z, 224));
    }

    /**
     * The gun is always the main-hand stack. Example: a suppressed RPK with arsenal code 3 packs
     * kind as 1 | 2 | (3 << 2) = 15.
     */
    private static InfantryEventMessage message(EntityLivingBase e, int event, int serial) {
        InfantryEventMessage m = new InfantryEventMessage(e.func_145782_y(), event, serial);
        ItemStack gun = e.func_184614_ca();
        m.weapon = InfantryWeapons.view(gun).func_186857_a("Id");
        // bit 0: RPK, bit 1: suppressed, higher bits: arsenal code
        m.kind = (gun.func_77973_b() == InfantryContent.RPK ? 1 : 0)
                | (InfantryAttachments.suppressed(gun) ? 2 : 0)
                | (Arsenal.code(gun) << 2);
        return m;
    }

    /**
     * The message carries no position or aim, and the shot value travels as its serial. It reaches
     * clients within 180 blocks of the entity.
     */
    public static void broadcast(EntityLivingBase e, int event, int shot) {
        WarTechNetwork.CHANNEL.sendToAllAround(message(e, event, shot), new NetworkRegistry.TargetPoint(
                e.field_71093_bK, e.field_70165_t, e.field_70163_u, e.field_70161_v, 180));
    }

    public static void shot(EntityLivingBase e, int serial, Vec3d aim) {
        InfantryEventMessage m = message(e, 0, serial);
        // The position comes from func_174824_e at partial tick 1, and the aim components are
        // narrowed to float.
        Vec3d pos = e.func_174824_e(1F);
        m.x = pos.field_72450_a;
        m.y = pos.field_72448_b;
        m.z = pos.field_72449_c;
        m.dx = (float) aim.field_72450_a;
        m.dy = (float) aim.field_72448_b;
        m.dz = (float) aim.field_72449_c;
        WarTechNetwork.CHANNEL.sendToAllAround(m, new NetworkRegistry.TargetPoint(
                e.field_71093_bK, e.field_70165_t, e.field_70163_u, e.field_70161_v, 180));
    }

    /**
     * Client worlds are ignored, so only server worlds have their ballistics, fire-control and
     * squad state dropped.
     */
    @SubscribeEvent
    public static void unload(WorldEvent.Unload e) {
        if (e.getWorld() instanceof WorldServer) {
            InfantryBallistics.unload((WorldServer) e.getWorld());
            NpcFireControl.unload(e.getWorld());
            SquadTactics.unload(e.getWorld());
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.WorldTickEvent e) {
        // Ballistics advance once per server world tick, in the END phase only.
        if (e.phase == TickEvent.Phase.END && !e.world.field_72995_K) {
            InfantryBallistics.tick((WorldServer) e.world);
        }
    }

    /**
     * Death cancels weapons only when field_72995_K is unset on the player's world, while logout
     * cancels without that check.
     */
    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntityLiving() instanceof EntityPlayer
                && !e.getEntityLiving().field_70170_p.field_72995_K) {
            cancel((EntityPlayer) e.getEntityLiving());
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        cancel(e.player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        resetInput(e.player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        resetInput(e.player);
    }

    /**
     * Clears InfantrySeq and both weapon id halves, then sets InfantryTrigger and InfantryAds to
     * -1 and InfantryActionAt to -10.
     */
    private static void resetInput(EntityPlayer p) {
        NBTTagCompound n = p.getEntityData();
        for (String key : new String[] {"InfantrySeq", "InfantryWeaponMost", "InfantryWeaponLeast"}) {
            n.func_82580_o(key);
        }
        n.func_74772_a("InfantryTrigger", -1L);
        n.func_74772_a("InfantryAds", -1L);
        n.func_74772_a("InfantryActionAt", -10L);
    }

    /**
     * Only stacks in field_70462_a are checked, and each one that InfantryContent.weapon accepts
     * is cancelled with the player's inventory passed along.
     */
    private static void cancel(EntityPlayer p) {
        for (ItemStack s : p.field_71071_by.field_70462_a) {
            if (InfantryContent.weapon(s)) {
                InfantryWeapons.cancel(p, p.field_71071_by, s);
            }
        }
    }

    /**
     * This handler and the attack handler below cancel left clicks on blocks and entities whenever
     * the main-hand stack is an infantry weapon.
     */
    @SubscribeEvent
    public static void left(PlayerInteractEvent.LeftClickBlock e) {
        if (InfantryContent.weapon(e.getEntityPlayer().func_184614_ca())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent e) {
        if (InfantryContent.weapon(e.getEntityPlayer().func_184614_ca())) {
            e.setCanceled(true);
        }
    }
}
