// Stub server standing in for the app's servers: the wallet (balance, bills, recharge orders and WeChat
// pre-orders, withdrawal rules, openid and withdrawals). Nothing here marks an order paid: WeChat would.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.invalid;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;

final class WalletApi {
    private WalletApi() {
    }

    static void register() {
        on("/api/v3/user/money", r -> obj("data", obj("user_money", Store.money(r.s.balance(r.user())))));
        on("/api/v3/bill", r -> obj("data", StubServer.page(r.s.bills(r.user()), r.page(), b -> obj(
                "id", "" + b.id, "user_id", "" + b.user.id, "type", b.type, "mode", b.mode,
                "money", Store.money(b.cents), "exp", b.exp, "create_time", StubServer.time(b.time)))));
        on("/api/v3/order/create", r -> {
            Store.User me = r.user();
            long cents = Store.cents(r.p("money"));
            if (cents <= 0) throw invalid("money", "请填写正确的充值金额");
            return obj("data", obj("order_id", r.s.newOrder(me, cents, null).id));
        });
        on("/api/v3/pay/pre_order", r -> {
            Store.User me = r.user();
            Store.Order o = r.s.order(r.p("id"));
            if (o == null || o.user != me) throw fail(404, "订单不存在");
            if (o.paid) throw fail(403, "订单已支付");
            String prepay = "wx" + StubServer.md5("prepay" + o.id).substring(0, 24);
            String nonce = r.s.randomToken();
            String stamp = "" + StubServer.now() / 1000;
            String sign = StubServer.md5("noncestr=" + nonce + "&prepayid=" + prepay + "&timestamp=" + stamp).toUpperCase();
            return obj("data", obj("prepay_id", prepay, "nonceStr", nonce, "timeStamp", stamp, "new_sign", sign));
        });
        on("/api/v4/clause", r -> obj("data", obj("msg", r.s.clause)));
        on("/api/v4/user/getTxOpenid", r -> obj("code", r.user().txOpenid.isEmpty() ? "0" : "1"));
        on("/api/v4/user/addTxOpenid", r -> {
            Store.User me = r.user();
            if (r.p("tx_openid").isEmpty()) throw invalid("tx_openid", "授权信息缺失");
            me.txOpenid = r.p("tx_openid");
            return obj("code", "1", "msg", "绑定成功");
        });
        on("POST /api/v4/draw", r -> {
            Store.User me = r.user();
            long cents = Store.cents(r.p("money"));
            // Whole yuan only: the details screen shows the total as "<yuan>.00".
            if (cents <= 0 || cents % 100 != 0) return obj("code", "0", "data", obj("msg", "请填写整数的提现金额"));
            if (me.txOpenid.isEmpty()) return obj("code", "0", "data", obj("msg", "请先绑定微信"));
            if (r.s.balance(me) < cents) return obj("code", "0", "data", obj("msg", "零钱不足，提现失败"));
            Store.Draw d = new Store.Draw();
            d.id = r.s.nextId();
            d.user = me;
            d.cents = cents;
            d.time = StubServer.now();
            r.s.draws.add(d);
            r.s.addBill(me, "4", "2", cents, "提现");
            return obj("code", "1", "data", obj("msg", "提现申请已提交，请等待审核"));
        });
        on("GET /api/v4/draw", r -> obj("data", StubServer.page(draws(r), r.page(), d -> obj(
                "id", "" + d.id, "user_id", "" + d.user.id, "money", Store.money(d.cents), "cash", Store.money(d.cents),
                "status", d.status, "create_time", StubServer.time(d.time)))));
        on("/api/v4/consumption", r -> {
            long sum = 0;
            for (Store.Draw d : draws(r)) sum += d.cents;
            return obj("data", obj("money", "" + sum / 100));
        });
    }

    private static List<Store.Draw> draws(StubServer.Req r) {
        Store.User me = r.user();
        List<Store.Draw> out = new ArrayList<>();
        for (Store.Draw d : r.s.draws) if (d.user == me) out.add(0, d);
        return out;
    }
}
