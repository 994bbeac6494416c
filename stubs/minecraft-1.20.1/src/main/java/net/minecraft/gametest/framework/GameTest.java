// Stand-in for net.minecraft.gametest.framework.GameTest: holds only the members this mod calls.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A static method taking a GameTestHelper, run as a test in a copy of the named template. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** Template name. */
    String m_177046_() default "";

    /** Ticks the test may run before it fails. */
    int m_177042_() default 100;

    /** Batch name; tests of one batch run side by side. */
    String m_177043_() default "default";
}
