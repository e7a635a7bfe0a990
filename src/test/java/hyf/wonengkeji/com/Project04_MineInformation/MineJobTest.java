/*
 * Exercises the Follow and Mine tabs under Robolectric against the in-memory Store.current: each
 * test seeds users, follows, posts or files, signs in the fixed mobile ME, drives screens by
 * clicks and typing, then checks both the screens and the store. startSignedIn runs start, then
 * takes the MainActivity it opens; mineTab adds the tab click and waits for the nickname;
 * personData opens the profile screen from there. Paged lists show a header row plus up to ten
 * items, so eleven entries give 11 rows, then 12 after a scroll. Photos are chosen through pick,
 * which hands the picker's result back.
 */
package hyf.wonengkeji.com.Project04_MineInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Query.BusinessInformationActivity;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Release.ReleaseInformationActivity;
import hyf.wonengkeji.com.Project03_Follow.FollowFragment;
import hyf.wonengkeji.com.Project04_MineInformation.Module00_PersonData.PersonData;
import hyf.wonengkeji.com.Project04_MineInformation.Module00_PersonData.UpdateErweimaActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MvpFrameWork.Package_MyInformation.Mvp_MyInformationActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MyInformationActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module02_BusinessConfirm.BusinessConfirmActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module02_BusinessConfirm.WaitingConfirmActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module03_AccountManage.AccountManagement;
import hyf.wonengkeji.com.Project04_MineInformation.Module03_AccountManage.SettingPwd;
import hyf.wonengkeji.com.Project04_MineInformation.Module04_SystemSetting.SystemSettingActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module04_SystemSetting.UserFeedBack;
import hyf.wonengkeji.com.Project04_MineInformation.Module05_AboutUs.AboutUs;
import hyf.wonengkeji.com.Project04_MineInformation.Module_new01_InComeQRCode.InComeQRCodeActivity;
import hyf.wonengkeji.com.Project_PublicActivity.Choose_Photo;
import hyf.wonengkeji.com.RedPacket.RedDetailsActivity;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.SetOpenClose;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.R;
import hyf.wonengkeji.com.youmai0227.StartActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;


import org.json.JSONObject;
import org.junit.Test;

import stubserver.Store;
import stubserver.StubServer;

/** Follow tab and Mine tab jobs: follows, profile and avatar, QR code, my posts, business confirm, account, settings. */
public class MineJobTest extends AppTest {
    /**
     * Mobile of the signed-in user in every test; the account screen also shows it as text.
     */
    private static final String ME = "13800001111";

    @Test
    public void followTabPagesOpensSellerAndUnfollowsOnLongPress() throws Exception {
        // Eleven follows from me; the list is expected newest first, so the last user made, 卖家11,
        // is the first row under the header.
        Store.User me = signedInUser("老李");
        Store.User newest = null;
        for (int i = 1; i <= 11; i++) {
            newest = Store.current.newUser("1390000" + (1000 + i), PASSWORD);
            newest.nickname = "卖家" + i;
            Store.Follow f = new Store.Follow();
            f.id = Store.current.nextId();
            f.fan = me;
            f.star = newest;
            Store.current.follows.add(f);
        }
        MainActivity main = startSignedIn();
        click(main, R.id.rl_fragment03);
        RecyclerView list = list(fragment(main, FollowFragment.class).getView());
        // Header plus the first ten follows.
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        list.scrollBy(0, 100000);
        // Scrolling past the end loads the eleventh follow.
        await("second page", () -> list.getAdapter().getItemCount() == 12);

        // Row 0 is the header, so row 1 is the newest follow.
        View row = row(list, 1);
        assertEquals("卖家11", ((TextView) row.findViewById(R.id.tv02)).getText().toString());
        row.findViewById(R.id.rl_itemview).performClick();
        assertEquals("" + newest.id, nextIntent(BusinessInformationActivity.class.getName()).getStringExtra("user_id"));

        // A long press removes the follow on the server and its row locally: 12 rows become 11 and
        // 卖家10 moves up to row 1.
        row.findViewById(R.id.rl_itemview).performLongClick();
        awaitToast("取消关注");
        assertNull(Store.current.follow(me, newest));
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("卖家10", ((TextView) row(list, 1).findViewById(R.id.tv02)).getText().toString());

        // The header opens the official account, user id "2", whose name and introduction are then
        // loaded from the server.
        row(list, 0).findViewById(R.id.ll_headerview).performClick();
        BusinessInformationActivity official = next(BusinessInformationActivity.class);
        assertEquals("2", official.getIntent().getStringExtra("user_id"));
        await("official account", () -> "官方账号".equals(text(official, R.id.rl_tv02)));
        assertEquals("业务介绍：发布平台公告与活动，欢迎关注", text(official, R.id.rl_tv03));
    }

