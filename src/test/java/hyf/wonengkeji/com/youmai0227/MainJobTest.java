/*
 * Tests the main shell (MainActivity) and its feed: the four tabs, feed paging and refresh, row
 * actions, the category strip, and the distance and label pickers, plus one test of the feed's row
 * adapter on its own. Posts are created through the stub server's post endpoint. startSignedOut
 * runs StartActivity until its caches are filled, then opens the shell signed out. row waits for
 * the feed to hold an exact row count before returning a laid-out row. Screens the app starts are
 * caught by their intents and opened by the test, and picker results are handed back by hand with
 * receiveResult.
 */
package hyf.wonengkeji.com.youmai0227;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import hyf.wonengkeji.com.Adapter.InformationFragment_ListFragment_RecycleViewAdapter;
import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Search.SearchInformationActivity;
import hyf.wonengkeji.com.Project02_Message.MessageFragment;
import hyf.wonengkeji.com.Project03_Follow.FollowFragment;
import hyf.wonengkeji.com.Project04_MineInformation.MineFragment;
import hyf.wonengkeji.com.Project_PublicActivity.LookPhoto;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.SystemData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.rong.imkit.fragment.ConversationListFragment;
import stubserver.Store;

public class MainJobTest extends AppTest {
    /**
     * The shown tab's label color and the other tabs' color, as ARGB ints compared with
     * getCurrentTextColor.
     */
    private static final int BLUE = 0xff517efd, GREY = 0xff666666;

    @Test
    public void recycledRowDropsTheRedPacketsQrCodeAndUnfoldedTextOfThePreviousPost() {
        // Two bare posts with no images and reward "0". Only post 1 gets a grabbed red packet and
        // a QR code URL.
        List<Map<String, Object>> posts = new ArrayList<>();
        for (String id : new String[]{"1", "2"}) {
            Map<String, Object> post = new HashMap<>();
            post.put("id", id);
            post.put("list_img", new ArrayList<Map<String, Object>>());
            post.put("reward", "0");
            posts.add(post);
        }
        Map<String, Object> grabbed = new HashMap<>();
        grabbed.put("red_user_id", "7");
        grabbed.put("red_head_pic", "");
        posts.get(0).put("rewardlog", new ArrayList<>(Collections.singletonList(grabbed)));
        posts.get(0).put("u_wx_code", "https://img.example/qr.png");
        // A plain Activity gives the adapter its context. One holder is bound to post 1 and then
        // to post 2, the way RecyclerView reuses a row.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        InformationFragment_ListFragment_RecycleViewAdapter adapter =
                new InformationFragment_ListFragment_RecycleViewAdapter(screen, posts);
        InformationFragment_ListFragment_RecycleViewAdapter.ViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(holder, 0);
        settle(); // the image loader starts with the screen
        assertEquals(View.VISIBLE, holder.rl_red.getVisibility());
        assertNotNull(holder.imageview_erweima01.getDrawable());
        holder.tv04.performClick(); // the text of post 1 unfolds
        adapter.onBindViewHolder(holder, 1); // post 2 has neither
        // Binding post 2 must hide the red-packet row, clear the QR image and fold the text back
        // to 5 lines; otherwise post 1's state would show on post 2.
        assertEquals(View.GONE, holder.rl_red.getVisibility());
        assertNull(holder.imageview_erweima01.getDrawable());
        assertEquals(5, holder.tv04.getMaxLines());
    }

    @Test
    public void feedComesBackOnceWhenTheInformationViewIsRebuilt() throws Exception {
        // One post is enough to see whether the rebuilt view loads the feed a second time.
        post(account("13800000001"), "1", "1", "出租信息", 0);
        MainActivity main = startSignedOut();
        row(feed(main), 1, 0);
        Fragment information = shown(main);
        // Detaching and then attaching the shown fragment destroys and recreates its view.
        main.getSupportFragmentManager().beginTransaction().detach(information).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(information).commitNow();
        ViewPager pages = (ViewPager) information.getView().findViewById(R.id.viewpager);
        // After the rebuild the pager still has one page, and the feed still has one row, with no
        // duplicate.
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals("出租信息", rowText(row(feed(main), 1, 0), R.id.tv04));
    }

