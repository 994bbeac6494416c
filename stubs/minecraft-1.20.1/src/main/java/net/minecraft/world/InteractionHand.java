// Stand-in for net.minecraft.world.InteractionHand: the mod only names the type.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
