// Stand-in for the host class net.minecraft.util.MovementInput: holds only the members this mod calls.
// The player's movement keys as the client reads them each tick: forward/back, left/right, jump.
package net.minecraft.util;

public class MovementInput {
    public float field_78902_a;
    public float field_192832_b;
    public boolean field_78901_c;
}
