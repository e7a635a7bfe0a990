package hyf.wonengkeji.com.youmai0227;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.util.ACache;

import org.junit.Test;

public class StartJobTest extends AppTest {
    @Test
    public void startSignedOutFetchesCachesAndOpensLogin() {
        open(StartActivity.class);
        next(LoginActivity.class);
        ACache cache = ACache.get(app());
        await("topic", () -> cache.getAsJSONObject("V5_HYF01") != null);
        assertNotNull(cache.getAsJSONArray("V4_HYF08"));
        assertEquals(stubserver.Store.current.categories.size(), cache.getAsJSONArray("V4_HYF08").length());
    }
}
