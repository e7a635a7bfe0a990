/*
 * Tests the app's IM flows against a stub IM service and the stub server's Store: contacting a
 * seller from the feed or the seller page, the messages tab with its unread badge, the
 * conversation screen and its settings. Messages are injected either through the IM service's send
 * endpoint (say) or straight into Store.current.messages. Results are checked on screen, in Store
 * and through the IM conversations endpoint. App flows are followed by catching the intents the
 * app starts (nextIntent, started, openChat) and opening each target activity by hand with that
 * intent.
 */
package hyf.wonengkeji.com.RongYun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module03_AccountManage.AccountManagement;
import hyf.wonengkeji.com.Project01_ReleaseInformation.Query.BusinessInformationActivity;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.R;
import hyf.wonengkeji.com.youmai0227.StartActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.Store;
import stubserver.StubServer;

public class ChatJobTest extends AppTest {
    /**
     * Base address of the stub IM service: say posts to its send endpoint, and
     * sellerSeesOneUnreadImage reads its conversations endpoint.
     */
    private static final String IM = "http://im.server.example/im/";

    @Test
    public void contactFromFeedRowSendsCardSnapshotAndOpensChat() throws Exception {
        Store.User wang = seller("13800000001", "老王", "二手自行车");
        seller("13800000002", "小李", "出租单间");
        signedIn("13800000003");
        MainActivity main = mainSignedIn();
        await("feed rows", () -> row(main, 1) != null);
        row(main, 1).findViewById(R.id.rl_evaluate).performClick(); // the older post, 老王's

        // Contacting the seller sends exactly one image message, from the signed-in buyer to Wang,
        // before the chat opens.
        ConversationActivity chat = openChat(Store.imId(wang), "老王");
        assertEquals(1, Store.current.messages.size());
        Store.Message sent = Store.current.messages.get(0);
        assertEquals("image", sent.type);
        assertEquals(wang, sent.to);
        assertEquals(Store.current.byMobile("13800000003"), sent.from);
        // The message must carry the card snapshot. The first image path List_Photo records is
        // read from disk and compared byte for byte with the file Store keeps under the last path
        // segment of the message URL.
        String snapshot = (String) new List_Photo(app()).getListMap().get(0).get("image");
        assertArrayEquals(Files.readAllBytes(Paths.get(snapshot)), Store.current.files.get(
                sent.content.substring(sent.content.lastIndexOf('/') + 1)).bytes);
        // The chat shows the image as a view whose content description is the message URL.
        await("image row", () -> described(chat, sent.content) != null);
        sellerSeesOneUnreadImage(sent.content);
    }

    @Test
    public void contactFromSellerPageSendsCardSnapshotAndOpensChat() throws Exception {
        Store.User wang = seller("13800000001", "老王", "二手自行车");
        signedIn("13800000003");
        MainActivity main = mainSignedIn();
        await("feed row", () -> row(main, 0) != null);
        row(main, 0).findViewById(R.id.img01).performClick();
        BusinessInformationActivity page = next(BusinessInformationActivity.class);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        await("seller page", () -> "老王".equals(text(page, R.id.rl_tv02)));
        click(page, R.id.btnSendMessage);

        openChat(Store.imId(wang), "老王");
        Store.Message sent = Store.current.messages.get(0);
        assertEquals("image", sent.type);
        assertEquals(wang, sent.to);
        sellerSeesOneUnreadImage(sent.content);

        // the partner's name that the seller page gave the IM stays on the device after signing out and in
        click(main, R.id.rl_fragment04);
        // The Mine tab shows the buyer's default name, since this test never sets that user's
        // nickname.
        await("Mine tab", () -> "用户0003".equals(text(main, R.id.rlHeaderName)));
        click(main, R.id.rlAccountManagement);
        click(next(AccountManagement.class), R.id.btn_exit);
        // Signing out makes the app start LoginActivity, which is opened with that intent.
        LoginActivity login = open(LoginActivity.class, nextIntent(LoginActivity.class.getName()));
        type(login, R.id.et01, "13800000003");
        type(login, R.id.et02, PASSWORD);
        click(login, R.id.rbtn_login);
        // After this sign-in the app starts MainActivity with type "2". started skips any other
        // MainActivity starts queued before it.
        MainActivity again = open(MainActivity.class, started(MainActivity.class, "2"));
        click(again, R.id.rl_fragment02);
        View root = again.getWindow().getDecorView();
        // Each conversation row carries the partner's IM id as its tag, which is how it is found.
        await("partner's row", () -> root.findViewWithTag(Store.imId(wang)) != null);
        // Unlike the rows in the next test, there is no unread count line; the only message is the
        // buyer's own.
        assertEquals("老王\n[图片]\n", shownText(root.findViewWithTag(Store.imId(wang))));
    }

