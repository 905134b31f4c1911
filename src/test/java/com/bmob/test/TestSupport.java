/*
 * Test helpers. await checks its condition every 10 ms for up to 20 s and throws an AssertionError
 * after that. resetSingletons works by reflection over each class's own declared fields.
 */
package com.bmob.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, and drops the singletons that keep an earlier test's context. */
public final class TestSupport {

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling first runs every task posted to the main looper, so callbacks delivered there
            // can make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                // Only a static field declared with exactly the class's own type is cleared; other
                // static fields keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
