// Stub server standing in for the app's servers: red packets. A user claims one random share of a live
// packet, once; getRewardInfo answers the share screen (codes 0/1/2) and, with type, the details screen.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;

final class RewardApi {
    private RewardApi() {
    }

    static void register() {
        on("/api/v3/reward/getReward", r -> {
            Store.User me = r.user();
            Store.Reward w = reward(r);
            if (w == null) return obj("code", "0", "msg", "该信息没有可领取的红包");
            if (claimOf(w, me) != null) return obj("code", "0", "msg", "您已领取过该红包");
            if (w.leftCount == 0) return obj("code", "0", "msg", "红包已被领完");
            // A random share: at least 1 cent, at most twice the mean, leaving 1 cent for each share after it.
            long cents = w.left;
            if (w.leftCount > 1) {
                long max = Math.min(2 * w.left / w.leftCount, w.left - (w.leftCount - 1));
                cents = 1 + r.s.random((int) Math.max(1, max));
            }
            Store.Claim c = new Store.Claim();
            c.user = me;
            c.cents = cents;
            c.time = StubServer.now();
            w.claims.add(c);
            w.left -= cents;
            w.leftCount--;
            r.s.addBill(me, "3", "1", cents, "领取红包");
            return obj("code", "1", "msg", "领取成功", "data", obj("reward_money", Store.money(cents)));
        });
        on("/api/v3/reward/getRewardInfo", r -> {
            Store.User me = r.optUser();
            Store.Reward w = reward(r);
            if (w == null) return obj("code", "0", "msg", "该信息没有可领取的红包");
            Store.Claim mine = me == null ? null : claimOf(w, me);
            if (r.p("type").isEmpty() && mine == null) {
                return w.leftCount > 0 ? obj("code", "2", "msg", "分享后领取红包")
                        : obj("code", "0", "msg", "手慢了，红包已被领完", "data", obj("type", "0"));
            }
            List<Object> claims = new ArrayList<>();
            for (Store.Claim c : w.claims) {
                claims.add(obj("reward_money", Store.money(c.cents), "update_time", StubServer.time(c.time),
                        "user", obj("nickname", c.user.nickname, "head_pic", c.user.headPic, "id", "" + c.user.id)));
            }
            Store.User sender = r.s.post(r.p("id")).user;
            Map<String, Object> data = obj("user", obj("head_pic", sender.headPic, "nickname", sender.nickname, "id", "" + sender.id),
                    "money_number", "" + w.leftCount, "money_amount", Store.money(w.left),
                    "reward_count", "" + w.claims.size(), "reward_money", mine == null ? "false" : Store.money(mine.cents),
                    "reward", claims);
            return obj("code", "1", "data", data);
        });
    }

    /** The live red packet of post id (404 for an unknown post), or null when it has none live. */
    private static Store.Reward reward(StubServer.Req r) {
        Store.Post p = r.s.post(r.p("id"));
        if (p == null) throw fail(404, "信息不存在");
        return p.reward != null && p.reward.live() ? p.reward : null;
    }

    private static Store.Claim claimOf(Store.Reward w, Store.User u) {
        for (Store.Claim c : w.claims) if (c.user == u) return c;
        return null;
    }
}
