/*
 * Drives the wallet screen (Money) and its details screen against the stub server's Store. Each
 * test seeds users, orders, bills or withdrawal settings directly in Store.current, then checks
 * the balance, the bill list, the toasts and what Store records. All tests sign in the same mobile
 * number. The popup helper waits on Money's mPopupWindow, because recharge and withdrawal both use
 * one popup whose content changes between a rules step and an amount step.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module_Money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.youmai0227.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import stubserver.Store;

public class WalletJobTest extends AppTest {
    private static final String MOBILE = "13900000012";

    /** The signed-in user with a paid recharge of the given cents on record. */
    private static Store.User funded(long cents) throws Exception {
        // The order is created only after signedIn, so byMobile can find the user. Marking it paid
        // is what makes its cents count: in the recharge test an unpaid order leaves the balance
        // at 0.00.
        signedIn(MOBILE);
        Store.User u = Store.current.byMobile(MOBILE);
        Store.current.newOrder(u, cents, null).paid = true;
        return u;
    }

    private static RecyclerView list(Activity screen) {
        return list(screen.findViewById(R.id.pullLoadMoreRecyclerView));
    }

    /** The popup's button or field, once the popup shows. */
    private static View popup(Money money, int id) {
        // Checking for the id inside the current content makes the wait cover a content swap as
        // well as the first show, since btn01 exists in both the rules content and the amount
        // content.
        await("popup", () -> money.mPopupWindow != null && money.mPopupWindow.isShowing()
                && money.mPopupWindow.getContentView().findViewById(id) != null);
        return money.mPopupWindow.getContentView().findViewById(id);
    }

    @Test
    public void walletShowsBalanceAndPagedBillsRefreshesAndOpensDetails() throws Exception {
        Store.User u = funded(5000);
        // Eleven bills of 100 cents on top of the 5000-cent recharge give the 61.00 awaited below:
        // 50.00 + 11 × 1.00.
        for (int i = 0; i < 11; i++) Store.current.addBill(u, "3", "1", 100, "领取红包");
        Money money = open(Money.class);
        await("balance", () -> "61.00".equals(text(money, R.id.tv_money)));
        RecyclerView rows = list(money);
        // A page holds 10 rows. The full list is 12 rows: the 11 bills plus one for the paid
        // recharge.
        await("first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        // Scrolling far past the end triggers the load of the next page.
        rows.scrollBy(0, 100000);
        await("second page", () -> rows.getAdapter().getItemCount() == 12);

        Store.current.addBill(u, "4", "2", 1000, "提现");
        // SwipeRefreshLayout keeps its listener in the private field mListener, and the
        // RecyclerView's parent is that layout. The listener is fetched by reflection and
        // onRefresh is called directly, with no pull gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(rows.getParent())).onRefresh();
        // Refresh drops back to one page of 10 rows, and the new withdrawal bill of 1000 cents
        // shows as -10.00.
        await("refreshed", () -> rows.getAdapter().getItemCount() == 10 && withText(rows, "-10.00") != null);

        click(money, R.id.rl_go);
        MoneyDetails details = next(MoneyDetails.class);
        click(details, R.id.rl_back);
        // Both the back button and the back key must start Money with FLAG_ACTIVITY_CLEAR_TOP,
        // checked by masking the flags of the next started intent.
        assertTrue((nextIntent(Money.class.getName()).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue((nextIntent(Money.class.getName()).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rechargeMakesAnUnpaidOrderUntilWeChatPays() throws Exception {
        signedIn(MOBILE);
        Money money = open(Money.class);
        await("balance", () -> "0.00".equals(text(money, R.id.tv_money)));
        click(money, R.id.btn_chongzhi);
        popup(money, R.id.btn01).performClick();
        // With no amount typed, the popup only toasts and no order reaches Store.
        awaitToast("请填写充值金额");
        assertTrue(Store.current.orders.isEmpty());
        ((EditText) popup(money, R.id.et01)).setText("20");
        popup(money, R.id.btn01).performClick();
        // The pre-order answer closes the popup and hands the pay request to WeChat, which is absent.
        await("pre_order", () -> !money.mPopupWindow.isShowing());
        // The check reads Robolectric's captured log for the tag "haha".
        assertTrue(ShadowLog.getLogsForTag("haha").stream().anyMatch(l -> l.msg.equals("微信支付调用")));
        assertEquals(1, Store.current.orders.size());
        Store.Order order = Store.current.orders.get(0);
        // Typing "20" yields an order of 2000 cents, so the amount is read in yuan and stored in
        // cents.
        assertEquals(2000, order.cents);
        assertFalse(order.paid);
        // Reopening Money while the order is unpaid keeps the balance at 0.00.
        Money again = open(Money.class);
        await("balance", () -> "0.00".equals(text(again, R.id.tv_money)));

        // Once the order is marked paid, a fresh Money screen shows 20.00 and a +20.00 recharge
        // bill.
        order.paid = true;
        Money paid = open(Money.class);
        await("new balance", () -> "20.00".equals(text(paid, R.id.tv_money)));
        await("bill", () -> withText(list(paid), "+20.00") != null);
        assertNotNull(withText(list(paid), "充值"));
    }

    @Test
    public void withdrawWithOpenidShowsRulesThenDrawsAndListsIt() throws Exception {
        Store.User u = funded(5000);
        // With an openid on record, the rules popup leads on to the amount popup. The refusal test
        // shows that without one the app only toasts.
        u.txOpenid = "wx-openid-12";
        Money money = open(Money.class);
        click(money, R.id.btn_tixian);
        // The first popup shows Store's clause text in tvtv01. Its btn01 leads to the amount
        // popup, which has no tvtv01.
        assertEquals(Store.current.clause, ((TextView) popup(money, R.id.tvtv01)).getText().toString());
        popup(money, R.id.btn01).performClick();
        await("amount popup", () -> money.mPopupWindow.isShowing()
                && money.mPopupWindow.getContentView().findViewById(R.id.tvtv01) == null);
        popup(money, R.id.btn01).performClick();
        awaitToast("请填写提现金额");
        ((EditText) popup(money, R.id.et01)).setText("30");
        // Withdrawing 30 opens MoneyDetails and takes 3000 cents off the 5000-cent balance,
        // leaving 2000.
        popup(money, R.id.btn01).performClick();
        MoneyDetails details = next(MoneyDetails.class);
        assertEquals("提现申请已提交，请等待审核", toast());
        assertEquals(2000, Store.current.balance(u));
        await("total", () -> "￥30.00".equals(text(details, R.id.tv_total)));
        await("row", () -> withText(list(details), "提现 30.00元") != null);
    }

    @Test
    public void withdrawRefusalsWithoutOpenidOrBalance() throws Exception {
        Store.User u = funded(1000);
        Money money = open(Money.class);
        click(money, R.id.btn_tixian);
        popup(money, R.id.btn01).performClick();
        // Without an openid, confirming the rules only toasts, and txOpenid stays the empty
        // string.
        awaitToast("取消授权");
        assertEquals("", u.txOpenid);

        u.txOpenid = "wx-openid-12";
        click(money, R.id.btn_tixian);
        popup(money, R.id.btn01).performClick();
        await("amount popup", () -> money.mPopupWindow.getContentView().findViewById(R.id.tvtv01) == null);
        ((EditText) popup(money, R.id.et01)).setText("20");
        popup(money, R.id.btn01).performClick();
        // 20 yuan is 2000 cents against a balance of 1000, so the withdrawal is refused. The
        // balance and Store's draws stay untouched.
        awaitToast("零钱不足，提现失败");
        assertEquals(1000, Store.current.balance(u));
        assertTrue(Store.current.draws.isEmpty());
    }
}
