package pelnotia.Chartz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The running chart server stand-in's request log (stubs/start), and waits for the app's
 * background work to land on the main thread.
 */
final class StandIn {
    private static final Path LOG = Paths.get("target/stubs/requests.log");

    /** Runs the main looper until done holds, for 20 s at most. */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /** How many requests the stand-in has logged so far. */
    static int mark() {
        return lines().size();
    }

    /** Waits for a request logged after mark, as "METHOD path?query status", and returns it. */
    static String await(int mark, String request) {
        idleUntil(() -> {
            List<String> lines = lines();
            return lines.subList(mark, lines.size()).contains(request);
        });
        return request;
    }

    static List<String> lines() {
        try {
            return Files.exists(LOG) ? Files.readAllLines(LOG) : List.of();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
