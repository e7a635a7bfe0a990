/*
 * Robolectric tests of the share screens and the red-packet flow, run against the Store server
 * model. Each test drives activities by clicks, long presses and raw touches. It then checks three
 * things: the ShareAction.shared record of shares (platform, web link, title, image), the Store's
 * claims, balances and bills, and the texts on screen. ShareAction.shared is static and outlives a
 * test, so it is emptied before each one. The helpers split the work: redPacketPost and claim
 * reach the server directly, shownView and shownById find visible views, and refresh fires the
 * feed's pull-to-refresh listener.
 */
package hyf.wonengkeji.com.youmai0227;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Query.BusinessInformationActivity;
import hyf.wonengkeji.com.RedPacket.RedDetailsActivity;
import hyf.wonengkeji.com.util.SystemData;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubserver.Store;

public class ShareJobTest extends AppTest {
    /**
     * POSTER funds and publishes the red packets; CLAIMER is the user who signs in and shares or
     * claims.
     */
    private static final String POSTER = "13700000001", CLAIMER = "13700000002";

    @Before
    public void noShares() {
        // Tests read shares by index, such as get(0) or get(i), so leftovers from an earlier test
        // would shift every index.
        ShareAction.shared.clear();
    }

    @Test
    public void longPressSharesToTheOnePlatformOnly() throws Exception {
        devicePhoto("photo", Color.RED);
        MainShareActivity share = open(MainShareActivity.class);
        View button = share.findViewById(R.id.rl_fenxiang02);
        // A long press is built by hand: DOWN, then idling the main looper 500 ms past the
        // long-press timeout so the long-press callback runs, then UP. The test checks that this
        // gives only the long-press platform (QQ) and not also the click's (QZONE).
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        await("closed", share::isFinishing);
        // Settling after the screen closes lets any late second share land before the count is
        // checked.
        settle();
        assertEquals(1, ShareAction.shared.size());
        assertEquals(SHARE_MEDIA.QQ, ShareAction.shared.get(0).platform);
    }

    /** Start (signed in) to the main shell. */
    private static MainActivity main() {
        // The caller must sign in first, because a signed-out start goes to LoginActivity instead
        // of MainActivity.
        open(StartActivity.class);
        return next(MainActivity.class);
    }

    /** A post with a red packet of yuan over count shares, paid from the poster's balance (a paid recharge). */
    private static Store.Post redPacketPost(String yuan, int count) throws Exception {
        JSONObject login = account(POSTER);
        // A paid order of 10000 gives the poster a balance to pay the packet from, so the post
        // below is accepted.
        Store.current.newOrder(Store.current.byMobile(POSTER), 10000, null).paid = true;
        // For example, yuan "10" and count 2 publish one post whose packet is split over two
        // shares.
        http("POST", "https://api.example/api/v3/service/increase", login.getString("token"), "content", "发红包啦",
                "category_id", "1", "tags", "1", "price", "1", "is_money", "2", "money_amount", yuan,
                "money_number", "" + count);
        // Takes the newest post, which holds only if the POST above appended exactly one post to
        // the store.
        return Store.current.posts.get(Store.current.posts.size() - 1);
    }

    private static void claim(String token, Store.Post post) throws Exception {
        // Claims through the server without any screen, so claims are stored in the order of the
        // calls.
        http("GET", "https://www.redshare.example/api/v3/reward/getReward?id=" + post.id, token);
    }

    /** The first shown view with the given id, once it shows. */
    private static View shownView(Activity main, int id) {
        // The one-slot array lets the lambda keep the view found on the poll that succeeds.
        View[] found = new View[1];
        await("view " + id, () -> (found[0] = shownById(main.getWindow().getDecorView(), id)) != null);
        return found[0];
    }