    @Test
    public void messagesTabListsConversationsAndOpeningOneMarksItRead() throws Exception {
        JSONObject wang = named("13800000001", "老王");
        JSONObject li = named("13800000002", "小李");
        signedIn("13800000003");
        // Two texts from Wang and one from Li make the badge 3.
        say(wang, "13800000003", "自行车还在吗");
        say(wang, "13800000003", "在吗");
        say(li, "13800000003", "你好");
        MainActivity main = mainSignedIn();
        await("badge", () -> "3".equals(text(main, R.id.tv_MessageNum)));
        click(main, R.id.rl_fragment02);
        View root = main.getWindow().getDecorView();
        await("names", () -> withText(root, "老王") != null && withText(root, "小李") != null);
        View liRow = root.findViewWithTag(imId("13800000002"));
        View wangRow = root.findViewWithTag(imId("13800000001"));
        // Li wrote last, so Li's row comes first among its siblings.
        assertEquals(0, ((ViewGroup) liRow.getParent()).indexOfChild(liRow));
        // Each row reads name, last message and unread count, one per line. Li has 1; Wang has 2,
        // with "在吗" as his latest.
        assertEquals("小李\n你好\n1\n", shownText(liRow));
        assertEquals("老王\n在吗\n2\n", shownText(wangRow));

        wangRow.performClick();
        ConversationActivity chat = openChat(imId("13800000001"), "老王");
        // Opening Wang's chat marks his two messages read, leaving Li's single message on the
        // badge.
        await("badge drops", () -> "1".equals(text(main, R.id.tv_MessageNum)));
        assertNotNull(withText(chat.getWindow().getDecorView(), "自行车还在吗"));
        // Exactly the messages whose sender is Wang are read; Li's stays unread.
        for (Store.Message m : Store.current.messages) {
            assertEquals(m.from.nickname.equals("老王"), m.read);
        }

        // new messages arrive without a tap: into the open conversation, and into the badge
        say(wang, "13800000003", "今天能看车吗");
        say(li, "13800000003", "房子还租吗");
        // Wang's new text lands in the open chat and does not add to the badge. Li's two unread
        // messages make it 2.
        await("arrivals", () -> withText(chat.getWindow().getDecorView(), "今天能看车吗") != null
                && "2".equals(text(main, R.id.tv_MessageNum)));
    }

    @Test
    public void unreadBadgeShowsDotsPast99AndEmptiesWhenAllRead() throws Exception {
        named("13800000001", "老王");
        signedIn("13800000003");
        // The 100 messages go straight into Store, skipping the send endpoint, each with a fresh
        // id and the stub's current time.
        for (int i = 0; i < 100; i++) {
            Store.Message m = new Store.Message();
            m.id = Store.current.nextId();
            m.from = Store.current.byMobile("13800000001");
            m.to = Store.current.byMobile("13800000003");
            m.type = "text";
            m.content = "第" + i + "条";
            m.time = StubServer.now();
            Store.current.messages.add(m);
        }
        MainActivity main = mainSignedIn();
        // Past 99 unread, the badge shows dots instead of a number. Reading the conversation
        // clears it to the empty string.
        await("badge", () -> "···".equals(text(main, R.id.tv_MessageNum)));
        open(ConversationActivity.class, chatIntent(imId("13800000001"), "老王"));
        await("badge empty", () -> "".equals(text(main, R.id.tv_MessageNum)));
    }

