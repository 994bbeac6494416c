/*
 * Runs a per-player placement session for building structures around a base station, driven by NBT
 * requests. A begin request checks the station and the player's rights, opens a session with a
 * random token and a fresh GarrisonContainer, and returns the token. Later preview and build
 * requests must present that token and are revalidated each time before GarrisonBuildings plans or
 * places the structure. Sessions live in one static map keyed by player UUID and end on cancel,
 * logout, unload of the station's world, a failed access check, or 600 ticks without an accepted
 * request.
 */
package com.calletec.wartecmod.port.garrison;

import com.calletec.wartecmod.port.planning.PlanningAccessPolicy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

/** Authoritative base-building preview and commit protocol. */
@Mod.EventBusSubscriber(modid = "wartecmod")
public final class GarrisonPlacement
{
    private GarrisonPlacement() {}

    private static final Map<UUID, Session> sessions = new HashMap<UUID, Session>();

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e)
    {
        if (e.player instanceof EntityPlayerMP) sessions.remove(e.player.func_110124_au());
    }

    @SubscribeEvent
    public static void unload(WorldEvent.Unload e)
    {
        // Sessions whose station lives in the unloading server world are removed, so no container
        // outlives its world.
        if (e.getWorld() instanceof WorldServer)
            sessions.entrySet().removeIf(v -> v.getValue().container.terminal.func_145831_w() == e.getWorld());
    }

    private static final class Session
    {
        final GarrisonContainer container;
        final String token = UUID.randomUUID().toString();
        final int dimension;
        long expires;
        /**
         * Starting at -100 lets the first preview or build pass the five-tick throttle.
         */
        long last = -100L;
        long lastBuild = -100L;
        Session(GarrisonContainer c, EntityPlayerMP p)
        {
            container = c; dimension = p.field_71093_bK; expires = p.field_70170_p.func_82737_E() + 600L;
        }
    }

    public static NBTTagCompound handle(EntityPlayerMP p, NBTTagCompound request)
    {
        NBTTagCompound out = new NBTTagCompound();
        String action = request.func_74779_i("Action");
        out.func_74778_a("Action", action);
        // Action and RequestId are echoed so the client can match the reply to its request.
        out.func_74768_a("RequestId", request.func_74762_e("RequestId"));
        if ("cancel".equals(action))
        {
            // Cancel needs no token and always succeeds, even when there is no session.
            sessions.remove(p.func_110124_au()); return out;
        }

        long now = p.field_70170_p.func_82737_E();
        Session s = sessions.get(p.func_110124_au());
        if ("begin".equals(action))
        {
            BlockPos base = BlockPos.func_177969_a(request.func_74763_f("Base"));
            TileEntity t = p.field_70170_p.func_175667_e(base) ? p.field_70170_p.func_175625_s(base) : null;
            if (!(t instanceof GarrisonStationTile) || !GarrisonContent.isBase(t) || !((GarrisonStationTile) t).mayUse(p)
                    || !GarrisonAccess.mayOrder(p, PlanningAccessPolicy.scope(p))) { out.func_74778_a("Error", "access"); return out; }
            // Drop expired sessions in this dimension before enforcing the session cap.
            sessions.entrySet().removeIf(e -> e.getValue().dimension == p.field_71093_bK && e.getValue().expires < now);
            // At 256 open sessions new players are refused, but a player replacing their own
            // session is not.
            if (sessions.size() >= 256 && !sessions.containsKey(p.func_110124_au())) { out.func_74778_a("Error", "limits"); return out; }
            s = new Session(new GarrisonContainer(p, base.func_177958_n(), base.func_177956_o(), base.func_177952_p()), p);
            sessions.put(p.func_110124_au(), s); out.func_74778_a("Token", s.token); return out;
        }
        // Token, dimension and expiry must all match, so a newer begin or a change of dimension
        // invalidates the old token.
        if (s == null || !s.token.equals(request.func_74779_i("Token")) || s.dimension != p.field_71093_bK || s.expires < now)
        { out.func_74778_a("Error", "placement_expired"); return out; }
        GarrisonContainer c = s.container; TileEntity t = c.terminal;
        // Rights are rechecked on every call. The player must be alive and not spectating, the
        // station must still be the tile at its position and within 96 blocks, and the scopes must
        // still agree. Any failure ends the session.
        if (p.field_70128_L || p.func_175149_v() || t.func_145837_r() || p.field_70170_p.func_175625_s(t.func_174877_v()) != t
                || p.func_174831_c(t.func_174877_v()) > 96D * 96D || !c.scope.equals(PlanningAccessPolicy.scope(p))
                || !c.scope.equals(PlanningAccessPolicy.scope(t)) || !GarrisonAccess.mayOrder(p, c.scope))
        { sessions.remove(p.func_110124_au()); out.func_74778_a("Error", "access"); return out; }
        out.func_74778_a("Token", s.token);
        if ("preview".equals(action))
        {
            // Previews and builds are throttled separately to one per five ticks; for example, a
            // preview at tick 100 blocks another until tick 105.
            if (now - s.last < 5L) { out.func_74778_a("Error", "wait"); return out; }
            s.last = now;
        }
        else if ("build".equals(action))
        {
            if (now - s.lastBuild < 5L) { out.func_74778_a("Error", "wait"); return out; }
            s.lastBuild = now;
        }
        // Each request that gets this far pushes expiry 600 ticks ahead.
        s.expires = now + 600L;

        GarrisonBuildings.Kind kind = GarrisonBuildings.Kind.read(request.func_74779_i("Building"));
        int rot = request.func_74762_e("Rotation");
        BlockPos origin = BlockPos.func_177969_a(request.func_74763_f("Origin"));
        // Unknown building kinds and rotations outside 0 to 3 are rejected before any planning.
        if (kind == null || rot < 0 || rot > 3) { out.func_74778_a("Error", "invalid"); return out; }
        if ("preview".equals(action)) out.func_74782_a("Plan", GarrisonBuildings.preview(p, c, kind, rot, origin));
        else if ("build".equals(action))
        {
            String error = GarrisonBuildings.build(p, c, request); out.func_74778_a("Error", error);
            // A successful build clears the container's stored preview.
            if (error.isEmpty()) { out.func_74757_a("Built", true); c.buildPreview = null; }
        }
        else out.func_74778_a("Error", "invalid");
        out.func_74772_a("Origin", origin.func_177986_g()); out.func_74768_a("Rotation", rot);
        out.func_74778_a("Building", kind.name()); out.func_74778_a("Token", s.token); return out;
    }
}
