/*
 * Drives the sign-in screens end to end against the stub server and checks the results on both
 * sides. Each test opens LoginActivity, Register, ForgetPwd or BindingMobile with the intent
 * extras their callers pass, types into their fields and taps their buttons. It then checks the
 * screen (toasts, the tv_false_msg error line, the next started intent), the records in Store, and
 * the token and IM ids saved in SystemData. A screen that LoginActivity starts for a result is
 * opened by hand from the captured intent. When it finishes, its result code and intent are
 * replayed to LoginActivity, which only then starts MainActivity.
 */
package hyf.wonengkeji.com.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import hyf.wonengkeji.com.AppTest;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

public class SignInJobTest extends AppTest {
    /**
     * The password-rule message shared by the register and sign-in forms; the cases below show it
     * for an all-digit password and for a five-character one.
     */
    private static final String WEAK = "密码为6~16位 ,至少包含数字、字母、字符中的2种且不能使用空格";

    @Test
    public void registerThenSignedInAutomatically() throws Exception {
        // The type passed here comes back on the MainActivity intent as type_small once
        // registration signs in.
        LoginActivity login = loginScreen("0");
        click(login, R.id.rl_rg);
        // The request intent is kept so the finished Register result can be matched to it when it
        // is replayed to LoginActivity.
        Intent request = nextIntent(Register.class.getName());
        Register register = open(Register.class, request);
        type(register, R.id.et01, "13900000063");
        click(register, R.id.btn_yzm);
        awaitToast("获取验证码成功");
        // The code button stops being clickable once its countdown runs; idling the main looper
        // for 61 seconds plays out the whole countdown, after which the label reverts.
        await("countdown", () -> !register.findViewById(R.id.btn_yzm).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(register, R.id.btn_yzm));
        // smsCode gives the code the stub server issued for this number, so only the password
        // fields decide the outcome.
        fill(register, smsCode("13900000063"), "abc123", "abc123");
        click(register, R.id.rbtn_queding);
        await("registered", register::isFinishing);
        // Registration alone only finishes Register; the MainActivity start checked next happens
        // after this replay reaches LoginActivity.
        answer(login, request, register);
        Intent main = nextIntent(MainActivity.class.getName());
        assertEquals("0", main.getStringExtra("type_small"));
        assertEquals("abc123", Store.current.byMobile("13900000063").password);
        // The IM user id saved on the device must equal the one Store derives for the new account.
        assertEquals(Store.imId(Store.current.byMobile("13900000063")), new SystemData(app()).getUserID(""));
    }

