// Stub server standing in for the app's servers: the feed (posts by category and label, views) and the
// signed-in user's info; also the post and user shapes the other areas answer with.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;

/**
 * Registers the feed and signed-in-user routes on StubServer, and builds the post and user maps
 * that MineApi and SellerApi reuse through post, user and newestFirst. Feed lists come from the
 * in-memory Store posts, sorted by descending id and paged by StubServer.page; opening one post
 * adds one to its view count. Each post map carries the km from the request's lng/lat by the
 * haversine formula (radius 6371), or "0" when a coordinate fails to parse.
 */
final class FeedApi {
    private FeedApi() {
    }

    static void register() {
        on("/api/v3/service/get_service", r -> obj("data", StubServer.page(filter(r, false), r.page(), p -> post(p, r, true))));
        on("/api/v3/service/tags", r -> obj("data", StubServer.page(filter(r, true), r.page(), p -> post(p, r, true))));
        on("/api/v2/service/getOneService", r -> {
            Store.Post p = r.s.post(r.p("id"));
            if (p == null) throw fail(404, "信息不存在");
            p.view++;
            return obj("code", "1", "data", post(p, r, true));
        });
        on("/api/v2/userInfo", r -> {
            Store.User u = r.user();
            return obj("id", "" + u.id, "nickname", u.nickname, "profile", u.profile, "head_pic", u.headPic,
                    "mobile", u.mobile, "password", u.password.isEmpty() ? "" : StubServer.md5(u.password),
                    "wx_openid", opt(u, "weixin"), "qq_openid", opt(u, "qq"), "sina_openid", opt(u, "sina"),
                    "wx_code", u.wxCode);
        });
    }

    private static String opt(Store.User u, String port) {
        String id = u.openids.get(port);
        return id == null ? "" : id;
    }

    /** Posts of category_id (when given) and, with byTags, of the label tags (when given and not "0"), newest first. */
    private static List<Store.Post> filter(StubServer.Req r, boolean byTags) {
        String category = r.p("category_id"), tag = r.p("tags");
        List<Store.Post> out = new ArrayList<>();
        for (Store.Post p : newestFirst(r.s.posts)) {
            if (!category.isEmpty() && !category.equals(p.categoryId)) continue;
            if (byTags && !tag.isEmpty() && !"0".equals(tag) && !Arrays.asList(p.tags.split(",")).contains(tag)) continue;
            out.add(p);
        }
        return out;
    }

    static List<Store.Post> newestFirst(List<Store.Post> posts) {
        List<Store.Post> out = new ArrayList<>(posts);
        out.sort((a, b) -> Integer.compare(b.id, a.id));
        return out;
    }

    /** A post as the lists read it; range is the km from the request's lng/lat ("0" without them). */
    static Map<String, Object> post(Store.Post p, StubServer.Req r, boolean withUser) {
        List<Object> images = new ArrayList<>();
        for (String url : p.images) images.add(obj("key", url));
        Map<String, Object> m = obj("id", "" + p.id, "user_id", "" + p.user.id, "category_id", p.categoryId,
                "tags", p.tags, "content", p.content, "price", p.price, "lng", p.lng, "lat", p.lat,
                "create_time", StubServer.time(p.time), "view", "" + p.view, "distance", p.place,
                "range", range(r, p), "images", images);
        if (withUser) m.put("user", user(p.user));
        Store.Reward w = p.reward;
        List<Object> log = new ArrayList<>();
        if (w != null && w.live()) {
            m.put("reward", obj("status", w.leftCount == 0 ? "2" : "1", "money_number", "" + w.leftCount,
                    "money_amount", Store.money(w.left)));
            for (Store.Claim c : w.claims) {
                log.add(obj("reward_money", Store.money(c.cents), "user", obj("id", "" + c.user.id,
                        "nickname", c.user.nickname, "head_pic", c.user.headPic)));
            }
        } else {
            m.put("reward", null);
        }
        m.put("rewardlog", log);
        return m;
    }

    /** A user inside a post or comment. */
    static Map<String, Object> user(Store.User u) {
        return obj("id", "" + u.id, "nickname", u.nickname, "company_name", "", "head_pic", u.headPic,
                "city", u.city, "profile", u.profile, "wx_code", u.wxCode);
    }

    private static String range(StubServer.Req r, Store.Post p) {
        try {
            double lng1 = Double.parseDouble(r.p("lng")), lat1 = Double.parseDouble(r.p("lat"));
            double lng2 = Double.parseDouble(p.lng), lat2 = Double.parseDouble(p.lat);
            double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            return String.format(Locale.US, "%.2f", 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        } catch (NumberFormatException e) {
            return "0";
        }
    }
}
