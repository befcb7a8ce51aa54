package com.valrera.android.xsbusi.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belmevan.android.qmtf.AppActivity;
import com.valrera.android.xsbusi.ServiceManager;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the game as it starts on a device: a stand-in server of its own behind the manifest's
 * setting, then the launcher activity. What the stand-ins write out is kept for the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected GameServer server;
    protected AppActivity activity;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private PrintStream stdout;
    private final Map<String, Integer> consumed = new HashMap<>();

    @Before
    public void startGame() throws Exception {
        // One server per test; BaseService appends each action straight after the address, so the
        // address ends with "/".
        server = GameServer.start(0);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Set before the activity starts, because the first fetches are made during its start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(packageName)
            .applicationInfo.metaData.putString("XSBUSI_SERVER_URL", "http://127.0.0.1:" + server.getPort() + "/");
        // ServiceManager's map is static and outlives a test. Without clearing it, services from
        // the last test would keep their configs and counters.
        clearServices();
        stdout = System.out;
        // Captured before the start, so output from the first fetch is kept. autoflush makes each
        // println visible to written() at once.
        System.setOut(new PrintStream(written, true));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // RedPacketService fetches at start, so every test begins only once its config has come.
        waitFor(() -> ServiceManager.getService(RedPacketService.class).config != null);
    }

    @After
    public void stopGame() {
        System.setOut(stdout);
        server.stop();
    }

    /** Forgets the services made, as a new start of the app does. */
    protected static void clearServices() throws Exception {
        Field services = ServiceManager.class.getDeclaredField("services");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, as answers come in from the server. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, before failing with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected String written() {
        return written.toString();
    }

    /** How many times the text has been written out. */
    protected int count(String text) {
        // The limit -1 keeps trailing empty parts, so a match at the very end still counts: "ab
        // ab" splits into 3 parts, which gives 2.
        return written().split(Pattern.quote(text), -1).length - 1;
    }

    /** The argument of the last script XsSDKCall.Instance.name('...') evaluated, as JavaScript reads it. */
    protected String lastScript(String name) {
        // "." stops at line ends and (.*) is greedy, so a match runs to the last "')" on its line.
        Matcher m = Pattern.compile("XsSDKCall\\.Instance\\." + name + "\\('(.*)'\\)").matcher(written());
        String last = null;
        while (m.find()) last = m.group(1);
        return last == null ? null : jsString(last);
    }

    /** The text of a single-quoted JavaScript string, its escaped quotes and backslashes read back. */
    private static String jsString(String literal) {
        // Only characters other than a quote or backslash, or escaped pairs: a bare quote means
        // the match ran past the end of the string.
        assertTrue("the string ends early: " + literal, literal.matches("([^'\\\\]|\\\\.)*"));
        // For example, the literal it\'s reads back as it's.
        return literal.replaceAll("\\\\(.)", "$1");
    }

    /** The JSON of the next XSSdkCallback of the action, once it has come. */
    protected JSONObject callback(String action) throws InterruptedException {
        // A per-action count, so each call waits for the next callback: the second call for
        // redpacket_got waits for the second one written.
        int n = consumed.merge(action, 1, Integer::sum);
        // MULTILINE anchors ^ and $ at each line, so every [js] line is a separate match.
        Pattern pattern = Pattern.compile("^\\[js\\] window\\.XSSdkCallback\\('" + action + "','(.*)'\\)$", Pattern.MULTILINE);
        List<String> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            for (Matcher m = pattern.matcher(written()); m.find(); ) found.add(m.group(1));
            return found.size() >= n;
        });
        return JSON.parseObject(jsString(found.get(n - 1)));
    }
}
