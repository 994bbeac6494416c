// Stand-in for net.minecraft.gametest.framework.GameTestAssertException: what a failed game test assertion throws.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
