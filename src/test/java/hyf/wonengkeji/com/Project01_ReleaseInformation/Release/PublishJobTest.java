/*
 * Exercises the publish screen ReleaseInformationActivity from the main feed through to the stored
 * post. It covers labelled text, photos picked in Choose_Photo or taken with the camera, a manual
 * position reverse-geocoded through the DeviceGeocoder shadow, and red packets paid from balance
 * or by a WeChat order. release signs in, starts the app, waits for the label list cached under
 * V4_HYF08 and picks the category. Sub-screens started for a result are opened by hand from the
 * captured intent, and back replays their result to the parent. Popups are driven through the
 * latest PopupWindow, and outcomes are checked against MainActivity's text, Store's posts, files,
 * orders and balance, and the stub server's log file.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.Release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.DeviceGeocoder;
import hyf.wonengkeji.com.Project04_MineInformation.Module00_PersonData.UpdateErweimaActivity;
import hyf.wonengkeji.com.Project_PublicActivity.Choose_Photo;
import hyf.wonengkeji.com.Project_PublicActivity.LookPhoto;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.MainGaoDeMapPosition;
import hyf.wonengkeji.com.youmai0227.R;
import hyf.wonengkeji.com.youmai0227.StartActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** Publishing: text with a label, photos, position, red packet by balance or WeChat, leaving with back. */
public class PublishJobTest extends AppTest {
    /**
     * The account release signs in as; its balance and orders are the ones checked in the
     * red-packet tests.
     */
    private static final String MOBILE = "13800000008";

    @Test
    public void textPostWithLabelShowsInTheFeed() throws Exception {
        ReleaseInformationActivity release = release("全国");
        assertEquals("发布全国信息", text(release, R.id.tv_title));
        click(release, R.id.rl_fabu);
        // Publishing with empty text is refused by toast.
        assertEquals("请填写您要发布的资讯内容", toast());
        type(release, R.id.editText01, "两室一厅");
        GridView labels = (GridView) release.findViewById(R.id.mygridview_label);
        // After tapping the second label and then the first, the text carries a single 【求租】 prefix
        // on its own line and the post is stored with tags "1".
        labels.performItemClick(null, 1, 1);
        labels.performItemClick(null, 0, 0);
        assertEquals("【求租】\n两室一厅", text(release, R.id.editText01));
        type(release, R.id.editText02, "1500");
        publishDirectly(release);

        MainActivity main = next(MainActivity.class);
        await("post in the feed", () -> shown(main).contains("【求租】\n两室一厅"));
        Store.Post p = Store.current.posts.get(0);
        assertEquals("1", p.categoryId);
        assertEquals("1", p.tags);
        assertEquals("1500", p.price);
        // Publishing directly attaches no reward.
        assertNull(p.reward);
    }