    @Test
    public void conversationSendsTextAndPortraitOpensSellerPage() throws Exception {
        JSONObject wang = named("13800000001", "老王");
        signedIn("13800000003");
        say(wang, "13800000003", "在吗");
        // The shell is started first, so StartActivity has connected the IM before the chat opens.
        mainSignedIn();
        ConversationActivity chat = open(ConversationActivity.class, chatIntent(imId("13800000001"), "老王"));
        View root = chat.getWindow().getDecorView();
        await("message", () -> withText(root, "在吗") != null);
        // The input is the first EditText in the chat's view tree, searched depth first.
        EditText input = first(root, EditText.class);
        input.setText("还在卖吗");
        withText(root, "发送").performClick();
        // An emptied input marks the send as done.
        await("sent", () -> input.length() == 0);
        assertNotNull(withText(root, "还在卖吗"));
        // Index 1, because index 0 holds Wang's incoming "在吗".
        Store.Message sent = Store.current.messages.get(1);
        assertEquals("还在卖吗", sent.content);
        assertEquals(Store.current.byMobile("13800000001"), sent.to);

        // The partner's portrait, found by content description, opens the seller page with type
        // "close" and the partner's Store id as user_id.
        described(chat, "头像").performClick();
        BusinessInformationActivity page = next(BusinessInformationActivity.class);
        assertEquals("close", page.getIntent().getStringExtra("type"));
        assertEquals("" + Store.current.byMobile("13800000001").id, page.getIntent().getStringExtra("user_id"));
        await("seller page", () -> "老王".equals(text(page, R.id.rl_tv02)));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(page, R.id.btnSendMessage);
        // Opened with type "close", the seller page finishes itself when its send button is
        // clicked.
        assertTrue(page.isFinishing());
    }

    @Test
    public void messagesTabSignedOutLeadsToLoginAndBackToConversations() throws Exception {
        JSONObject wang = named("13800000001", "老王");
        // account sets the user up on the server without signing the device in, so StartActivity
        // goes to LoginActivity.
        account("13800000003");
        say(wang, "13800000003", "在吗");
        open(StartActivity.class);
        nextIntent(LoginActivity.class.getName());
        ACache cache = ACache.get(app());
        // MainActivity reads both cached entries, so the test waits until StartActivity has filled
        // them.
        await("caches", () -> cache.getAsJSONObject("V5_HYF01") != null && cache.getAsJSONArray("V4_HYF08") != null);
        MainActivity main = open(MainActivity.class);
        settle(); // its signed-out userInfo calls get their 401 (which clears the token) before the sign-in below
        click(main, R.id.rl_fragment02);
        // Signed out, the messages tab shows a login prompt. Its button starts LoginActivity with
        // type "1".
        assertNotNull(withText(main.getWindow().getDecorView(), "登录后查看消息"));
        click(main, R.id.btn_login);

        LoginActivity login = open(LoginActivity.class, started(LoginActivity.class, "1"));
        type(login, R.id.et01, "13800000003");
        type(login, R.id.et02, PASSWORD);
        click(login, R.id.rbtn_login);
        // The login started from there returns to MainActivity with type "1", which shows the
        // conversation with Wang.
        MainActivity signedIn = open(MainActivity.class, started(MainActivity.class, "1"));
        await("conversation", () -> withText(signedIn.getWindow().getDecorView(), "老王") != null);
    }

    @Test
    public void complaintFromConversationSettings() {
        ConversationSettingActivity settings = open(ConversationSettingActivity.class);
        click(settings, R.id.rl_tousu);
        assertEquals("投诉成功", toast());
        assertTrue(settings.isFinishing());
    }

    // ---- helpers

    /** A registered, signed-in (on the server) user with a nickname; answers the login. */
    private static JSONObject named(String mobile, String nickname) throws Exception {
        // The login JSON answered by account carries the im_token that say sends with.
        JSONObject login = account(mobile);
        Store.current.byMobile(mobile).nickname = nickname;
        return login;
    }

    /** A named user with one post in the default category. */
    private static Store.User seller(String mobile, String nickname, String content) throws Exception {
        // The post is appended to Store.posts with the stub's current time, so a seller made later
        // has the newer post.
        named(mobile, nickname);
        Store.Post p = new Store.Post();
        p.id = Store.current.nextId();
        p.user = Store.current.byMobile(mobile);
        p.categoryId = "1";
        p.content = content;
        p.time = StubServer.now();
        Store.current.posts.add(p);
        return p.user;
    }

