// Stand-in for com.mojang.blaze3d.platform.InputConstants: holds only the members this mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM }
}
