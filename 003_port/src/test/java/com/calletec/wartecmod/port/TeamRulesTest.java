/*
 * Checks the team rules that NetworkTeamHelper.isFriendly and OwnershipAccess.mayUse apply. The
 * players come from player(), and each carries a random UUID and a team string in its entity data,
 * so only the stored team and the owner UUID passed in decide each result. An empty team string
 * stands for a player with no team.
 */
package com.calletec.wartecmod.port;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calletec.wartecmod.port.integration.NetworkTeamHelper;
import com.calletec.wartecmod.port.integration.OwnershipAccess;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;

import org.junit.jupiter.api.Test;

class TeamRulesTest {
    static final MinecraftServer SERVER = new MinecraftServer("owner");

    static EntityPlayerMP player(String name, String team) {
        WorldServer world = SERVER.func_71218_a(0);
        EntityPlayerMP player = new EntityPlayerMP(SERVER, world, new GameProfile(UUID.randomUUID(), name));
        NBTTagCompound persisted = new NBTTagCompound();
        // The team goes under WarTechTeam inside a compound stored as PlayerPersisted. These are
        // the key and compound these tests use to give a player a team.
        persisted.func_74778_a("WarTechTeam", team);
        player.getEntityData().func_74782_a("PlayerPersisted", persisted);
        return player;
    }

    @Test
    void sameTeamIsFriendlyNoTeamNeverAndPersonalOwnerOnly() {
        EntityPlayerMP alpha = player("a", "alpha"), alpha2 = player("b", "ALPHA "), bravo = player("c", "bravo");
        EntityPlayerMP loner = player("d", ""), other = player("e", "");
        // The stored team is "ALPHA " with a trailing space and the compared name is in another
        // case, yet the test expects a match. The comparison must therefore ignore case and
        // surrounding blanks.
        assertTrue(NetworkTeamHelper.isFriendly("ALPHA", alpha2));
        assertFalse(NetworkTeamHelper.isFriendly("ALPHA", bravo));
        // Two empty teams are not friendly, so having no team never matches anyone.
        assertFalse(NetworkTeamHelper.isFriendly("", other));
        // A team-owned facility serves its team; an unteamed one only its owner.
        assertTrue(OwnershipAccess.mayUse(alpha2, alpha.func_110124_au(), "alpha"));
        assertFalse(OwnershipAccess.mayUse(bravo, alpha.func_110124_au(), "alpha"));
        assertTrue(OwnershipAccess.mayUse(loner, loner.func_110124_au(), ""));
        assertFalse(OwnershipAccess.mayUse(other, loner.func_110124_au(), ""));
    }
}
