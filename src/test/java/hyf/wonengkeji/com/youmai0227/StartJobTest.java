/*
 * Robolectric tests of the start screen's routing. A signed-out start caches categories, hot tags
 * and the topic, then opens login. A signed-in start opens main. A stored token the server rejects
 * is cleared and login opens. With no network, start still moves on to login after a toast. A
 * newer version reported through the stub.appVersion property walks the update dialog, the storage
 * check, the download and the install intent. Static state changed for a test is put back in
 * finally blocks: the system property, FileProvider's root cache and the application's request
 * queue.
 */
package hyf.wonengkeji.com.youmai0227;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.SystemData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Store;

public class StartJobTest extends AppTest {
    @Test
    public void startSignedOutFetchesCachesAndOpensLogin() {
        open(StartActivity.class);
        next(LoginActivity.class);
        ACache cache = ACache.get(app());
        await("topic", () -> cache.getAsJSONObject("V5_HYF01") != null);
        // The two cached arrays must hold as many items as the store's categories and hot tags.
        assertEquals(Store.current.categories.size(), cache.getAsJSONArray("V4_HYF08").length());
        assertEquals(Store.current.hotTags.size(), cache.getAsJSONArray("V4_HYF09").length());
        assertTrue(cache.getAsJSONObject("V5_HYF01").toString().contains(Store.current.topic));
    }

    @Test
    public void startSignedInEarlierConnectsAndOpensMain() throws Exception {
        signedIn("13900000061");
        open(StartActivity.class);
        assertNotNull(nextIntent(MainActivity.class.getName()));
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        // The old value is kept so the finally block can restore or clear it for later tests.
        String before = System.getProperty("stub.appVersion");
        System.setProperty("stub.appVersion", "2");
        try {
            // Without this, getUriForFile below would resolve against the folders of an earlier
            // test's device.
            forgetFileProviderRoots();
            open(StartActivity.class);
            DiaLogActivity dialog = next(DiaLogActivity.class);
            assertEquals("2", text(dialog, R.id.tv_banben));
            assertTrue(text(dialog, R.id.content).length() > 0);
            assertTrue(text(dialog, R.id.wifi_tv).startsWith("当前网络:"));
            // With storage removed, confirming only raises the toast; the second confirm, with
            // storage mounted, goes on to the download.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            click(dialog, R.id.queding);
            awaitToast("SD卡不可用，请插入SD卡");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            click(dialog, R.id.queding);
            next(DiaLogActivity01.class);
            Intent install = nextIntent(Intent.ACTION_VIEW);
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "youmai.apk");
            assertEquals(FileProvider.getUriForFile(app(), "hyf.wonengkeji.com.youmai0227.fileprovider", apk),
                    install.getData());
            try (ZipFile zip = new ZipFile(apk)) {
                Scanner manifest = new Scanner(zip.getInputStream(zip.getEntry("AndroidManifest.xml")), "UTF-8");
                // The "\A" delimiter reads the whole entry as one token, so the check searches the
                // full manifest text.
                assertTrue(manifest.useDelimiter("\\A").next().contains("versionCode=\"2\""));
            }
        } finally {
            if (before == null) {
                System.clearProperty("stub.appVersion");
            } else {
                System.setProperty("stub.appVersion", before);
            }
        }
    }

    @Test
    public void tokenTheServerNoLongerKnowsIsClearedAndLoginOpens() throws Exception {
        signedIn("13900000062");
        // Replaces the stored token with one the server does not know, so start first reaches main
        // and then turns to login.
        new SystemData(app()).setToken("forgotten");
        open(StartActivity.class);
        next(MainActivity.class);
        Intent login = nextIntent(LoginActivity.class.getName());
        // Login opens with type "0", and the stored token is emptied.
        assertEquals("0", login.getStringExtra("type"));
        assertEquals("", new SystemData(app()).getToken("hyf006"));
    }

    @Test
    public void startWithNoNetworkStillMovesOnToLogin() throws Exception {
        Field queue = YouMaiApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        RequestQueue online = (RequestQueue) queue.get(null);
        // Every request fails as though the host could not be resolved. NoCache means no stored
        // response can answer instead.
        RequestQueue offline = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException {
                throw new UnknownHostException("no network");
            }
        }));
        // The queue must be started or its requests are never processed.
        offline.start();
        queue.set(null, offline);
        try {
            open(StartActivity.class);
            awaitToast("网络连接错误");
            assertNotNull(nextIntent(LoginActivity.class.getName()));
        } finally {
            offline.stop();
            // The private static queue is shared by the whole application, so it is stopped and
            // swapped back even when an assert fails.
            queue.set(null, online);
        }
    }

    /** FileProvider caches the folders of the device it first saw; each test has a fresh device with new ones. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
