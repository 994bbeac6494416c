// Stand-in for net.minecraft.FileUtil: the mod names it only as a mixin target; it calls no member.
package net.minecraft;

public final class FileUtil {
    private FileUtil() {}
}