    private static String imId(String mobile) {
        // byMobile must find a user for the mobile; the IM id then comes from Store.imId.
        return Store.imId(Store.current.byMobile(mobile));
    }

    /** A text from the signed-in user of login to the user of mobile, through the IM service. */
    private static void say(JSONObject login, String mobile, String text) throws Exception {
        // The null token argument sends no API token; the sender is named by the im_token field
        // instead.
        http("POST", IM + "send", null, "token", login.getString("im_token"), "targetId", imId(mobile),
                "type", "text", "content", text);
    }

    /**
     * The app's start with a signed-in user: StartActivity connects the IM and opens MainActivity (once the
     * topic it fetches meanwhile is cached, which MainActivity reads).
     */
    private static MainActivity mainSignedIn() {
        open(StartActivity.class);
        Intent main = nextIntent(MainActivity.class.getName());
        await("topic", () -> ACache.get(app()).getAsJSONObject("V5_HYF01") != null);
        return open(MainActivity.class, main);
    }

    /** Waits for the app to start the screen with the "type" extra (the 401 of a signed-out start opens others). */
    private static Intent started(Class<?> screen, String type) {
        // The one-element array lets the lambda keep its match. Every non-matching intent it
        // passes over is taken off Robolectric's queue of started activities.
        Intent[] found = new Intent[1];
        await(screen.getSimpleName() + " type " + type, () -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())
                        && type.equals(i.getStringExtra("type"))) {
                    found[0] = i;
                }
            }
            // The loop stops at the first match, so intents started after it stay queued.
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent chatIntent(String targetId, String title) {
        // The title goes through Uri.encode, and targetId is used as is. openChat checks the same
        // scheme, path and targetId on the app's own intent.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + app().getPackageName()
                + "/conversation/private?targetId=" + targetId + "&title=" + Uri.encode(title)));
    }

    /** Follows the app's rong:// private conversation intent to ConversationActivity and checks its title. */
    private static ConversationActivity openChat(String targetId, String title) {
        // This takes the next started ACTION_VIEW intent, so it must come right after the step
        // that makes the app open a chat.
        Intent intent = nextIntent(Intent.ACTION_VIEW);
        Uri uri = intent.getData();
        assertEquals("rong", uri.getScheme());
        assertEquals("/conversation/private", uri.getPath());
        assertEquals(targetId, uri.getQueryParameter("targetId"));
        ConversationActivity chat = open(ConversationActivity.class, intent);
        assertEquals(title, text(chat, R.id.tv01));
        return chat;
    }

    /** The seller, signing in, finds the conversation with one unread image. */
    private static void sellerSeesOneUnreadImage(String url) throws Exception {
        // The mobile is fixed, so this check fits only tests where user 13800000001 is the seller.
        // Store.login gives that user a fresh IM token for the query.
        Store.Session s = Store.current.login(Store.current.byMobile("13800000001"));
        JSONArray list = new JSONArray(http("GET", IM + "conversations?token=" + s.imToken, null));
        assertEquals(1, list.length());
        assertEquals(1, list.getJSONObject(0).getInt("unread"));
        assertEquals("image", list.getJSONObject(0).getString("type"));
        assertEquals(url, list.getJSONObject(0).getString("content"));
    }

    /** The feed's row at the position once laid out (scrolling to it), or null. */
    private static View row(MainActivity main, int position) {
        RecyclerView list = first(main.findViewById(R.id.pullLoadMoreRecyclerView), RecyclerView.class);
        // Null while the list or its adapter is missing or holds too few items, so callers wrap it
        // in await.
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() <= position) {
            return null;
        }
        // Scrolling lets the row's holder bind. findViewHolderForAdapterPosition can still give
        // null until layout has run.
        list.scrollToPosition(position);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The first view of the screen described by the text, or null. */
    private static View described(android.app.Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Only content descriptions are matched, not shown text.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first view of the type under root, or null. */
    private static <T extends View> T first(View root, Class<T> type) {
        // Depth first, a view before its children, so the earliest match in the tree wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
