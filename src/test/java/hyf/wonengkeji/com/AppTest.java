/*
 * Holds the shared set-up and helpers for Robolectric tests that run the app's screens against a
 * stub server in the same JVM. Before each test it resets the server store, the toast view, the IM
 * session and the IM bookkeeping, and registers a media content provider. After each test it
 * cancels the app's pending requests and fails if the app made any plain-http API call. The await,
 * settle and nextIntent helpers drive the paused main looper while background threads answer.
 * Other helpers inspect views and prepare data such as device photos and signed-in accounts
 * through direct HTTP calls.
 */
package hyf.wonengkeji.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SystemData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.ImClient;
import io.rong.imkit.RongIM;
import stubserver.DeviceMediaStore;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the job tests: the stub server runs in this JVM, the device's media store is registered, and
 * helpers wait for network answers by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Password for every account created by account and signedIn.
     */
    public static final String PASSWORD = "abc12345";

    @BeforeClass
    public static void startServer() {
        // Runs before the first test of each subclass, so the server is up before any request is
        // sent.
        StubServer.ensureStarted();
    }

    @Before
    public void freshDevice() {
        // Reset before each test so that server-side state from an earlier test does not carry
        // over.
        Store.reset();
        // Cleared so toast() does not return a message left by the previous test.
        HyfToast.textview = null;
        RongIM.getInstance().logout();
        ImClient.reloads.clear(); // screens of the last test, never paused
        ImClient.redraws.clear();
        // Registers DeviceMediaStore under the "media" authority, the one MediaStore content URIs
        // use, so those URIs resolve to it during the test.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    @After
    public void dropRequests() {
        // The filter accepts every request, so nothing still pending can deliver a response into
        // the next test.
        YouMaiApplication.getRequestQueue().cancelAll(request -> true);
        // Reads the shared store under its lock. The text comparison passes only when nothing was
        // recorded, i.e. the list prints as "[]".
        synchronized (Store.current) {
            assertEquals("app calls over plain http", "[]", Store.current.cleartextApi.toString());
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; answers arrive from background threads. */
    public static void await(String what, BooleanSupplier condition) {
        // Real-time deadline of 15 s. Each round advances the main looper by 20 ms so posted
        // callbacks run, checks the condition, then sleeps 20 ms so background threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        // fail throws AssertionError, so a timeout ends the test with the caller's description.
        fail("timed out waiting for " + what);
    }

    /** Lets pending requests finish for a moment (for checks that something did not happen). */
    public static void settle() {
        // Unlike await there is no condition: it always spends about 1.5 s, then idles once more
        // so callbacks posted during the last sleep also run.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are ready to be clicked and read.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the app starts the given screen (skipping others) and opens it with that intent. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextIntent(screen.getName());
        return open(screen, intent);
    }

    /** Waits until the app starts an intent for the given component class name, or with that action. */
    public static Intent nextIntent(final String classOrAction) {
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        await("start of " + classOrAction, () -> {
            Intent i;
            // Each getNextStartedActivity call removes an intent from the queue, so intents that
            // do not match and were started earlier are dropped for good.
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                // Matches either the intent's action, e.g. Intent.ACTION_VIEW for the installer,
                // or the component's full class name as passed by next.
                if (classOrAction.equals(i.getAction())
                        || (i.getComponent() != null && i.getComponent().getClassName().equals(classOrAction))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The latest message shown by HyfToast or by a plain Toast. */
    public static String toast() {
        // Once a HyfToast view is set, it wins over plain toasts, so an older HyfToast message can
        // hide a newer plain one; that is why awaitToast checks both.
        if (HyfToast.textview != null) {
            return HyfToast.textview.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static void awaitToast(final String text) {
        await("toast " + text, () -> text.equals(toast()) || text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        // performClick runs the listener synchronously; the short idle then runs any work the
        // listener posted to the main looper.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** The first shown view under root whose text equals the given one, or null. */
    public static View withText(View root, String text) {
        // Depth-first and pre-order: a TextView is tested before its children. Only a shown view
        // whose whole text matches counts.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All text shown under root, joined by newlines. */
    public static String shownText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view ends the walk for its whole subtree, so text under a GONE container is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The first RecyclerView under the view (a PullLoadMoreRecyclerView's list). */
    public static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The instanceof test in the loop condition makes a leaf that is not a group end the
        // search at once with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A small one-colour PNG on the device, listed in its media store (newest last). */
    public static File devicePhoto(String name, int color) throws Exception {
        // Written into the app's external Pictures folder; reusing a name overwrites the earlier
        // file.
        File file = new File(app().getExternalFilesDir("Pictures"), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        // Only the DATA column is set, pointing the media store row at the file's path.
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** The SMS code the server logged last for the number. */
    public static String smsCode(String mobile) throws Exception {
        // The log path comes from the stub.log system property, with a default relative to the
        // working directory.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.log", "target/stub-server.log")),
                StandardCharsets.UTF_8);
        String prefix = "SMS code for " + mobile + ": ";
        // Scans from the last line back, so when several codes went to one number the latest wins.
        // The code is the trimmed rest of the line after the prefix.
        for (int i = lines.size() - 1; i >= 0; i--) {
            int at = lines.get(i).indexOf(prefix);
            if (at >= 0) {
                return lines.get(i).substring(at + prefix.length()).trim();
            }
        }
        // fail throws, so the return below is never reached.
        fail("no SMS code logged for " + mobile);
        return null;
    }

    /** A plain HTTP call to the stub server (set-up that a test's job does not cover); form is key, value, ... */
    public static String http(String method, String url, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            // Arguments are read two at a time, e.g. "mobile", "100", "smstype", "reg" gives
            // mobile=100&smstype=reg. An odd count throws ArrayIndexOutOfBoundsException on form[i
            // + 1].
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status 400 and above is read from the error stream so the caller still gets the server's
        // error body; a null error stream yields an empty string.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at end of stream; with a non-empty buffer, 0 is not returned
        // before the end.
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Registers a user through the server and signs in; answers the login ({"token","im_token"}). */
    public static JSONObject account(String mobile) throws Exception {
        // Order matters: getsmscode makes the server log a code, and smsCode then reads it from
        // the log for the reg call. The reg answer is not checked.
        http("POST", "https://www.app.example/api/v2/getsmscode", null, "mobile", mobile, "smstype", "reg");
        http("POST", "https://www.app.example/api/v2/reg", null, "mobile", mobile, "smscode", smsCode(mobile),
                "password", PASSWORD, "password2", PASSWORD);
        return new JSONObject(http("POST", "https://www.app.example/api/v2/login", null,
                "mobile", mobile, "password", PASSWORD));
    }

    /** An account whose tokens the app holds, as after signing in. */
    public static JSONObject signedIn(String mobile) throws Exception {
        JSONObject login = account(mobile);
        SystemData data = new SystemData(app());
        // Both values are copied from the login answer into SystemData; a missing key makes
        // getString throw JSONException.
        data.setToken(login.getString("token"));
        data.setIMToken(login.getString("im_token"));
        return login;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so the interrupt stays visible
            // to callers.
            Thread.currentThread().interrupt();
        }
    }
}
