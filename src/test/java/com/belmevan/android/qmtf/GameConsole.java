package com.belmevan.android.qmtf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmevan.android.qmtf.common.JSNativeCommon;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The README's example; no test. It plays the Cocos engine's part: starts the launcher activity
 * under Robolectric, then reads the game's calls from standard input, one a line
 * ("methodName {json args}", or "methodName text"), and calls JSNativeCommon by name as the
 * engine's bridge does. A value returned is printed as "<= value"; the scripts evaluated back into
 * JavaScript are printed by the engine's stand-in as "[js] ...".
 */
@RunWith(RobolectricTestRunner.class)
public class GameConsole {

    /**
     * Running through JUnitCore lets Robolectric's runner set up Android for play. The exit code
     * is 0 only when it passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameConsole.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Two seconds let the start-up fetches answer before the first line is read.
        runLooper(2000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            // A line without a space calls the method with an empty argument.
            String argument = space < 0 ? "" : line.substring(space + 1).trim();
            try {
                // The engine's bridge finds a static method by name, whatever its access.
                Method method = JSNativeCommon.class.getDeclaredMethod(name, String.class);
                method.setAccessible(true);
                // The target is null because the method is static.
                Object value = method.invoke(null, argument);
                // void methods print nothing here; their answers show only as [js] lines.
                if (method.getReturnType() != void.class) {
                    System.out.println("<= " + value);
                }
            } catch (NoSuchMethodException e) {
                System.out.println("!! no method JSNativeCommon." + name + "(String)");
            } catch (Exception e) {
                // The cause is shown, because invoke wraps what the method threw in an
                // InvocationTargetException.
                System.out.println("!! " + name + " failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            // After each call, 800 ms for the server's answers to reach the main thread.
            runLooper(800);
        }
    }

    /**
     * Static and carried across calls, so the looper is advanced only by the real time passed
     * since the last advance.
     */
    private static long clock = System.currentTimeMillis();

    /**
     * Lets the main looper run while the server's answers come in, the device's clock keeping up
     * with the real one.
     */
    private static void runLooper(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advancing by the real time passed keeps anything posted with a delay on the main
            // looper in step with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
        }
    }
}