    /** StartActivity fills the caches and, signed out, goes to LoginActivity; then the shell opens signed out. */
    private static MainActivity startSignedOut() {
        open(StartActivity.class);
        next(LoginActivity.class);
        // The shell reads these from ACache: two categories, three hot tags and the topic, as the
        // stub server serves them.
        await("categories", () -> ACache.get(app()).getAsJSONArray("V4_HYF08").length() == 2);
        await("hot tags", () -> ACache.get(app()).getAsJSONArray("V4_HYF09").length() == 3);
        await("topic", () -> ACache.get(app()).getAsJSONObject("V5_HYF01") != null);
        MainActivity main = open(MainActivity.class);
        // signed out, the shell's user-info request is refused (401) and the app opens the login screen
        assertEquals("0", nextIntent(LoginActivity.class.getName()).getStringExtra("type"));
        return main;
    }

    /** A post made through the server; photos are stored images added to it. */
    private static Store.Post post(JSONObject login, String category, String tags, String content, int photos)
            throws Exception {
        // The latitude is 0.01 degrees north of the position the map test shows as the user's own,
        // which the app shows as 1.11 km.
        http("POST", "https://api.example/api/v3/service/increase", login.getString("token"), "content", content,
                "category_id", category, "tags", tags, "price", "12", "lng", "114.15661812", "lat", "22.61498312",
                "distance", "广东省·深圳市");
        // The new post is taken as the last entry of Store.posts, so the POST must have appended
        // it.
        Store.Post p = Store.current.posts.get(Store.current.posts.size() - 1);
        for (int i = 0; i < photos; i++) {
            // Each photo is a blank 8×6 PNG, stored as a Store file named after the post id and
            // the photo index.
            BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            p.images.add(Store.current.putFile(png.toByteArray(), "p" + p.id + "_" + i + ".png"));
        }
        return p;
    }

    private static RecyclerView feed(Activity main) {
        RecyclerView feed = list(main.findViewById(R.id.pullLoadMoreRecyclerView));
        assertNotNull("no feed list", feed);
        return feed;
    }

