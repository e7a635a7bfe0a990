// The start command's host: runs the app under Robolectric (its host here) against the stub server.
// It starts the stub server and the device's media store, launches StartActivity, then follows each screen
// the app starts and prints its name with its visible text. Run: mvn test -Dtest=StartApp
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import hyf.wonengkeji.com.youmai0227.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        StubServer.ensureStarted();
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        print(screen);
        long quietUntil = System.currentTimeMillis() + Long.getLong("start.quietMs", 8000);
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                for (int i = 0; i < 100; i++) { // lets the screen's requests and timers settle
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    Thread.sleep(20);
                }
                print(screen);
                quietUntil = System.currentTimeMillis() + Long.getLong("start.quietMs", 8000);
            }
            Thread.sleep(50);
        }
    }

    private static void print(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("== Screen: " + screen.getClass().getSimpleName() + "\n" + text);
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
