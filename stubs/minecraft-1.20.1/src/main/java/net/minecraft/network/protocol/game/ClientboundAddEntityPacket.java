// Stand-in for net.minecraft.network.protocol.game.ClientboundAddEntityPacket: the mod calls none of its members; NetworkHooks returns it as the spawn packet.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** What a client needs to add an entity: its id, type, place, motion and rotation. */
public record ClientboundAddEntityPacket(int id, EntityType<?> type, Vec3 position, Vec3 motion, float yRot, float xRot)
        implements Packet<ClientGamePacketListener> {
    public ClientboundAddEntityPacket(Entity entity) {
        this(entity.m_19879_(), entity.getType(), entity.m_20182_(), entity.m_20184_(), entity.m_146908_(), entity.m_146909_());
    }
}