    @Test
    public void photosPickedAndTakenAreCompressedUploadedAndShown() throws Exception {
        // Nine gallery photos with different fill colours: one more than fit beside a taken photo
        // under the limit of nine.
        for (int i = 0; i < 9; i++) {
            devicePhoto("p" + i, 0xff102030 + i * 0x1010);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ReleaseInformationActivity release = release("全国");
        GridView grid = (GridView) release.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        Intent pick = nextIntent(Choose_Photo.class.getName());
        Choose_Photo chooser = open(Choose_Photo.class, pick);
        click(chooser, R.id.rl_fabu);
        awaitToast("最少选中一张图片");

        // Position 0 of the chooser grid is the camera tile; the capture intent carries an
        // EXTRA_OUTPUT media Uri.
        chooser.mGridView.performItemClick(null, 0, 0);
        Intent camera = nextIntent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the photo to the file of the media row the app gave it
        Cursor rows = app().getContentResolver().query(output, null, null, null, null);
        String path = null;
        while (rows.moveToNext()) {
            // Finds the media row whose first column equals the Uri's id and takes its DATA file
            // path.
            if (rows.getLong(0) == ContentUris.parseId(output)) {
                path = rows.getString(rows.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        }
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap(0xffcc3366).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with no data intent, since the photo is already in the EXTRA_OUTPUT file.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        // the taken photo comes first, selected; then 8 of the 9 gallery photos, and one too many
        for (int i = 2; i <= 10; i++) {
            // The taken photo at position 1 is already selected, so positions 2 to 9 bring the
            // count to 9 and position 10 is refused: 1 + 8 = 9.
            chooser.mGridView.performItemClick(null, i, 0);
        }
        assertEquals("最多选中9张图片", toast());
        click(chooser, R.id.rl_fabu);
        back(release, pick, chooser);
        // Ten cells: the nine chosen photos plus one more cell.
        assertEquals(10, grid.getAdapter().getCount());

        // Deletes through the adapter's view for position 3; the grid is fetched again and holds 9
        // cells, leaving 8 photos.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_delete).performClick();
        grid = (GridView) release.findViewById(R.id.gridview);
        assertEquals(9, grid.getAdapter().getCount());
        // Long-pressing position 1 opens LookPhoto on the second of the eight photos, shown as
        // 2/8.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        LookPhoto look = next(LookPhoto.class);
        assertEquals("2/8", text(look, R.id.tv01));

        type(release, R.id.editText01, "出售二手书");
        publishDirectly(release);
        MainActivity main = next(MainActivity.class);
        await("post with photos", () -> shown(main).contains("共8张"));
        Store.Post p = Store.current.posts.get(0);
        // Eight photos make eight stored files, each with type image/jpeg, including the one
        // written as PNG; a file's key is the URL's last path segment.
        assertEquals(8, p.images.size());
        assertEquals(8, Store.current.files.size());
        for (String url : p.images) {
            Store.FileData file = Store.current.files.get(url.substring(url.lastIndexOf('/') + 1));
            assertEquals("image/jpeg", file.type);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void nearbyPostCarriesTheManualPosition() throws Exception {
        // The shadow answers every reverse lookup with this one address, whose locality and
        // sub-locality joined by · become the post's place.
        Address chengdu = new Address(Locale.CHINA);
        chengdu.setLocality("成都市");
        chengdu.setSubLocality("武侯区");
        DeviceGeocoder.addresses = Collections.singletonList(chengdu);
        ReleaseInformationActivity release = release("附近");
        assertEquals("发布附近信息", text(release, R.id.tv_title));
        click(release, R.id.rl_price03);
        Intent mapIntent = nextIntent(MainGaoDeMapPosition.class.getName());
        MainGaoDeMapPosition map = open(MainGaoDeMapPosition.class, mapIntent);
        // Manual latitude and longitude typed into the map screen come back on the publish screen
        // and into the post unchanged.
        type(map, R.id.et_lat, "30.64");
        type(map, R.id.et_lng, "104.04");
        click(map, R.id.btn_ok);
        back(release, mapIntent, map);
        assertEquals("手动定位成功", text(release, R.id.rl_price03_tv));

        type(release, R.id.editText01, "附近有房");
        publishDirectly(release);
        next(MainActivity.class);
        Store.Post p = Store.current.posts.get(0);
        // 附近 posts are stored in category "2", where the 全国 posts above use "1".
        assertEquals("2", p.categoryId);
        assertEquals("30.64", p.lat);
        assertEquals("104.04", p.lng);
        assertEquals("成都市·武侯区", p.place);
    }

    @Test
    public void redPacketFromBalanceNeedsQrCodeAndPassesTheRules() throws Exception {
        // The only gallery photo, later uploaded as the QR code.
        devicePhoto("qr", 0xff000000);
        ReleaseInformationActivity release = release("全国");
        Store.User me = Store.current.byMobile(MOBILE);
        Store.current.newOrder(me, 2000, null).paid = true; // a recharge of 20 yuan
        type(release, R.id.editText01, "转发领红包");
        click(release, R.id.rl_fabu);
        // btn_02 of the publish popup opens the red-packet popup instead of publishing.
        popupClick(R.id.btn_02);
        View money = shadowOf(app()).getLatestPopupWindow().getContentView();
        // 2000 cents of paid recharge show as a balance of 20.00.
        await("balance", () -> "20.00".equals(text(money, R.id.tv_img02_tv)));
        assertEquals("未完善", text(money, R.id.rl_tv_erweima));
        // Without a QR code, this check comes before the amount rules.
        assertEquals("请完善二维码", redPacket(money, "10", "2"));

        money.findViewById(R.id.rl_erweima).performClick();
        Intent qrIntent = nextIntent(UpdateErweimaActivity.class.getName());
        UpdateErweimaActivity qr = open(UpdateErweimaActivity.class, qrIntent);
        await("QR query", () -> qr.findViewById(R.id.imageview).getVisibility() == View.GONE);
        click(qr, R.id.btn_update);
        Intent pick = nextIntent(Choose_Photo.class.getName());
        Choose_Photo chooser = open(Choose_Photo.class, pick);
        // Position 1 is the only gallery photo, since position 0 is the camera tile.
        chooser.mGridView.performItemClick(null, 1, 0);
        click(chooser, R.id.rl_fabu);
        back(qr, pick, chooser);
        awaitToast("二维码上传成功");
        click(qr, R.id.rl_back);
        // The QR screen's result is replayed to the publish screen, which then marks the QR code
        // 完善成功 in the still-open popup.
        back(release, qrIntent, qr);
        assertEquals("完善成功", text(money, R.id.rl_tv_erweima));

        // 4 yuan is below the 5 yuan minimum; 5 yuan over 11 packets is about 0.45 each, under
        // 0.5; a count of 0 reads as unfilled.
        assertEquals("红包总金额最少5元", redPacket(money, "4", "1"));
        assertEquals("单个红包金额不少于0.5元", redPacket(money, "5", "11"));
        assertEquals("请填写红包总个数", redPacket(money, "5", "0"));
        // rl_img02 pays from balance, so 30 yuan exceeds the 20 yuan held.
        money.findViewById(R.id.rl_img02).performClick();
        assertEquals("零钱不足", redPacket(money, "30", "10"));
        // 12 yuan in 3 packets is 4 each and passes every rule: the balance drops from 2000 to 800
        // cents and a live reward of 1200 cents in 3 parts is stored.
        redPacket(money, "12", "3");

        MainActivity main = next(MainActivity.class);
        await("post in the feed", () -> shown(main).contains("转发领红包"));
        assertTrue(main.findViewById(R.id.rl_follow).isShown());
        assertEquals(800, Store.current.balance(me));
        Store.Reward reward = Store.current.posts.get(0).reward;
        assertTrue(reward.live());
        assertEquals(1200, reward.amount);
        assertEquals(3, reward.count);
    }

    @Test
    public void redPacketByWeChatMakesAnUnpaidOrder() throws Exception {
        ReleaseInformationActivity release = release("全国");
        // Marks the QR code as complete locally, so this test skips the upload.
        new SystemData(app()).setErweima("1");
        type(release, R.id.editText01, "微信红包");
        click(release, R.id.rl_fabu);
        popupClick(R.id.btn_02);
        View money = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Balance is not chosen, so 6 yuan for 2 packets becomes a WeChat order of 600 cents.
        redPacket(money, "6", "2");

        MainActivity main = next(MainActivity.class);
        Store.Order order = Store.current.orders.get(0);
        // The server log must show the pre-order request for this order answered with 200.
        await("pre-order", () -> log().contains("/api/v3/pay/pre_order?id=" + order.id + " -> 200"));
        await("post in the feed", () -> shown(main).contains("微信红包"));
        // The order stays unpaid, so the reward is not live, the balance stays 0 and rl_follow
        // stays hidden.
        assertFalse(main.findViewById(R.id.rl_follow).isShown());
        assertFalse(order.paid);
        assertEquals(600, order.cents);
        assertFalse(Store.current.posts.get(0).reward.live());
        assertEquals(0, Store.current.balance(order.user));
    }

    @Test
    public void backAsksWhetherToLeave() throws Exception {
        ReleaseInformationActivity release = release("全国");
        type(release, R.id.editText01, "草稿");
        release.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // btn_02 closes the popup and keeps the draft; btn_01 after rl_back finishes the screen.
        popupClick(R.id.btn_02);
        assertFalse(popup.isShowing());
        assertFalse(release.isFinishing());
        assertEquals("草稿", text(release, R.id.editText01));
        click(release, R.id.rl_back);
        popupClick(R.id.btn_01);
        assertTrue(release.isFinishing());
    }

    @Test
    public void cameraPhotoIsSelectedOnlyUnderTheLimitAndSubmitGreysWhenNoneIs() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A limit of one selected photo.
        Choose_Photo chooser = open(Choose_Photo.class, new Intent(app(), Choose_Photo.class).putExtra("number", 1));
        // Two shots; each capture is replayed as RESULT_OK and the submit label's colour is
        // checked after it.
        for (int shot = 0; shot < 2; shot++) {
            chooser.mGridView.performItemClick(null, 0, 0);
            shadowOf(chooser).receiveResult(nextIntent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
            assertEquals(0xff517EFD, ((TextView) chooser.findViewById(R.id.tv_choose)).getCurrentTextColor());
        }
        chooser.mGridView.performItemClick(null, 2, 0); // the first shot, unselected at the limit
        // With the selection emptied, the submit label changes colour.
        assertEquals(0xffAAAAAA, ((TextView) chooser.findViewById(R.id.tv_choose)).getCurrentTextColor());
        chooser.mGridView.performItemClick(null, 2, 0);
        click(chooser, R.id.rl_fabu);
        // The returned list holds both shots, the later one first.
        List<Map<String, Object>> photos =
                ((List_implements) shadowOf(chooser).getResultIntent().getSerializableExtra("li")).getListMap();
        assertEquals("0", photos.get(0).get("type")); // the second shot, taken at the limit
        assertEquals("1", photos.get(1).get("type"));
    }

    @Test
    public void captionTapsHideAndShowTheBarsAgain() {
        // A single photo with an empty map_img, opened at index 0 with a caption.
        Map<String, Object> photo = new HashMap<>();
        photo.put("map_img", "");
        List_implements li = new List_implements();
        li.setListMap(new ArrayList<>(Collections.singletonList(photo)));
        LookPhoto look = open(LookPhoto.class, new Intent(app(), LookPhoto.class)
                .putExtra("image", li).putExtra("in_type", 0).putExtra("content", "二手书"));
        View caption = look.findViewById(R.id.tv02);
        // The first caption tap hides the top bar while the caption stays shown; the second brings
        // the bar back.
        caption.performClick();
        assertFalse(look.findViewById(R.id.rlTop).isShown());
        assertTrue(caption.isShown());
        caption.performClick();
        assertTrue(look.findViewById(R.id.rlTop).isShown());
    }

    @Test
    public void failedPhotoUploadStopsAndSays() throws Exception {
        devicePhoto("p0", 0xff102030);
        ReleaseInformationActivity release = release("全国");
        ((GridView) release.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Intent pick = nextIntent(Choose_Photo.class.getName());
        Choose_Photo chooser = open(Choose_Photo.class, pick);
        chooser.mGridView.performItemClick(null, 1, 0);
        click(chooser, R.id.rl_fabu);
        back(release, pick, chooser);
        type(release, R.id.editText01, "出售旧书");
        click(release, R.id.rl_fabu);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_01).performClick();
        // Waits in real time, up to 15 seconds, until the server has stored the post.
        for (long end = System.currentTimeMillis() + 15000; Store.current.posts.isEmpty()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        synchronized (Store.current) { // the post is gone before its photo arrives: the upload is refused
            Store.current.posts.clear();
        }
        awaitToast("图片上传失败  稍后再试");
        // After the failure, the refresh indicator must be off.
        assertFalse(((SwipeRefreshLayout) release.findViewById(R.id.refrushSwipe)).isRefreshing());
    }

    /** Signs in, starts the app and opens the publish screen from the feed's category list. */
    private static ReleaseInformationActivity release(String category) throws Exception {
        signedIn(MOBILE);
        // Storage permission is granted before the app starts so the photo and publish paths can
        // run.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(StartActivity.class);
        // Waits until the cached label list includes 求租, so the publish screen can show its
        // labels.
        await("labels", () -> {
            JSONArray a = ACache.get(app()).getAsJSONArray("V4_HYF08");
            return a != null && a.toString().contains("求租");
        });
        MainActivity main = next(MainActivity.class);
        click(main, R.id.btn_fabu);
        ListView list = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Taps each category entry whose text contains the given word.
            if (list.getAdapter().getItem(i).toString().contains(category)) {
                list.performItemClick(null, i, i);
            }
        }
        return next(ReleaseInformationActivity.class);
    }

    private static void publishDirectly(Activity release) {
        click(release, R.id.rl_fabu);
        // btn_01 publishes without a red packet.
        popupClick(R.id.btn_01);
    }

    private static void popupClick(int id) {
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        await("click", () -> true);
    }

    /** Fills the red-packet popup, sends it and answers the message it shows. */
    private static String redPacket(View money, String amount, String count) {
        HyfToast.textview = null;
        ((EditText) money.findViewById(R.id.et_money01)).setText(amount);
        ((EditText) money.findViewById(R.id.et_money02)).setText(count);
        money.findViewById(R.id.btn01).performClick();
        return toast();
    }

    /** Hands the result a screen set back to the one that started it for a result. */
    private static void back(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(View root, int id) {
        // Reads text under any view root, such as a popup's content view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String shown(Activity activity) {
        return shownText(activity.getWindow().getDecorView());
    }

    private static String log() {
        try {
            // The log path comes from the stub.log property, or target/stub-server.log by default;
            // a file that cannot be read gives an empty string, so waits on its content keep
            // waiting.
            return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.log", "target/stub-server.log"))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Bitmap bitmap(int color) {
        // A 40×30 bitmap filled with one colour.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }
}
