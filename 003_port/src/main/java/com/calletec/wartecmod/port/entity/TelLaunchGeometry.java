/*
 * Poses a launcher's animated scene for deployment and firing, and finds the missile node to
 * offset. Tactical profiles use Missile_R when slot is 1 and Missile_L otherwise, with Prepare and
 * Launch_R/Launch_L clips. Other profiles use a single Missile with Raise and Launch clips. pose
 * applies deployment to every node, then, only while timer is positive, plays the launch clip on
 * the column and pushes the missile along z.
 */
package com.calletec.wartecmod.port.entity;

public final class TelLaunchGeometry {
    private TelLaunchGeometry() {}

    public static int missileNode(AnimatedAssetScene scene, StrategicSystemProfile profile, int slot) {
        String prefix = profile.isTactical() ? slot == 1 ? "Missile_R" : "Missile_L" : "Missile";
        // Returns the first node whose name starts with the prefix, and throws if none does.
        for (int i = 0; i < scene.nodes.length; i++){
            if (scene.nodes[i].name.startsWith(prefix)){
                return i;
            }
        }
        throw new IllegalArgumentException("No rocket in " + profile.getId());
    }

    public static AnimatedAssetScene.Pose pose(AnimatedAssetScene scene, StrategicSystemProfile profile,
                                                float deployment, float timer, int slot) {
        AnimatedAssetScene.Pose pose = scene.pose();
        pose.apply(profile.isTactical() ? "Prepare" : "Raise",
                deployment * (profile.isTactical() ? 5.25f : 5f), node -> true);
        if (timer > 0f) {
            String columnNode = profile.isTactical() ? slot == 1 ? "Missile_R" : "Missile_L" : "Missile";
            pose.apply(profile.isTactical() ? slot == 1 ? "Launch_R" : "Launch_L" : "Launch",
                    (profile.isTactical() ? 0 : 5)
                            + Math.max(0f, timer - 1f) / 20f, node -> node.name.startsWith(columnNode)
                    || (!profile.isTactical() && "Hatch_Pivot".equals(node.name)));
            int node = missileNode(scene, profile, slot);
            // The launch travel is added to the node's rest z translation, overwriting the z value
            // the clip set.
            pose.translation[node][2] = scene.nodes[node].translation[2]
                    + (float) profile.launchTravel(timer);
        }
        return pose;
    }
}
