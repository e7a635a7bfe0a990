/*
 * Drives the search, category-list, city-picker and category-manager screens under Robolectric
 * against the in-memory Store.current, checking row counts, cached values, toasts and started
 * intents. Most tests seed a seller's posts through SellerJobTest.post, open a screen and wait on
 * rows(...) before acting; lists page ten rows at a time, so eleven posts fill a first page of 10.
 * Two tests hold the Store.current monitor around UI actions to order them against server replies,
 * then settle(). failedMoreKeepsTheRows is the shared ending that breaks page two and checks the
 * shown page survives.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation;

import static hyf.wonengkeji.com.Project01_ReleaseInformation.Query.SellerJobTest.post;
import static hyf.wonengkeji.com.Project01_ReleaseInformation.Query.SellerJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import hyf.wonengkeji.com.DeviceGeocoder;
import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Category.CategoryIndormationActivity;
import hyf.wonengkeji.com.Project01_ReleaseInformation.City.LocationCityActivity;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Search.SearchInformationActivity;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.SysData_DW;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.R;
import hyf.wonengkeji.com.youmai0227.StartActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.Store;

public class SearchJobTest extends AppTest {

    @Test
    public void searchShowsOnlyTheLatestWordAndKeepsRowsWhenMoreFails() throws Exception {
        Store.User seller = seller();
        // Posted first, so it is the oldest of eleven and the only post left for page two. "冰柜"
        // and every "二手冰箱N" contain "冰", so the word "冰" matches all eleven while "冰柜" matches
        // only this one.
        Store.Post oldest = post(seller, "冰柜", "5", "");
        for (int i = 1; i <= 10; i++) {
            post(seller, "二手冰箱" + i, "5", "");
        }
        // Seeds the hot-tag cache key with an empty array before the screen opens; this test never
        // starts MainActivity, which is where searchByWordAndHotTag waits for that key to fill.
        ACache.get(app()).put("V4_HYF09", new JSONArray());
        SearchInformationActivity search = open(SearchInformationActivity.class);
        RecyclerView results = list(search.findViewById(R.id.pullLoadMoreRecyclerView));
        await("first page", () -> rows(results) == 10);
        // A late answer for "冰" (11 matches) must not replace the answer for "冰柜" (1 match); the
        // one-row assertion below checks that only the latest word's result is shown.
        synchronized (Store.current) { // both words are sent before either is answered
            type(search, R.id.et01, "冰");
            type(search, R.id.et01, "冰柜");
        }
        // Lets every held reply arrive before rows are counted.
        settle();
        assertEquals(1, rows(results));

        // Back to "冰": the list again shows a full page of 10 with "冰柜" alone on page two, which
        // the failing load-more needs.
        type(search, R.id.et01, "冰");
        await("first page of the word", () -> rows(results) == 10);
        failedMoreKeepsTheRows(results, oldest);
    }

    @Test
    public void categoryListLoadsAfterAStopBeforeTheAnswerAndKeepsRowsWhenMoreFails() throws Exception {
        Store.User seller = seller();
        // Oldest of eleven category-3 posts, so it alone sits on page two.
        Store.Post oldest = post(seller, "招聘0", "3", "");
        for (int i = 1; i <= 10; i++) {
            post(seller, "招聘" + i, "3", "");
        }
        new SystemData(app()).setLabelID("3");
        ActivityController<CategoryIndormationActivity> screen;
        synchronized (Store.current) { // the screen stops before the first page is answered
            screen = Robolectric.buildActivity(CategoryIndormationActivity.class).setup().pause().stop();
        }
        settle();
        // The first-page reply came while the screen was stopped; after restart and resume the
        // page must still appear.
        screen.restart().resume();
        RecyclerView list = list(screen.get().findViewById(R.id.pullLoadMoreRecyclerView));
        await("first page", () -> rows(list) == 10);
        failedMoreKeepsTheRows(list, oldest);
    }

    /**
     * Runs AppTest.account for 13800000002 and returns the store's user with that mobile, the
     * owner of every seeded post.
     */
    private static Store.User seller() throws Exception {
        account("13800000002");
        return Store.current.byMobile("13800000002");
    }

    @Test
    public void searchByWordAndHotTag() throws Exception {
        Store.User seller = seller();
        // Three posts in categories 3, 2 and 5; with an empty word all three are listed.
        post(seller, "招聘厨师", "3", "深圳市·南山区");
        post(seller, "出租单间", "2", "深圳市·南山区");
        post(seller, "二手冰箱", "5", "深圳市·南山区");
        signedIn("13800000001");
        open(StartActivity.class);
        MainActivity main = next(MainActivity.class);
        await("hot tags", () -> ACache.get(app()).getAsJSONArray("V4_HYF09").length() == 3);
        click(main, R.id.rlSearch);
        SearchInformationActivity search = next(SearchInformationActivity.class);
        RecyclerView results = list(search.findViewById(R.id.pullLoadMoreRecyclerView));
        View tags = search.findViewById(R.id.rlReCommend);
        await("all posts", () -> rows(results) == 3);

        // Only "二手冰箱" contains "冰箱", and the tag panel hides while a word is in the box.
        type(search, R.id.et01, "冰箱");
        await("matches", () -> rows(results) == 1);
        assertNotNull(withText(results, "二手冰箱"));
        assertEquals(View.GONE, tags.getVisibility());

        // The clear button shows the tags again and, with the box emptied, the list returns to all
        // three posts.
        click(search, R.id.rl_back_et);
        assertEquals(View.VISIBLE, tags.getVisibility());
        await("all posts again", () -> rows(results) == 3);
        // Tapping the "招聘" tag copies its text into the box and searches it, leaving only "招聘厨师".
        withText(search.findViewById(R.id.recycleView), "招聘").performClick();
        assertEquals("招聘", text(search, R.id.et01));
        await("tag matches", () -> rows(results) == 1);
        assertNotNull(withText(results, "招聘厨师"));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void cityPickerListsCitiesLocatesAndOpensSearch() throws Exception {
        Store.User seller = seller();
        post(seller, "招聘厨师", "3", "广东省·深圳市");
        post(seller, "出租单间", "2", "广州市·天河区");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but no last-known location exists yet, so positioning fails and
        // the stored location reads 广东省·深圳市.
        LocationCityActivity city = open(LocationCityActivity.class);
        await("no fix", () -> "定位失败".equals(text(city, R.id.tv_position)));
        assertEquals("广东省·深圳市", new SysData_DW(app()).getDW(""));

        // GPS location (22.53, 113.93) plus one geocoder address: the label becomes
        // locality·sub-locality, "深圳市·南山区", and the longitude is stored as the string "113.93".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.53);
        fix.setLongitude(113.93);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        DeviceGeocoder.addresses = Collections.singletonList(address);
        click(city, R.id.btn_position);
        await("fix", () -> "深圳市·南山区".equals(text(city, R.id.tv_position)));
        assertEquals("深圳市·南山区", new SysData_DW(app()).getDW(""));
        assertEquals("113.93", new SysData_DW(app()).getLng(""));

        GridView grid = city.findViewById(R.id.gridview);
        await("cities", () -> grid.getChildCount() == 2);
        assertEquals("深圳市", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("广州市", ((TextView) grid.getChildAt(1)).getText().toString());
        // Clicking position 1 starts search with extra "str" set to that city, 广州市.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("广州市", nextIntent(SearchInformationActivity.class.getName()).getStringExtra("str"));
    }

    @Test
    public void categoryListShowsPostsOfStoredLabelPaged() throws Exception {
        Store.User seller = seller();
        // One category-2 post plus eleven tagged "1,3"; label 3 matches the eleven, so page one
        // holds 10 led by the newest, 招聘11, a scroll adds the eleventh, and 出租单间 never shows.
        post(seller, "出租单间", "2", "");
        for (int i = 1; i <= 11; i++) {
            post(seller, "招聘" + i, "1,3", "");
        }
        new SystemData(app()).setLabelID("3");
        CategoryIndormationActivity category = open(CategoryIndormationActivity.class);
        RecyclerView list = list(category.findViewById(R.id.pullLoadMoreRecyclerView));
        await("first page", () -> rows(list) == 10);
        assertNotNull(withText(list, "招聘11"));
        list.scrollBy(0, 100000);
        await("second page", () -> rows(list) == 11);
        assertNull(withText(list, "出租单间"));
    }

    @Test
    public void manageCategoriesDragsAddsAndTaps() {
        ManagementCategoryActivity manage = open(ManagementCategoryActivity.class);
        RecyclerView grid = manage.recyclerview;
        await("cells", () -> grid.getChildCount() == 7);
        assertEquals("全部", cell(grid, 0));
        assertEquals("更多", cell(grid, 6));

        View first = grid.getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for a second is a long press; the drag start vibrates for 70 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(70, shadowOf(vibrator).getMilliseconds());
        // Moves right by 0.4, 0.8, 1.2 and 1.6 cell widths, idling 50 ms each; releasing at 1.6
        // widths drops "全部" one slot right, so "旅游" takes slot 0.
        for (int step = 1; step <= 4; step++) {
            long now = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE,
                    x + step * first.getWidth() * 0.4f, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        long up = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP,
                x + first.getWidth() * 1.6f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("旅游", cell(grid, 0));
        assertEquals("全部", cell(grid, 1));

        // Tapping "更多" adds a cell (7 to 8) and keeps "更多" last; tapping an ordinary cell only
        // toasts "点击".
        tap(grid, 6);
        await("added", () -> grid.getChildCount() == 8);
        assertEquals("更多", cell(grid, 7));
        tap(grid, 2);
        assertEquals("点击", toast());
    }

    /** The server fails on page 2 (its oldest post lost its user): the 10 rows shown stay after a load-more. */
    private static void failedMoreKeepsTheRows(RecyclerView list, Store.Post oldest) {
        oldest.user = null;
        list.scrollBy(0, 100000);
        // Lets the failed page-two reply be handled before counting; the first page of 10 must
        // remain.
        settle();
        assertEquals(10, rows(list));
    }

    /**
     * Reads tv01 in the cell at an adapter position; throws if that position has no laid-out view
     * holder.
     */
    private static String cell(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv01)).getText().toString();
    }

    /**
     * DOWN then UP at the cell centre 50 ms apart, far shorter than the one-second hold used for
     * dragging, then 500 ms idle so click handlers and toasts run.
     */
    private static void tap(RecyclerView grid, int position) {
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
