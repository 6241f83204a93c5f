package om.spiderlegal.mobiledev.spider_legal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts MainActivity as Android does and talks to its channels through the engine's messenger. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DOCX =
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    protected static final byte[] BYTES = "contract".getBytes(StandardCharsets.UTF_8);

    protected MainActivity activity;

    protected BinaryMessenger messenger;

    protected void start() {
        // FileProvider keeps its paths per authority for the process; each test has new folders
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(
            androidx.core.content.FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.delegate.engine.getDartExecutor().getBinaryMessenger();
    }

    /** Sends method to channel with arguments given as key, value, key, value, ... */
    protected BinaryMessenger.Reply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return messenger.send(channel, method, arguments);
    }

    /** Opens a tracked Word document as the app does and answers its handle. */
    protected String openTracked() {
        BinaryMessenger.Reply reply = call("spider/legal_links", "openDocument", "bytes", BYTES,
            "name", "Lease.docx", "media_type", DOCX, "tracked", true);
        shadowOf(activity).getNextStartedActivity();
        return (String) ((Map<?, ?>) reply.result).get("handle");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a reply that a worker thread posts there has arrived. */
    protected static BinaryMessenger.Reply await(BinaryMessenger.Reply reply) throws InterruptedException {
        for (int i = 0; i < 1000 && !reply.answered; i++) {
            Thread.sleep(10);
            idle();
        }
        return reply;
    }
}
