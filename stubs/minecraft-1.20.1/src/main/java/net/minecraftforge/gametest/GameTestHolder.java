// Stand-in for net.minecraftforge.gametest.GameTestHolder: marks a class whose @GameTest methods belong to a mod.
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    /** The namespace the test templates are looked up in. */
    String value();
}