    @Test
    public void mineTabSignedOutSendsHeaderAndEveryRowToLogin() {
        // Signed out, the start flow sends the user to LoginActivity.
        start();
        nextIntent(LoginActivity.class.getName());
        // Opened with extra type "3", MainActivity shows the Mine rows, whose header invites
        // signing in.
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("type", "3"));
        assertEquals("登录/注册", text(main, R.id.rlHeaderName));
        // Each of the eight rows, header included, must start LoginActivity while nobody is signed
        // in.
        for (int id : new int[]{R.id.rlHeader, R.id.rlMyInformation, R.id.rlMoney, R.id.rlBusinessIdent,
                R.id.rlInComeQRCode, R.id.rlAccountManagement, R.id.rlSystemSettings, R.id.rlAboutUs}) {
            click(main, id);
            nextIntent(LoginActivity.class.getName());
        }
    }

    @Test
    public void editProfileUploadsCompressedAvatarAndMineTabShowsIt() throws Exception {
        Store.User me = signedInUser("老李");
        // A gray photo on the device; pick cell 1 selects it as the newest.
        File original = devicePhoto("face", 0xff808080);
        PersonData data = personData(mineTab("老李"));
        click(data, R.id.rl_image);
        pick(data, 1);
        type(data, R.id.et_nc, "小王");
        type(data, R.id.et_qm, "新鲜水果");
        // Saving uploads the chosen photo, sends the new nickname and signature, and returns to
        // MainActivity.
        click(data, R.id.rl_fabu);

        MainActivity again = next(MainActivity.class);
        assertEquals("小王", me.nickname);
        assertEquals("新鲜水果", me.profile);
        // headPic ends in the store's file key after the last '/'; the served bytes are non-empty
        // yet differ from the device photo's, so the app uploads a re-encoded copy.
        byte[] served = Store.current.files.get(me.headPic.substring(me.headPic.lastIndexOf('/') + 1)).bytes;
        assertTrue(served.length > 0);
        assertFalse(Arrays.equals(Files.readAllBytes(original.toPath()), served));
        await("Mine tab", () -> "小王".equals(text(again, R.id.rlHeaderName)));
        assertEquals("新鲜水果", text(again, R.id.rlHeaderDescribe));
    }

    @Test
    public void savingProfileWithoutNewPhotoKeepsTheAvatar() throws Exception {
        Store.User me = signedInUser("老李");
        // An avatar already on the server under key old.jpg.
        String avatar = Store.current.putFile(new byte[]{1, 2, 3}, "old.jpg");
        me.headPic = avatar;
        PersonData data = personData(mineTab("老李"));
        type(data, R.id.et_nc, "小王");
        // No photo was picked, so saving must keep headPic and leave old.jpg in the store.
        click(data, R.id.rl_fabu);

        next(MainActivity.class);
        assertEquals("小王", me.nickname);
        assertEquals(avatar, me.headPic);
        assertTrue(Store.current.files.containsKey("old.jpg"));
    }

    @Test
    public void receiveMoneyQrCodeUploadsAndIsShown() throws Exception {
        Store.User me = signedInUser("老李");
        devicePhoto("qr", 0xff808080);
        MainActivity main = mineTab("老李");
        click(main, R.id.rlInComeQRCode);
        // Before any upload the income screen shows its no-code text and the profile screen shows
        // erweima02.
        InComeQRCodeActivity none = next(InComeQRCodeActivity.class);
        await("no code", () -> "未设置收款二维码".equals(text(none, R.id.tv_none)));

        PersonData data = personData(main);
        assertEquals(View.VISIBLE, data.findViewById(R.id.erweima02).getVisibility());
        click(data, R.id.rl_erweima);
        Intent request = nextIntent(UpdateErweimaActivity.class.getName());
        // Opened with the captured request so its result can be handed back to PersonData below.
        UpdateErweimaActivity update = open(UpdateErweimaActivity.class, request);
        click(update, R.id.btn_update);
        pick(update, 1);
        // Upload stores the file and sets wxCode to a path ending in its key; the screen then
        // shows the image and hides the upload button.
        awaitToast("二维码上传成功");
        assertTrue(Store.current.files.containsKey(me.wxCode.substring(me.wxCode.lastIndexOf('/') + 1)));
        assertEquals(View.VISIBLE, update.findViewById(R.id.imageview).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.btn_update).getVisibility());
        click(update, R.id.rl_back);
        // Robolectric does not route results between these activities, so UpdateErweimaActivity's
        // result after back is given to PersonData by hand; PersonData then shows erweima01.
        shadowOf(data).receiveResult(request, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals(View.VISIBLE, data.findViewById(R.id.erweima01).getVisibility());

        // With wxCode set, the income screen shows the image and hides the no-code text.
        click(main, R.id.rlInComeQRCode);
        InComeQRCodeActivity shown = next(InComeQRCodeActivity.class);
        await("code shown", () -> shown.findViewById(R.id.imageview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shown.findViewById(R.id.tv_none).getVisibility());
    }

    @Test
    public void myPostsPageDeleteOpenRedPacketAndRelease() throws Exception {
        Store.User me = signedInUser("老李");
        me.profile = "本地生鲜";
        // Another user's post, which must not appear among mine.
        post(Store.current.newUser("13900009999", PASSWORD), "别人的帖子");
        Store.Post newest = null;
        for (int i = 1; i <= 11; i++) {
            newest = post(me, "帖子" + i);
        }
        // Only the newest post carries a red packet: amount and left 500, count and left count 5.
        newest.reward = new Store.Reward();
        newest.reward.amount = newest.reward.left = 500;
        newest.reward.count = newest.reward.leftCount = 5;
        click(mineTab("老李"), R.id.rlMyInformation);
        MyInformationActivity mine = next(MyInformationActivity.class);
        RecyclerView list = list(mine.getWindow().getDecorView());
        await("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        // Row 0 is the header with my nickname and profile text.
        View header = row(list, 0);
        assertEquals("老李", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("本地生鲜", ((TextView) header.findViewById(R.id.tv_content)).getText().toString());
        list.scrollBy(0, 100000);
        await("second page", () -> list.getAdapter().getItemCount() == 12);

        View row = row(list, 1);
        assertEquals("帖子11", ((TextView) row.findViewById(R.id.tv03)).getText().toString());
        // The red-packet marker shows only on the post with a reward; row 2, 帖子10, has none.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_red).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.rl_red).getVisibility());
        row(list, 1).findViewById(R.id.rl_red).performClick();
        assertEquals("" + newest.id, nextIntent(RedDetailsActivity.class.getName()).getStringExtra("id"));

        // Delete removes the post on the server and from the list, 12 rows back to 11, and 帖子10
        // moves up to row 1.
        row(list, 1).findViewById(R.id.rl_delete).performClick();
        await("deleted", () -> list.getAdapter().getItemCount() == 11);
        assertNull(Store.current.post("" + newest.id));
        assertEquals("帖子10", ((TextView) row(list, 1).findViewById(R.id.tv03)).getText().toString());

        // Release needs storage permission; once it is granted the release screen starts.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(mine, R.id.rlRelease);
        nextIntent(ReleaseInformationActivity.class.getName());
    }

    @Test
    public void mvpMyPostsReleaseNeedsStoragePermission() {
        // With storage permission denied, release only shows a toast.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Mvp_MyInformationActivity mvp = open(Mvp_MyInformationActivity.class);
        click(mvp, R.id.rlRelease);
        assertEquals("请允许获取手机照片", toast());
        // Drains every queued started intent and checks none is the release screen, so the check
        // after the grant sees only new intents.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNotEquals(ReleaseInformationActivity.class.getName(), String.valueOf(i.getComponent()));
        }
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(mvp, R.id.rlRelease);
        nextIntent(ReleaseInformationActivity.class.getName());
    }

    @Test
    public void businessConfirmShowsPickedPhotosAndSubmits() throws Exception {
        signedInUser("老李");
        // Two photos; shop, made later, is the newest, so cell 1 is shop and cell 2 is license.
        File first = devicePhoto("license", 0xff808080);
        File second = devicePhoto("shop", 0xff808080);
        click(mineTab("老李"), R.id.rlBusinessIdent);
        BusinessConfirmActivity confirm = next(BusinessConfirmActivity.class);
        click(confirm, R.id.relativeLayout02);
        pick(confirm, 1, 2);
        GridView grid = confirm.findViewById(R.id.gridview);
        // Two picked photos give three grid items; the photos come first, in pick order.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(second.getPath(), ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("image"));
        assertEquals(first.getPath(), ((java.util.Map<?, ?>) grid.getAdapter().getItem(1)).get("image"));
        click(confirm, R.id.rl_fabu);
        next(WaitingConfirmActivity.class);
    }

    @Test
    public void accountShowsBindingsAndExitSignsOut() throws Exception {
        Store.User me = signedInUser("老李");
        // Only a weixin openid is bound, so its row reads 已绑定 and the other two 未绑定.
        me.openids.put("weixin", "wx-openid-0001");
        // Token read before exit so the test can check afterwards that its server session is gone.
        String token = new SystemData(app()).getToken("hyf006");
        click(mineTab("老李"), R.id.rlAccountManagement);
        AccountManagement account = next(AccountManagement.class);
        assertEquals(ME, text(account, R.id.tv01));
        assertEquals("已绑定", text(account, R.id.tv02));
        assertEquals("未绑定", text(account, R.id.tv03));
        assertEquals("未绑定", text(account, R.id.tv04));

        // Exit with a password signs out: LoginActivity with type "2", the session dropped on the
        // server, and both local tokens cleared.
        click(account, R.id.btn_exit);
        assertEquals("2", nextIntent(LoginActivity.class.getName()).getStringExtra("type"));
        assertNull(Store.current.session(token));
        assertEquals("", new SystemData(app()).getToken("hyf006"));
        assertEquals("", new SystemData(app()).getIMToken());
    }

    @Test
    public void settingPasswordNeedsTextThenSetsItAndSignsOut() throws Exception {
        JSONObject login = signedIn(ME);
        // Opened directly with these extras instead of through the Mine tab; with them, exit opens
        // SettingPwd rather than signing out.
        AccountManagement account = open(AccountManagement.class, new Intent(app(), AccountManagement.class)
                .putExtra("mobile", ME).putExtra("password", "0").putExtra("wx_openid", "未绑定")
                .putExtra("qq_openid", "未绑定").putExtra("sina_openid", "未绑定"));
        click(account, R.id.btn_exit);
        SettingPwd pwd = next(SettingPwd.class);
        // An empty password is refused with a toast and the session stays live.
        click(pwd, R.id.btn_exit);
        assertEquals("请填写密码", toast());
        assertTrue(Store.current.session(login.getString("token")) != null);

        type(pwd, R.id.et01, "newpass99");
        // A typed password is saved, the session ends, the local token is cleared and MainActivity
        // opens with type "2".
        click(pwd, R.id.btn_exit);
        assertEquals("2", nextIntent(MainActivity.class.getName()).getStringExtra("type"));
        assertEquals("newpass99", Store.current.byMobile(ME).password);
        assertNull(Store.current.session(login.getString("token")));
        assertEquals("", new SystemData(app()).getToken("hyf006"));
    }

    @Test
    public void settingsSwitchCacheUpdateFeedbackAndAbout() throws Exception {
        Store.User me = signedInUser("老李");
        MainActivity main = mineTab("老李");
        click(main, R.id.rlSystemSettings);
        SystemSettingActivity settings = next(SystemSettingActivity.class);
        // Each press flips the "hyf001" message flag in SetOpenClose and toasts the new state.
        click(settings, R.id.rl03_xiaoxi);
        assertEquals("消息提醒已打开", toast());
        assertTrue(new SetOpenClose(app()).getOpen("hyf001"));
        // The second press is made on a newly opened settings screen and turns the flag back off.
        click(open(SystemSettingActivity.class), R.id.rl03_xiaoxi);
        assertEquals("消息提醒已关闭", toast());
        assertFalse(new SetOpenClose(app()).getOpen("hyf001"));
        // Cache clearing with nothing cached and the update check each only toast.
        click(settings, R.id.rl04_qingli);
        assertEquals("手机很干净  没有缓存", toast());
        click(settings, R.id.rl05_jiancha);
        assertEquals("已经是最新版本了", toast());

        click(settings, R.id.rl06_yonghu);
        UserFeedBack feedback = next(UserFeedBack.class);
        // Empty feedback is refused with a toast; typed feedback is stored on the server with its
        // user and the screen finishes.
        click(feedback, R.id.btn_feed);
        assertEquals("请填写反馈内容", toast());
        type(feedback, R.id.et01, "希望增加夜间模式");
        click(feedback, R.id.btn_feed);
        awaitToast("反馈成功 谢谢您对我们平台的支持");
        assertTrue(feedback.isFinishing());
        assertEquals(1, Store.current.feedback.size());
        assertEquals("希望增加夜间模式", Store.current.feedback.get(0).content);
        assertEquals(me, Store.current.feedback.get(0).user);

        click(main, R.id.rlAboutUs);
        AboutUs about = next(AboutUs.class);
        // About shows the app label and version text 版本号：1.0.
        assertEquals(app().getApplicationInfo().loadLabel(app().getPackageManager()).toString(), text(about, R.id.tv_name));
        assertEquals("版本号：1.0", text(about, R.id.tv_version));
    }

    @Test
    public void followTabReloadsWhenItsViewIsMadeAgainAndUnfollowsEachPressedRow() throws Exception {
        Store.User me = signedInUser("老李");
        Store.User[] stars = new Store.User[4];
        // Three follows in stars[1] to stars[3]; newest first puts stars[3] at row 1 and stars[2]
        // at row 2.
        for (int i = 1; i <= 3; i++) {
            stars[i] = Store.current.newUser("1390000" + (2000 + i), PASSWORD);
            stars[i].nickname = "卖家" + i;
            Store.Follow f = new Store.Follow();
            f.id = Store.current.nextId();
            f.fan = me;
            f.star = stars[i];
            Store.current.follows.add(f);
        }
        MainActivity main = startSignedIn();
        click(main, R.id.rl_fragment03);
        FollowFragment follow = fragment(main, FollowFragment.class);
        await("first page", () -> list(follow.getView()).getAdapter() != null);
        // Detaching and attaching destroys and recreates the fragment's view, which must load the
        // list again: header plus three.
        main.getSupportFragmentManager().beginTransaction().detach(follow).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(follow).commitNow();
        // Taken from the recreated view; the view found before detaching no longer exists.
        RecyclerView list = list(follow.getView());
        await("first page again", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        // both rows are pressed before either reply comes back
        View newest = row(list, 1), next = row(list, 2);
        // Two long presses back to back; each reply must remove its own row although the first
        // arrives after the second press, leaving the header and 卖家1.
        newest.findViewById(R.id.rl_itemview).performLongClick();
        next.findViewById(R.id.rl_itemview).performLongClick();
        await("both unfollowed", () -> list.getAdapter().getItemCount() == 2);
        assertNull(Store.current.follow(me, stars[3]));
        assertNull(Store.current.follow(me, stars[2]));
        assertEquals("卖家1", ((TextView) row(list, 1).findViewById(R.id.tv02)).getText().toString());
    }

    @Test
    public void accountWithoutPasswordAsksToSetOneOnExit() throws Exception {
        // A user with an empty password is sent to SettingPwd on exit instead of being signed out.
        signedInUser("老李").password = "";
        click(mineTab("老李"), R.id.rlAccountManagement);
        click(next(AccountManagement.class), R.id.btn_exit);
        next(SettingPwd.class);
    }

    @Test
    public void qrCodeUploadStopsTheSpinner() throws Exception {
        signedInUser("老李");
        devicePhoto("qr", 0xff808080);
        UpdateErweimaActivity update = open(UpdateErweimaActivity.class);
        click(update, R.id.btn_update);
        pick(update, 1);
        awaitToast("二维码上传成功");
        // After the upload toast, the pull-to-refresh spinner must have stopped.
        assertFalse(((SwipeRefreshLayout) update.findViewById(R.id.refrushSwipe)).isRefreshing());
    }

    // ---- helpers

    /** A signed-in user with a nickname, whose IM id the app holds (as the IM connect at sign-in stores it). */
    private static Store.User signedInUser(String nickname) throws Exception {
        signedIn(ME);
        Store.User me = Store.current.byMobile(ME);
        // Set on the store's user before any screen loads it, so mineTab can wait for this
        // nickname.
        me.nickname = nickname;
        new SystemData(app()).setUserID(Store.imId(me));
        return me;
    }

    /** The app's start with a signed-in user: StartActivity connects the IM and opens MainActivity. */
    private static MainActivity startSignedIn() {
        start();
        return next(MainActivity.class);
    }

    /** Opens StartActivity and waits for the topic it fetches, which MainActivity reads on creation. */
    private static void start() {
        open(StartActivity.class);
        await("topic", () -> ACache.get(app()).getAsJSONObject("V5_HYF01") != null);
    }

    /** The Mine tab, once it shows the user's nickname from the server. */
    private static MainActivity mineTab(String nickname) {
        MainActivity main = startSignedIn();
        click(main, R.id.rl_fragment04);
        await("Mine tab", () -> nickname.equals(text(main, R.id.rlHeaderName)));
        return main;
    }

    /** The header of the Mine tab opens PersonData (storage permission granted). */
    private static PersonData personData(MainActivity main) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.rlHeader);
        return next(PersonData.class);
    }

    /**
     * A store post in category "1" timestamped now; each call takes the next store id, so later
     * calls get later ids.
     */
    private static Store.Post post(Store.User user, String content) {
        Store.Post p = new Store.Post();
        p.id = Store.current.nextId();
        p.user = user;
        p.categoryId = "1";
        p.content = content;
        p.time = StubServer.now();
        Store.current.posts.add(p);
        return p;
    }

    /** In the Choose_Photo that from started, taps the given cells (1 = newest photo), confirms, and hands the result back. */
    private static void pick(Activity from, int... cells) {
        // The picker request that from started; opening the picker with it keeps the request for
        // handing the result back.
        Intent request = nextIntent(Choose_Photo.class.getName());
        Choose_Photo picker = open(Choose_Photo.class, request);
        for (int cell : cells) {
            // Clicks by grid position with no view, one click per requested cell.
            picker.mGridView.performItemClick(null, cell, 0);
        }
        click(picker, R.id.rl_fabu);
        // Gives from the picker's result code and intent as the answer to that request.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Returns the first fragment of the given type in MainActivity's manager, failing the test if
     * there is none.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row view at an adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolls first so the position gets a view holder; the wait covers the layout pass that
        // follows the scroll.
        list.scrollToPosition(position);
        await("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
