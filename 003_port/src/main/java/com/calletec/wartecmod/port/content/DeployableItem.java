package com.calletec.wartecmod.port.content;

import com.calletec.wartecmod.port.entity.WarTechEntityProfile;

import net.minecraft.item.Item;

/** The item a vehicle is packed into and deployed from; it names the vehicle's profile. */
public class DeployableItem extends Item {
    private final WarTechEntityProfile profile;

    public DeployableItem(WarTechEntityProfile profile) {
        this.profile = profile;
        func_77625_d(1);
    }

    public WarTechEntityProfile getProfile() {
        return profile;
    }
}
