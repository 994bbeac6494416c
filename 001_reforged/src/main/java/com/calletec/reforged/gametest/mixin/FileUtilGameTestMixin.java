/*
 * Redirects the Path.toRealPath call inside FileUtil.createDirectoriesSafe to return
 * path.toAbsolutePath().normalize(). The path then never needs to exist, symbolic links are not
 * followed, and the LinkOption arguments passed by the caller are ignored.
 */
package com.calletec.reforged.gametest.mixin;

import java.nio.file.LinkOption;
import java.nio.file.Path;

import net.minecraft.FileUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(FileUtil.class)
public abstract class FileUtilGameTestMixin {
    @Redirect(method = "createDirectoriesSafe", at = @At(value = "INVOKE", target = "Ljava/nio/file/Path;toRealPath([Ljava/nio/file/LinkOption;)Ljava/nio/file/Path;"))
    private static Path calletec$useNormalizedSandboxPath(Path path, LinkOption[] options) {
        // Uses the normalized absolute path instead of resolving the real path.
        return path.toAbsolutePath().normalize();
    }
}
