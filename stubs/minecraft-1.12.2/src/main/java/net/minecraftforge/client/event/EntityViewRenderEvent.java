// Stand-in for the host class net.minecraftforge.client.event.EntityViewRenderEvent: holds only the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.entity.Entity;
import net.minecraftforge.fml.common.eventhandler.Event;

public class EntityViewRenderEvent extends Event {
    private final Entity entity;
    private final double renderPartialTicks;

    public EntityViewRenderEvent(Entity entity, double renderPartialTicks) {
        this.entity = entity;
        this.renderPartialTicks = renderPartialTicks;
    }

    public Entity getEntity() { return entity; }
    public double getRenderPartialTicks() { return renderPartialTicks; }

    public static class CameraSetup extends EntityViewRenderEvent {
        private float yaw, pitch, roll;

        public CameraSetup(Entity entity, double partial, float yaw, float pitch, float roll) {
            super(entity, partial);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        /**
         * Values set here are stored, but nothing reads them back; Forge's renderer turns the
         * camera by them.
         */
        public void setYaw(float value) { yaw = value; }
        public void setPitch(float value) { pitch = value; }
        public void setRoll(float value) { roll = value; }
    }
}