    /**
     * Searches depth-first and returns the first match that isShown, meaning it and all its
     * ancestors are visible. Unlike findViewById, it skips a hidden view that carries the same id
     * as a visible one.
     */
    private static View shownById(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shownById(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shown(Activity a, int id) {
        // Checks only the view's own visibility, not its ancestors', and throws if the activity
        // has no view with that id.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void shareAppSendsTheLinkWithReferralCodeToEachPlatform() throws Exception {
        signedIn(CLAIMER);
        devicePhoto("photo", Color.RED);
        MainActivity main = main();
        // The share title ends with the signed-in mobile as the referral code, so the test waits
        // until it is stored.
        await("mobile", () -> CLAIMER.equals(new SystemData(app()).getMobile("")));
        click(main, R.id.rl_fragment04);
        shownView(main, R.id.rlShareFriends).performClick();
        Intent intent = nextIntent(MainShareActivity.class.getName());
        // Pairs by index with platforms: 0 is a click on 01 giving WEIXIN_CIRCLE, 1 a long press
        // on 01 giving WEIXIN, 2 a click on 02 giving QZONE, 3 a long press on 02 giving QQ, and 4
        // a click on 03 giving SINA.
        int[] buttons = {R.id.rl_fenxiang01, R.id.rl_fenxiang01, R.id.rl_fenxiang02, R.id.rl_fenxiang02, R.id.rl_fenxiang03};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.SINA};
        for (int i = 0; i < buttons.length; i++) {
            // Each pass opens a fresh screen, because a share finishes the one before.
            MainShareActivity share = open(MainShareActivity.class, intent);
            View button = share.findViewById(buttons[i]);
            if (i == 1 || i == 3) button.performLongClick(); else button.performClick();
            await("closed", share::isFinishing);
            assertEquals("分享成功", toast());
            // Index i matches the loop only because each pass adds exactly one share to a list
            // that was emptied.
            ShareAction done = ShareAction.shared.get(i);
            assertEquals(platforms[i], done.platform);
            assertEquals("http://share.example/download/index.html", done.web.url);
            assertTrue(done.web.title, done.web.title.endsWith("推荐码：" + CLAIMER));
        }
        MainShareActivity share = open(MainShareActivity.class, intent);
        // A touch at (5,5) closes the screen without sharing, so the count stays at 5.
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(share.isFinishing());
        assertEquals(5, ShareAction.shared.size());
    }

    @Test
    public void shareToCircleClaimsRedPacketOnce() throws Exception {
        Store.Post post = redPacketPost("10", 2);
        signedIn(CLAIMER);
        MainActivity main = main();
        shownView(main, R.id.rl_follow).performClick();
        Intent intent = nextIntent(MainRedShareActivity.class.getName());
        MainRedShareActivity red = open(MainRedShareActivity.class, intent);
        // Waits until the prompt shows and the loading swipe view is hidden, so the button below
        // is live.
        await("share prompt", () -> shown(red, R.id.rl_SH01) && !shown(red, R.id.refrushSwipe));
        // The first button shares an image to WEIXIN_CIRCLE, then claims and shows the amount
        // panel.
        click(red, R.id.rl_SH01_btn01);
        await("amount", () -> shown(red, R.id.rl_SH03));
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.shared.get(0).platform);
        assertNotNull(ShareAction.shared.get(0).image);
        Store.User me = Store.current.byMobile(CLAIMER);
        assertEquals(1, post.reward.claims.size());
        // The claimed cents must match three things: the text shown through Store.money, the
        // claimer's whole balance, and a newest bill of type "3".
        long cents = post.reward.claims.get(0).cents;
        assertEquals(Store.money(cents), text(red, R.id.rl_SH01_tv03));
        assertEquals(cents, Store.current.balance(me));
        assertEquals("3", Store.current.bills(me).get(0).type);

        // The poster's row now shows the claimer.
        refresh(main);
        await("claimer on the row", () -> {
            View grid = shownById(main.getWindow().getDecorView(), R.id.mygridview_red);
            return grid != null && ((GridView) grid).getAdapter().getCount() == 1;
        });

        // Opening the same packet again shows the earlier amount with no second share; the list
        // stays at one.
        MainRedShareActivity again = open(MainRedShareActivity.class, intent);
        await("amount again", () -> shown(again, R.id.rl_SH03));
        assertEquals(Store.money(cents), text(again, R.id.rl_SH01_tv03));
        assertEquals(1, ShareAction.shared.size());
    }

