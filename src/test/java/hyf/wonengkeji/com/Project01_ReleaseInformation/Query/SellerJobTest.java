/*
 * Tests a seller's page, BusinessInformationActivity, and the screens it opens — the map, the
 * seller's post list, the report form and the comments list — against the stub server's Store.
 * Tests seed Store directly: post adds a category-1 post with a fixed position and one stored
 * file, and seller creates the SELLER account with a profile text. sellerPage opens the page by
 * user id and waits for the seller's nickname as the sign that the profile has loaded. Assertions
 * compare what the screens show and the intents they start with the Store records afterwards.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.Query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.Project04_MineInformation.Module04_SystemSetting.UserFeedBack;
import hyf.wonengkeji.com.Project_PublicActivity.LookPhoto;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.MainGaoDeMap;
import hyf.wonengkeji.com.youmai0227.R;
import hyf.wonengkeji.com.youmai0227.StartActivity;

import org.junit.Test;

import stubserver.Store;
import stubserver.StubServer;

public class SellerJobTest extends AppTest {
    /**
     * The seller's mobile; the viewer signs in as 13800000001.
     */
    static final String SELLER = "13800000002";

    /** A post of u in category 1, stored on the server with one photo. */
    public static Store.Post post(Store.User u, String content, String tags, String place) {
        Store s = Store.current;
        // Holds Store's monitor while taking the id, storing the file and adding the post, so
        // other code synchronized on Store sees the post whole or not at all.
        synchronized (s) {
            Store.Post p = new Store.Post();
            p.id = s.nextId();
            p.user = u;
            p.categoryId = "1";
            p.tags = tags;
            p.content = content;
            p.place = place;
            // The map intent later carries lat as x and lng as y, so 22.53 and 113.93 are what
            // those extras must hold.
            p.lng = "113.93";
            p.lat = "22.53";
            p.time = StubServer.now();
            // The URL returned by putFile is what the seller page and the photo viewer are later
            // compared with.
            p.images.add(s.putFile(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "p" + p.id + ".png"));
            s.posts.add(p);
            return p;
        }
    }

    public static int rows(RecyclerView list) {
        // -1 tells a list with no adapter yet from an empty one, so a wait for a row count keeps
        // waiting until the adapter exists.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void sellerRowsTappedWithoutProfileOrPlaceDoNotCrash() throws Exception {
        signedIn("13800000001");
        BusinessInformationActivity none = open(BusinessInformationActivity.class,
                new Intent(app(), BusinessInformationActivity.class).putExtra("id", "")
                        .putExtra("user_id", "999").putExtra("type", "open"));
        settle(); // the profile request fails: no such user
        // With no profile loaded, the position, feedback and follow rows must not crash; the
        // position row explains by toast and none of the three starts an activity.
        click(none, R.id.rlPosition);
        assertEquals("客户没有提供位置 无法查看", toast());
        click(none, R.id.rlFeedBack);
        click(none, R.id.rl_follow);
        assertNull(shadowOf(app()).getNextStartedActivity());

        Store.User seller = seller();
        // A real seller whose only post has a null latitude: the page loads, but the position row
        // still refuses the map.
        post(seller, "搬家服务", "", "").lat = null;
        click(sellerPage(seller), R.id.rlPosition);
        assertEquals("客户没有提供位置 无法查看", toast());
    }

    private static Store.User seller() throws Exception {
        account(SELLER);
        Store.User seller = Store.current.byMobile(SELLER);
        seller.profile = "专业搬家";
        return seller;
    }

    private static BusinessInformationActivity sellerPage(Store.User seller) {
        BusinessInformationActivity page = open(BusinessInformationActivity.class,
                new Intent(app(), BusinessInformationActivity.class).putExtra("id", "")
                        .putExtra("user_id", "" + seller.id).putExtra("type", "open"));
        // The nickname in rl_tv02 marks the profile response as applied.
        await("seller page", () -> seller.nickname.equals(text(page, R.id.rl_tv02)));
        return page;
    }

    @Test
    public void sellerPageFromFeedAvatarFollowsLocatesAndPagesPosts() throws Exception {
        Store.User seller = seller();
        for (int i = 1; i <= 11; i++) {
            post(seller, "搬家服务" + i, "", "深圳市·南山区");
        }
        signedIn("13800000001");
        Store.User me = Store.current.byMobile("13800000001");
        open(StartActivity.class);
        MainActivity main = next(MainActivity.class);
        View root = main.getWindow().getDecorView();
        await("feed", () -> withText(root, "搬家服务11") != null);
        View row = withText(root, "搬家服务11");
        // Climbs from the text view to the feed row that is a direct child of the RecyclerView, so
        // the avatar img01 of that same post is tapped.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.img01).performClick();

        BusinessInformationActivity page = next(BusinessInformationActivity.class);
        await("profile", () -> seller.nickname.equals(text(page, R.id.rl_tv02)));
        assertEquals("业务介绍：专业搬家", text(page, R.id.rl_tv03));
        assertEquals("深圳市·南山区", text(page, R.id.rl_tv04));
        // The page's photo list must equal the images of the first stored post, here 搬家服务1.
        assertEquals(Store.current.posts.get(0).images, page.list_img);
        assertEquals("+关注", text(page, R.id.tv_follow));
        click(page, R.id.rl_follow);
        await("follow", () -> "已关注".equals(text(page, R.id.tv_follow)));
        assertNotNull(Store.current.follow(me, seller));

        click(page, R.id.rlPosition);
        Intent map = nextIntent(MainGaoDeMap.class.getName());
        // The map receives the post's latitude 22.53 as x and longitude 113.93 as y.
        assertEquals(22.53, map.getDoubleExtra("x", 0), 1e-9);
        assertEquals(113.93, map.getDoubleExtra("y", 0), 1e-9);

        click(page, R.id.rlAllInformation);
        BusinessPersonInformationActivitiy all = next(BusinessPersonInformationActivitiy.class);
        RecyclerView list = list(all.findViewById(R.id.pullLoadMoreRecyclerView));
        // Rows include a header carrying the nickname (checked next): 11 rows are the header plus
        // a first page of 10 posts, and after scrolling 12 rows hold all 11 posts.
        await("first page", () -> rows(list) == 11);
        assertNotNull(withText(list, seller.nickname));
        // Scrolling far past the end loads the next page.
        list.scrollBy(0, 100000);
        await("second page", () -> rows(list) == 12);
        list.scrollToPosition(0);
        await("first post shown", () -> withText(list, "搬家服务11") != null);
        // Position 1 is the first post after the header, the newest one, 搬家服务11, which is
        // posts.get(10); tapping it opens LookPhoto with that post's text and first photo.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_ll).performClick();
        Intent photo = nextIntent(LookPhoto.class.getName());
        assertEquals("搬家服务11", photo.getStringExtra("content"));
        assertEquals(Store.current.posts.get(10).images.get(0),
                ((List_implements) photo.getSerializableExtra("image")).getListMap().get(0).get("map_img"));
    }

    @Test
    public void followStateShownOnOpen() throws Exception {
        Store.User seller = seller();
        post(seller, "搬家服务", "", "");
        signedIn("13800000001");
        Store.User me = Store.current.byMobile("13800000001");
        // On one's own page the follow label reads 关注自己.
        assertEquals("关注自己", text(sellerPage(me), R.id.tv_follow));
        // Follows through the API rather than the page, so a freshly opened page must show 已关注 on
        // open.
        http("POST", "https://www.service-host.example/api/v2/follow",
                new SystemData(app()).getToken("hyf006"), "id", "" + seller.id);
        assertEquals("已关注", text(sellerPage(seller), R.id.tv_follow));
    }

    @Test
    public void reportFromSellerPage() throws Exception {
        Store.User seller = seller();
        signedIn("13800000001");
        click(sellerPage(seller), R.id.rlFeedBack);
        UserFeedBack report = next(UserFeedBack.class);
        // An empty report is refused; the stored note then holds the text, the seller's id as
        // target and the reporter.
        click(report, R.id.btn_feed);
        assertEquals("请填写反馈内容", toast());
        type(report, R.id.et01, "虚假信息");
        click(report, R.id.btn_feed);
        awaitToast("反馈成功 谢谢您对我们平台的支持");
        Store.Note note = Store.current.reports.get(0);
        assertEquals("虚假信息", note.content);
        assertEquals("" + seller.id, note.target);
        assertEquals(Store.current.byMobile("13800000001"), note.user);
    }

    @Test
    public void commentsListPageAndAdd() throws Exception {
        Store.User seller = seller();
        signedIn("13800000001");
        Store.User me = Store.current.byMobile("13800000001");
        for (int i = 1; i <= 11; i++) {
            Store.Comment c = new Store.Comment();
            c.id = Store.current.nextId();
            c.seller = seller;
            c.user = seller;
            c.content = "评论" + i;
            c.time = StubServer.now();
            Store.current.comments.add(c);
        }
        click(sellerPage(seller), R.id.rlEvaluate);
        BusinessEvaluate comments = next(BusinessEvaluate.class);
        RecyclerView list = list(comments.findViewById(R.id.pullLoadMoreRecyclerView));
        // The comment list has no header row: the first page holds 10 of the 11 comments and the
        // next page adds the 11th.
        await("first page", () -> rows(list) == 10);
        assertNotNull(withText(list, "评论11"));
        list.scrollBy(0, 100000);
        await("second page", () -> rows(list) == 11);

        // An empty comment is refused before anything is sent.
        click(comments, R.id.btnEvaluate);
        assertEquals("请填写评论内容", toast());
        type(comments, R.id.editText01, "服务很好");
        click(comments, R.id.btnEvaluate);
        RecyclerView after = list(comments.findViewById(R.id.pullLoadMoreRecyclerView));
        await("new comment", () -> withText(after, "服务很好") != null);
        // After posting, the input is cleared and the twelfth stored comment, at index 11, is the
        // viewer's comment on the seller.
        assertEquals("", text(comments, R.id.editText01));
        Store.Comment added = Store.current.comments.get(11);
        assertEquals(me, added.user);
        assertEquals(seller, added.seller);
    }
}