    @Test
    public void registerShowsItsOwnMessages() throws Exception {
        // Opened directly with type 0, since only the form's own checks and the server's refusal
        // are under test.
        Register register = open(Register.class, new Intent(app(), Register.class).putExtra("type", "0"));
        type(register, R.id.et01, "1390000006");
        click(register, R.id.btn_yzm);
        assertEquals("手机号不符合规范，请重新输入", toast());
        type(register, R.id.et01, "13900000065");
        // Each row is code, password, confirmation and the expected message: empty code, all-digit
        // password, five-character password, empty confirmation, then a mismatched confirmation.
        String[][] cases = {
                {"", "abc123", "abc123", "验证码不能为空"},
                {"123456", "123456", "123456", WEAK},
                {"123456", "abc12", "abc12", WEAK},
                {"123456", "abc123", "", "确认密码不能为空"},
                {"123456", "abc123", "abc124", "两次密码不相同  请重新输入"},
        };
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2]);
            click(register, R.id.rbtn_queding);
            assertEquals(c[3], text(register, R.id.tv_false_msg));
        }
        click(register, R.id.btn_yzm);
        awaitToast("获取验证码成功");
        // Chooses a six-digit code that cannot match the issued one: if the issued code is 000000
        // the form gets 111111, otherwise 000000; the server's refusal shows as the network toast,
        // the screen stays open and no account is stored.
        fill(register, "000000".equals(smsCode("13900000065")) ? "111111" : "000000", "abc123", "abc123");
        click(register, R.id.rbtn_queding);
        awaitToast("网络异常  稍后再试");
        assertFalse(register.isFinishing());
        assertNull(Store.current.byMobile("13900000065"));
    }

    @Test
    public void signInWithNumberAndPasswordOpensTheRequestedTab() throws Exception {
        // The final sign-in below uses PASSWORD for this account.
        account("13900000066");
        LoginActivity login = loginScreen("2");
        // Each row is mobile, password and the message expected in tv_false_msg; the fields are
        // retyped for every row, so the rows do not depend on one another.
        String[][] cases = {
                {"", "x", "手机号不能为空"},
                {"1390000006", "x", "手机号不符合规范，请重新输入"},
                {"13900000066", "", "密码不能为空"},
                {"13900000066", "abcdef", WEAK},
        };
        for (String[] c : cases) {
            type(login, R.id.et01, c[0]);
            type(login, R.id.et02, c[1]);
            click(login, R.id.rbtn_login);
            assertEquals(c[2], text(login, R.id.tv_false_msg));
        }
        // A well-formed but wrong password gets past the form and is refused by the server,
        // reported by toast rather than in tv_false_msg.
        type(login, R.id.et02, "abc999");
        click(login, R.id.rbtn_login);
        awaitToast("手机号或密码错误");
        type(login, R.id.et02, PASSWORD);
        click(login, R.id.rbtn_login);
        Intent main = nextIntent(MainActivity.class.getName());
        assertEquals("2", main.getStringExtra("type"));
        // The token saved on the device is looked up among the server's sessions, proving the
        // session belongs to this mobile and its IM token was saved locally.
        Store.Session session = Store.current.session(new SystemData(app()).getToken(""));
        assertEquals("13900000066", session.user.mobile);
        assertEquals(session.imToken, new SystemData(app()).getIMToken());
    }

    @Test
    public void forgotPasswordSetsANewOneAndSignsIn() throws Exception {
        account("13900000067");
        LoginActivity login = loginScreen("0");
        click(login, R.id.rl_pw);
        Intent request = nextIntent(ForgetPwd.class.getName());
        ForgetPwd forget = open(ForgetPwd.class, request);
        // An unregistered number: the reset-code request is refused and reported with the generic
        // network message.
        type(forget, R.id.et01, "13900000068");
        click(forget, R.id.btn_yzm);
        awaitToast("网络异常  稍后再试");
        type(forget, R.id.et01, "13900000067");
        click(forget, R.id.btn_yzm);
        awaitToast("获取验证码成功");
        fill(forget, smsCode("13900000067"), "new123", "new123");
        click(forget, R.id.rbtn_queding);
        await("password reset", forget::isFinishing);
        answer(login, request, forget);
        nextIntent(MainActivity.class.getName());
        assertEquals("13900000067", Store.current.session(new SystemData(app()).getToken("")).user.mobile);
        // Logs in over HTTP with the old password to prove the reset replaced it.
        String old = http("POST", "https://www.app.example/api/v2/login", null,
                "mobile", "13900000067", "password", PASSWORD);
        assertEquals("手机号或密码错误", new JSONObject(old).getString("msg"));
    }

    @Test
    public void thirdPartySignInCancelsAndBindingMobileSignsIn() throws Exception {
        LoginActivity login = loginScreen("0");
        click(login, R.id.rbtn_weixin);
        // The WeChat button ends in the cancelled-authorization toast here, so the binding screen
        // is then opened by hand with the list LoginActivity would pass on.
        awaitToast("取消授权");
        // what LoginActivity hands on after a WeChat sign-in that the server does not know yet
        ArrayList<String> granted = new ArrayList<>(Arrays.asList("wx-uid", "微信用户", "", "1", "weixin", "wx-open"));
        BindingMobile bind = open(BindingMobile.class, new Intent(app(), BindingMobile.class)
                .putExtra("type", "0").putExtra("list_activity", granted));
        type(bind, R.id.et01, "13900000069");
        click(bind, R.id.rbtn_login);
        // With no code typed, binding is refused by toast rather than in tv_false_msg.
        assertEquals("验证码不能为空", toast());
        click(bind, R.id.btn_yzm);
        await("code", () -> !bind.findViewById(R.id.btn_yzm).isClickable());
        type(bind, R.id.et02, smsCode("13900000069"));
        // et03 takes a referrer's mobile, which ends up in user.referrer.
        type(bind, R.id.et03, "13900000001");
        click(bind, R.id.rbtn_login);
        Intent main = nextIntent(MainActivity.class.getName());
        assertEquals("0", main.getStringExtra("type"));
        // The list's first, second, fifth and sixth entries come back as the openid under the
        // platform key "weixin", the nickname and txOpenid.
        Store.User user = Store.current.byMobile("13900000069");
        assertEquals("wx-uid", user.openids.get("weixin"));
        assertEquals("微信用户", user.nickname);
        assertEquals("wx-open", user.txOpenid);
        assertEquals("13900000001", user.referrer);
        assertEquals(user, Store.current.session(new SystemData(app()).getToken("")).user);

        // a registered number binds too: a later QQ sign-in joins the same account
        granted = new ArrayList<>(Arrays.asList("qq-uid", "QQ用户", "", "1", "qq", ""));
        BindingMobile again = open(BindingMobile.class, new Intent(app(), BindingMobile.class)
                .putExtra("type", "0").putExtra("list_activity", granted));
        type(again, R.id.et01, "13900000069");
        click(again, R.id.btn_yzm);
        await("code", () -> !again.findViewById(R.id.btn_yzm).isClickable());
        type(again, R.id.et02, smsCode("13900000069"));
        click(again, R.id.rbtn_login);
        nextIntent(MainActivity.class.getName());
        // The same Store.User object gains the QQ id, so binding a registered number adds a
        // platform rather than making a second user.
        assertEquals("qq-uid", user.openids.get("qq"));
        assertEquals(user, Store.current.session(new SystemData(app()).getToken("")).user);
    }

    /** LoginActivity as its callers open it, once its form is shown. */
    @Test
    public void codeCountdownStopsWhenItsScreenCloses() throws Exception {
        account("13900000070");
        ArrayList<String> granted = new ArrayList<>(Arrays.asList("wx-uid", "微信用户", "", "1", "weixin", "wx-open"));
        // One intent carries both type and list_activity, so BindingMobile gets its list while the
        // other two screens run the same steps.
        for (Class<? extends Activity> screen : Arrays.asList(Register.class, ForgetPwd.class, BindingMobile.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    new Intent(app(), screen).putExtra("type", "0").putExtra("list_activity", granted)).setup();
            Activity form = controller.get();
            type(form, R.id.et01, "13900000070");
            click(form, R.id.btn_yzm);
            click(form, R.id.btn_yzm); // tapped again before the first code arrives
            // Lets the code requests finish so the button label is in its countdown, which ends in
            // 秒.
            settle();
            String counting = text(form, R.id.btn_yzm);
            assertTrue(counting, counting.endsWith("秒"));
            // After destroy, idling past a full countdown must leave the label as captured; a
            // timer still running would change it after its screen is gone, and the failure names
            // the screen.
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(screen.getSimpleName(), counting, text(form, R.id.btn_yzm));
        }
    }

    /**
     * Waits until the scroll view holding the form is visible, so later taps land on a form that
     * is shown.
     */
    private static LoginActivity loginScreen(String type) {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("type", type));
        await("login form", () -> login.findViewById(R.id.bouncescrollview).getVisibility() == View.VISIBLE);
        return login;
    }

    /** Code and the password twice, on the register and forgotten-password forms. */
    private static void fill(Activity form, String code, String password, String again) {
        type(form, R.id.et02, code);
        type(form, R.id.et03, password);
        type(form, R.id.et04, again);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    private static void answer(Activity caller, Intent request, Activity finished) {
        // receiveResult delivers the finished screen's code and intent to the caller's
        // onActivityResult for this request intent.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
