// Stand-in for the host interface net.minecraftforge.fml.common.registry.IEntityAdditionalSpawnData: holds only the members this mod calls.
package net.minecraftforge.fml.common.registry;

import io.netty.buffer.ByteBuf;

public interface IEntityAdditionalSpawnData {
    void writeSpawnData(ByteBuf buffer);

    void readSpawnData(ByteBuf buffer);
}