    @Test
    public void dontShareClaimsTheLastShareAndAUsedUpPacketShowsTheServersMsg() throws Exception {
        // With one share, the single claim takes the whole 5 yuan, so the screen reads "5.00".
        Store.Post post = redPacketPost("5", 1);
        signedIn(CLAIMER);
        MainActivity main = main();
        shownView(main, R.id.rl_follow).performClick();
        Intent intent = nextIntent(MainRedShareActivity.class.getName());
        MainRedShareActivity red = open(MainRedShareActivity.class, intent);
        await("share prompt", () -> shown(red, R.id.rl_SH01));
        // The second button claims without sharing, so no share is recorded.
        click(red, R.id.rl_SH01_btn02);
        await("amount", () -> shown(red, R.id.rl_SH03));
        assertEquals("5.00", text(red, R.id.rl_SH01_tv03));
        assertTrue(ShareAction.shared.isEmpty());

        // A third user arrives after the only share is taken. The test checks that the screen
        // shows the server's message and that no new claim was stored.
        signedIn("13700000003");
        MainRedShareActivity late = open(MainRedShareActivity.class, intent);
        await("used up", () -> shown(late, R.id.rl_SH04) && !text(late, R.id.rl_finish06_tv).isEmpty());
        assertEquals("手慢了，红包已被领完", text(late, R.id.rl_finish06_tv));
        assertEquals(1, post.reward.claims.size());
        // Its details still show, with nothing claimed by this user.
        click(late, R.id.rl_finish06);
        RedDetailsActivity details = next(RedDetailsActivity.class);
        await("details", () -> "1/1个红包    剩余0.00元".equals(text(details, R.id.tv04)));
        // "0.00" is this user's own amount, since they claimed nothing; the line above shows all
        // shares taken.
        assertEquals("0.00", text(details, R.id.tv03));
    }

    @Test
    public void redDetailsShowSenderCountsAndClaimersWhoOpenTheirSellerPage() throws Exception {
        Store.Post post = redPacketPost("10", 3);
        // Claims run in order, third user first, so claims.get(1) is CLAIMER's, who is also left
        // signed in for the screen.
        claim(account("13700000003").getString("token"), post);
        claim(signedIn(CLAIMER).getString("token"), post);
        RedDetailsActivity details = open(RedDetailsActivity.class,
                new Intent(app(), RedDetailsActivity.class).putExtra("id", "" + post.id));
        ListView list = (ListView) details.findViewById(R.id.listview);
        await("claimers", () -> list.getCount() == 2);
        Store.Claim mine = post.reward.claims.get(1);
        assertEquals(Store.current.byMobile(POSTER).nickname, text(details, R.id.tv02));
        assertEquals(Store.money(mine.cents), text(details, R.id.tv03));
        // For example, 2 of 3 shares taken, with the remainder read from post.reward.left.
        assertEquals("2/3个红包    剩余" + Store.money(post.reward.left) + "元", text(details, R.id.tv04));
        // Builds the second row directly from the adapter, which relies on rows coming in the same
        // order as the store's claims.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(mine.user.nickname, ((TextView) row.findViewById(R.id.tv02)).getText().toString());
        assertEquals(Store.money(mine.cents) + "元", ((TextView) row.findViewById(R.id.tv04)).getText().toString());
        // The claim time must read as year-month-day hours:minutes:seconds.
        assertTrue(((TextView) row.findViewById(R.id.tv03)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        row.findViewById(R.id.img01).performClick();
        // The avatar click passes the claimer's id as a string extra named user_id.
        assertEquals("" + mine.user.id, nextIntent(BusinessInformationActivity.class.getName()).getStringExtra("user_id"));
    }

    private static void refresh(Activity main) throws Exception {
        View list = shownById(main.getWindow().getDecorView(), R.id.pullLoadMoreRecyclerView);
        // Assumes the first child of the shown list is its SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) list).getChildAt(0);
        // Reads the private listener field by reflection and calls onRefresh directly, with no
        // gesture or spinner. This breaks if the support library renames mListener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }
}
