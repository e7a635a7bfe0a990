// Stub server standing in for the app's servers: a seller's page, following, reports, comments, a seller's
// posts, search and the cities posts are in.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.invalid;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;
import static stubserver.StubServer.prefix;

/**
 * Serves a seller's page, following, reports, comments, a seller's posts, keyword search over
 * content and place, and the city list, all read from or added to the in-memory Store. seller
 * resolves a user id or answers 404, and postsOf gives a user's posts newest first; MineApi and
 * ImApi share both. A repeated follow of the same user adds no second record, and my_star is "2"
 * for oneself, "1" when followed, else "0".
 */
final class SellerApi {
    private SellerApi() {
    }

    static void register() {
        prefix("/api/v2/userbrief/", r -> {
            Store.User seller = seller(r, r.rest);
            Store.User me = r.optUser();
            List<Object> services = new ArrayList<>();
            for (Store.Post p : postsOf(r, seller)) services.add(FeedApi.post(p, r, false));
            String star = me == seller ? "2" : me != null && r.s.follow(me, seller) != null ? "1" : "0";
            return obj("id", "" + seller.id, "nickname", seller.nickname, "head_pic", seller.headPic,
                    "profile", seller.profile, "my_star", star, "services", services);
        });
        on("/api/v2/follow", r -> {
            Store.User me = r.user();
            Store.User star = seller(r, r.p("id"));
            if (star == me) throw invalid("id", "不能关注自己");
            if (r.s.follow(me, star) == null) {
                Store.Follow f = new Store.Follow();
                f.id = r.s.nextId();
                f.fan = me;
                f.star = star;
                r.s.follows.add(f);
            }
            return obj("code", "1", "msg", "关注成功");
        });
        on("/api/v2/Report/tipOff", r -> {
            seller(r, r.p("report_id"));
            r.s.reports.add(MineApi.note(r, r.p("report_id")));
            return obj("code", "1", "msg", "举报成功");
        });
        on("/api/v2/comment/getSellerComment", r -> {
            Store.User seller = seller(r, r.p("users_id"));
            List<Store.Comment> list = new ArrayList<>();
            for (Store.Comment c : r.s.comments) if (c.seller == seller) list.add(0, c);
            return StubServer.page(list, r.page(), c -> {
                Map<String, Object> user = FeedApi.user(c.user);
                user.put("mobile", c.user.mobile);
                return obj("id", "" + c.id, "seller_id", "" + c.seller.id, "user_id", "" + c.user.id,
                        "content", c.content, "create_time", StubServer.time(c.time), "user", user);
            });
        });
        on("/api/v2/comment/addComment", r -> {
            Store.User me = r.user();
            Store.User seller = seller(r, r.p("users_id"));
            if (r.p("content").isEmpty()) throw invalid("content", "请填写评论内容");
            Store.Comment c = new Store.Comment();
            c.id = r.s.nextId();
            c.seller = seller;
            c.user = me;
            c.content = r.p("content");
            c.time = StubServer.now();
            r.s.comments.add(c);
            return obj("code", "1", "msg", "评论成功");
        });
        on("/api/v3/service/get_seller", r -> obj("data",
                StubServer.page(postsOf(r, seller(r, r.p("id"))), r.page(), p -> FeedApi.post(p, r, true))));
        on("/api/v3/Search/getSearchInfo", r -> {
            String word = r.p("keyWord");
            List<Store.Post> found = new ArrayList<>();
            for (Store.Post p : FeedApi.newestFirst(r.s.posts)) {
                if (p.content.contains(word) || p.place.contains(word)) found.add(p);
            }
            return StubServer.page(found, r.page(), p -> FeedApi.post(p, r, true));
        });
        on("/api/v2/service/getDistance", r -> {
            List<Object> cities = new ArrayList<>();
            for (Store.Post p : r.s.posts) {
                String city = p.place.isEmpty() ? "" : PublishApi.city(p.place);
                if (!city.isEmpty() && !cities.contains(city)) cities.add(city);
            }
            return cities;
        });
    }

    static Store.User seller(StubServer.Req r, String id) {
        Store.User u = r.s.user(id);
        if (u == null) throw fail(404, "用户不存在");
        return u;
    }

    static List<Store.Post> postsOf(StubServer.Req r, Store.User u) {
        List<Store.Post> out = new ArrayList<>();
        for (Store.Post p : FeedApi.newestFirst(r.s.posts)) if (p.user == u) out.add(p);
        return out;
    }
}
