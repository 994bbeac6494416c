// Stand-in for the host class net.minecraft.client.renderer.block.model.ItemCameraTransforms: holds only the members this mod calls.
package net.minecraft.client.renderer.block.model;

public class ItemCameraTransforms {
    public enum TransformType { NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI, GROUND, FIXED }

    public static final ItemCameraTransforms field_178357_a = new ItemCameraTransforms();
}