    /** Waits for the feed to hold n rows and answers row i's view. */
    private static View row(RecyclerView feed, int n, int i) {
        // Waits for exactly n rows, so a wrong count times out instead of passing early.
        await(n + " rows", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == n);
        feed.scrollToPosition(i);
        await("row " + i, () -> feed.findViewHolderForAdapterPosition(i) != null);
        return feed.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The stub server's log so far. */
    private static String log() throws Exception {
        // Reads the file the stub server logs to: the stub.log property if set, or else a default
        // path under target.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.log", "target/stub-server.log"))),
                "UTF-8");
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The visible fragment in frameLayout is the shown tab.
            if (f.isVisible() && f.getId() == R.id.frameLayout) {
                return f;
            }
        }
        return null;
    }

    private static void assertTab(MainActivity main, int shownTab) {
        int[] tabs = {R.id.rl_fragment01, R.id.rl_fragment02, R.id.rl_fragment03, R.id.rl_fragment04};
        int[] labels = {R.id.tv01, R.id.tv02, R.id.tv03, R.id.tv04};
        int[] bars = {R.id.rl_top01, R.id.rl_top02, R.id.rl_top03, R.id.rl_top04};
        // For each of the four tabs, only the shown one has the blue label and a visible top bar.
        for (int i = 0; i < 4; i++) {
            TextView label = (TextView) main.findViewById(tabs[i]).findViewById(labels[i]);
            assertEquals(i == shownTab ? BLUE : GREY, label.getCurrentTextColor());
            assertEquals(i == shownTab, main.findViewById(bars[i]).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void shellSignedOutSwitchesTabsShowsTopicAndPlaceAndSendsReleaseToLogin() {
        MainActivity main = startSignedOut();
        // Signed out, the shell shows Store's topic, the city and a distance of 10.
        assertEquals(Store.current.topic, text(main, R.id.scrollView1));
        assertEquals("深圳市", text(main, R.id.rlCity_tv));
        assertEquals("10", text(main, R.id.rlLength_tv));
        assertTab(main, 0);
        click(main, R.id.rl_fragment02);
        assertTab(main, 1);
        assertTrue(shown(main) instanceof MessageFragment);
        click(main, R.id.rl_fragment03);
        assertTab(main, 2);
        assertTrue(shown(main) instanceof FollowFragment);
        click(main, R.id.rl_fragment04);
        assertTab(main, 3);
        assertTrue(shown(main) instanceof MineFragment);
        click(main, R.id.rl_fragment01);
        assertTab(main, 0);

        click(main, R.id.rlSearch);
        nextIntent(SearchInformationActivity.class.getName());
        click(main, R.id.rlRelease);
        // Search opens without signing in. Releasing a post while signed out opens LoginActivity
        // with type "0".
        assertEquals("0", nextIntent(LoginActivity.class.getName()).getStringExtra("type"));
    }

    @Test
    public void messagesLoginReturnsToConversationListWithUnreadBadge() throws Exception {
        JSONObject seller = account("13800000002");
        account("13800000001");
        // The IM id is built as "im" plus the Store id of user 13800000001, who receives the text.
        http("POST", "http://im.server.example/im/send", null, "token", seller.getString("im_token"),
                "targetId", "im" + Store.current.byMobile("13800000001").id, "type", "text", "content", "在吗");
        MainActivity main = startSignedOut();
        click(main, R.id.rl_fragment02);
        click(main, R.id.btn_login);
        LoginActivity login = next(LoginActivity.class);
        // The messages tab's login button starts LoginActivity with type "1". Signing in there
        // returns to MainActivity with the same type, on the messages tab.
        assertEquals("1", login.getIntent().getStringExtra("type"));
        type(login, R.id.et01, "13800000001");
        type(login, R.id.et02, PASSWORD);
        click(login, R.id.rbtn_login);
        Intent back = nextIntent(MainActivity.class.getName());
        assertEquals("1", back.getStringExtra("type"));
        MainActivity signedIn = open(MainActivity.class, back);
        assertTab(signedIn, 1);
        // Signed in, the messages tab holds the IM library's conversation list, which shows the
        // unread text under a badge of 1.
        assertTrue(shown(signedIn) instanceof ConversationListFragment);
        await("unread badge", () -> "1".equals(text(signedIn, R.id.tv_MessageNum)));
        await("conversation", () -> withText(shown(signedIn).getView(), "在吗") != null);
    }

    @Test
    public void feedShowsPostsOfTwoUsersPagesAndRefreshes() throws Exception {
        JSONObject a = account("13800000001"), b = account("13800000002");
        // Ten posts by a and one newer post with five photos by b: 11 in all, one more than a page
        // of 10.
        for (int i = 1; i <= 10; i++) {
            post(a, "1", "1", "出租信息" + i, 0);
        }
        Store.Post photos = post(b, "1", "3", "招聘店员", 5);
        MainActivity main = startSignedOut();
        RecyclerView feed = feed(main);
        View first = row(feed, 10, 0);
        // b's post is the newest, so it comes first. Its second line shows a date-time and a view
        // count of 0.
        assertEquals(photos.user.nickname, rowText(first, R.id.tv02));
        assertTrue(rowText(first, R.id.tv03).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d +浏览量0"));
        assertEquals("招聘店员", rowText(first, R.id.tv04));
        assertEquals("￥12", rowText(first, R.id.tv07));
        // The post lies 0.01 degrees of latitude from the user's position, about 1.11 km.
        assertEquals("1.11km", rowText(first, R.id.tv06));
        assertEquals("共5张", rowText(first, R.id.tv_photoNum));
        // The grid shows 3 tiles while the count label reads all 5.
        assertEquals(3, ((GridView) first.findViewById(R.id.mygridview)).getAdapter().getCount());
        View second = row(feed, 10, 1);
        assertEquals(Store.current.byMobile("13800000001").nickname, rowText(second, R.id.tv02));
        assertEquals("出租信息10", rowText(second, R.id.tv04));
        // A post without photos hides the count label.
        assertEquals(View.GONE, second.findViewById(R.id.tv_photoNum).getVisibility());

        feed.scrollBy(0, 100000);
        // The second page brings the 11th row, a's oldest post.
        assertEquals("出租信息1", rowText(row(feed, 11, 10), R.id.tv04));
        // Records how long the server log is here, so only requests made after this point are
        // checked.
        int logged = log().length();
        feed.scrollBy(0, 100000);
        settle();
        assertEquals(11, feed.getAdapter().getItemCount());
        // With all 11 posts loaded, scrolling again sends no page request and the count stays at
        // 11.
        assertFalse(log().substring(logged).contains("get_service?page="));

        post(a, "1", "1", "新的信息", 0);
        // The refresh listener sits in SwipeRefreshLayout's private mListener. It is read by
        // reflection and called directly.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refresh resets to a first page of 10, with the newest post on top.
        await("refreshed", () -> feed.getAdapter().getItemCount() == 10
                && feed.findViewHolderForAdapterPosition(0) != null
                && "新的信息".equals(rowText(feed.findViewHolderForAdapterPosition(0).itemView, R.id.tv04)));
    }

    @Test
    public void postTextExpandsCountsViewAndCopies() throws Exception {
        Store.Post p = post(account("13800000001"), "1", "1", "长文本", 0);
        MainActivity main = startSignedOut();
        TextView content = (TextView) row(feed(main), 1, 0).findViewById(R.id.tv04);
        // The first tap unfolds the text to 100 lines and counts one view on the server. The
        // second tap folds it back to 5.
        content.performClick();
        assertEquals(100, content.getMaxLines());
        await("view counted", () -> p.view == 1);
        content.performClick();
        assertEquals(5, content.getMaxLines());
        // A long press copies the post text to the clipboard and toasts.
        content.performLongClick();
        assertEquals("复制成功", toast());
        assertEquals("长文本", ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }

    @Test
    public void photoOpensViewerAtThatPhotoAndSwipes() throws Exception {
        Store.Post p = post(account("13800000001"), "1", "1", "五张图", 5);
        MainActivity main = startSignedOut();
        GridView grid = (GridView) row(feed(main), 1, 0).findViewById(R.id.mygridview);
        // Five photos show as three tiles.
        await("tiles", () -> grid.getChildCount() == 3);
        // Tile 1 opens the viewer at photo 2 of 5, captioned with the post text. Paging to item 3
        // then shows 4/5.
        grid.getChildAt(1).findViewById(R.id.imageview).performClick();
        LookPhoto look = next(LookPhoto.class);
        assertEquals("2/5", text(look, R.id.tv01));
        assertEquals("五张图", text(look, R.id.tv02));
        ((ViewPager) look.findViewById(R.id.viewpager)).setCurrentItem(3);
        assertEquals("4/5", text(look, R.id.tv01));
        // Opening the viewer counts one view on the server.
        await("view counted", () -> p.view == 1);
    }

    @Test
    public void positionOpensMapWithBothPlaces() throws Exception {
        post(account("13800000001"), "1", "1", "看位置", 0);
        MainActivity main = startSignedOut();
        row(feed(main), 1, 0).findViewById(R.id.rl_position).performClick();
        MainGaoDeMap map = next(MainGaoDeMap.class);
        // The two positions differ by 0.01 degrees of latitude, shown as 1.11 km. The poster
        // appears under the default nickname.
        assertEquals("我的位置：纬度 22.60498312，经度 114.15661812", text(map, R.id.tv_mine));
        assertEquals("用户0001的位置：纬度 22.61498312，经度 114.15661812", text(map, R.id.tv_target));
        assertEquals("相距 1.11公里", text(map, R.id.tv_distance));
    }

    @Test
    public void categoryStripReloadsFeedOfThatCategory() throws Exception {
        JSONObject a = account("13800000001");
        post(a, "1", "1", "全国的信息", 0);
        post(a, "2", "1", "附近的信息", 0);
        MainActivity main = startSignedOut();
        assertEquals("全国的信息", rowText(row(feed(main), 1, 0), R.id.tv04));
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.rl_hzlistview);
        // The strip holds one view per cached category, two here.
        await("strip", () -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        // Picking the second category saves "2" in SystemData and restarts MainActivity. The new
        // feed holds only the category-2 post.
        assertEquals("2", new SystemData(app()).getUserNewNear(""));
        MainActivity reloaded = next(MainActivity.class);
        assertEquals("附近的信息", rowText(row(feed(reloaded), 1, 0), R.id.tv04));
    }

    @Test
    public void distanceAndLabelPickers() throws Exception {
        JSONObject a = account("13800000001");
        post(a, "1", "3", "招聘信息", 0);
        post(a, "1", "1", "求租信息", 0);
        MainActivity main = startSignedOut();
        row(feed(main), 2, 0);

        click(main, R.id.rlCity);
        Intent lengthIntent = nextIntent(MainLengthActivity.class.getName());
        MainLengthActivity length = open(MainLengthActivity.class, lengthIntent);
        ListView lengths = (ListView) length.findViewById(R.id.listview);
        // Item 2 of the distance list gives 5. The picker finishes, and its result is handed back
        // to the shell by hand.
        shadowOf(lengths).performItemClick(2);
        assertTrue(length.isFinishing());
        shadowOf(main).receiveResult(lengthIntent, shadowOf(length).getResultCode(), shadowOf(length).getResultIntent());
        assertEquals("5", text(main, R.id.rlLength_tv));
        // The shell then restarts itself, and the new one still shows 5.
        main = next(MainActivity.class);
        assertEquals("5", text(main, R.id.rlLength_tv));

        click(main, R.id.rlLabel);
        Intent labelIntent = nextIntent(MainLabelActivity.class.getName());
        MainLabelActivity label = open(MainLabelActivity.class, labelIntent);
        ListView labels = (ListView) label.findViewById(R.id.listview);
        // Four entries: "全部" at index 0 and then three tags. Item 2 saves label ID "3".
        assertEquals(4, labels.getAdapter().getCount());
        shadowOf(labels).performItemClick(2);
        assertEquals("3", new SystemData(app()).getLabelID());
        shadowOf(main).receiveResult(labelIntent, shadowOf(label).getResultCode(), shadowOf(label).getResultIntent());
        MainActivity labelled = next(MainActivity.class);
        // With label "3", only the post tagged "3" remains in the feed.
        assertEquals("招聘信息", rowText(row(feed(labelled), 1, 0), R.id.tv04));

        click(labelled, R.id.rlLabel);
        labelIntent = nextIntent(MainLabelActivity.class.getName());
        label = open(MainLabelActivity.class, labelIntent);
        shadowOf((ListView) label.findViewById(R.id.listview)).performItemClick(0); // 全部
        // Item 0 resets the label ID to "0", and the restarted shell lists both posts again.
        assertEquals("0", new SystemData(app()).getLabelID());
        shadowOf(labelled).receiveResult(labelIntent, shadowOf(label).getResultCode(), shadowOf(label).getResultIntent());
        row(feed(next(MainActivity.class)), 2, 0);
    }
}
