// Stand-in for net.minecraft.network.syncher.EntityDataAccessor: the mod only passes these keys to SynchedEntityData.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
