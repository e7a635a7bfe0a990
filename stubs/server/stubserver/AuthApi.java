// Stub server standing in for the app's servers: start-up data and sign-in (init and update apk, categories,
// tags, topic, SMS codes, register, forgotten password, login, third-party login and binding).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.invalid;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;
import static stubserver.StubServer.prefix;

final class AuthApi {
    private AuthApi() {
    }

    /** The app's current version: property stub.appVersion, default 1. */
    static int appVersion() {
        try {
            return Integer.parseInt(System.getProperty("stub.appVersion", "1").trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static void register() {
        on("/api/Init/init", r -> {
            int current = appVersion();
            int asked;
            try {
                asked = Integer.parseInt(r.p("version_id"));
            } catch (NumberFormatException e) {
                asked = 0;
            }
            boolean old = asked < current;
            String upload = !old ? "0" : "true".equals(System.getProperty("stub.forceUpdate")) ? "2" : "1";
            return obj("code", "200", "msg", "ok", "data", obj("is_upload", upload,
                    "apk_url", old ? StubServer.BASE + "/apk/app-" + current + ".apk" : "",
                    "upgrade_point", old ? "1. 修复已知问题\n2. 优化使用体验" : "",
                    "version_code", "" + current));
        });
        prefix("/apk/", r -> new StubServer.Raw("application/vnd.android.package-archive", apk()));
        on("/api/v3/CatTags", r -> {
            List<Object> out = new ArrayList<>();
            for (String[] c : r.s.categories) out.add(obj("id", c[0], "name", c[1], "tags", idNames(r.s.tags)));
            return out;
        });
        on("/api/v3/category", r -> idNames(r.s.categories));
        on("/api/v3/tags", r -> idNames(r.s.tags));
        on("/api/v3/label", r -> {
            List<String[]> hot = new ArrayList<>();
            for (String[] t : r.s.tags) if (r.s.hotTags.contains(t[0])) hot.add(t);
            return idNames(hot);
        });
        on("/api/v4/topic", r -> obj("code", "1", "data", obj("msg", r.s.topic)));
        on("/api/v4/hide", r -> obj("result", "false"));

        on("/api/v2/getsmscode", r -> {
            String mobile = mobile(r);
            boolean known = r.s.byMobile(mobile) != null;
            if ("forget".equals(r.p("smstype")) && !known) throw invalid("mobile", "该手机号未注册");
            if (!"reg".equals(r.p("smstype")) && !"forget".equals(r.p("smstype"))) throw invalid("smstype", "短信类型错误");
            String code = String.format("%06d", r.s.random(1000000));
            r.s.smsCodes.put(mobile, code);
            // The code is only written to the stub's log and no text message goes to the number,
            // although the reply says one was sent.
            StubServer.log("SMS code for " + mobile + ": " + code);
            return obj("code", "1", "msg", "验证码已发送");
        });
        on("/api/v2/reg", r -> {
            String mobile = mobile(r);
            if (r.s.byMobile(mobile) != null) throw invalid("mobile", "该手机号已注册");
            String password = passwords(r);
            takeCode(r, mobile);
            r.s.newUser(mobile, password);
            return obj("code", "1", "msg", "注册成功");
        });
        on("/api/v2/forgetPwd", r -> {
            String mobile = mobile(r);
            Store.User u = r.s.byMobile(mobile);
            if (u == null) throw invalid("mobile", "该手机号未注册");
            String password = passwords(r);
            takeCode(r, mobile);
            u.password = password;
            return obj("code", "1", "msg", "密码已重置");
        });
        on("/api/v2/login", r -> {
            Store.User u = r.s.byMobile(r.p("mobile"));
            if (u == null || u.password.isEmpty() || !u.password.equals(r.p("password"))) throw fail(403, "手机号或密码错误");
            return tokens(r.s.login(u));
        });
        on("/api/v2/thirdlogin", r -> {
            Store.User u = r.s.byOpenid(r.p("login_port"), r.p("openid"));
            if (u == null) return obj("is_mobile", "false");
            Store.Session s = r.s.login(u);
            return obj("is_mobile", "true", "token", s.token, "im_token", s.imToken);
        });
        on("/api/v5/finishBind", r -> {
            String mobile = mobile(r);
            if (r.p("openid").isEmpty()) throw invalid("openid", "授权信息缺失");
            takeCode(r, mobile);
            Store.User u = r.s.byMobile(mobile);
            if (u == null) u = r.s.newUser(mobile, "");
            u.openids.put(r.p("login_port"), r.p("openid"));
            if (!r.p("nickname").isEmpty()) u.nickname = r.p("nickname");
            if (u.headPic.isEmpty()) u.headPic = r.p("head_pic");
            if (!r.p("tx_openid").isEmpty()) u.txOpenid = r.p("tx_openid");
            if (!r.p("tuijianma").isEmpty()) u.referrer = r.p("tuijianma");
            return tokens(r.s.login(u));
        });
    }

    static Object tokens(Store.Session s) {
        return obj("token", s.token, "im_token", s.imToken);
    }

    static List<Object> idNames(List<String[]> items) {
        List<Object> out = new ArrayList<>();
        for (String[] i : items) out.add(obj("id", i[0], "name", i[1]));
        return out;
    }

    private static String mobile(StubServer.Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) throw invalid("mobile", "手机号格式不正确");
        return mobile;
    }

    private static String passwords(StubServer.Req r) {
        if (r.p("password").isEmpty()) throw invalid("password", "请填写密码");
        if (!r.p("password").equals(r.p("password2"))) throw invalid("password2", "两次密码不一致");
        return r.p("password");
    }

    /** Checks and uses up the number's SMS code. */
    private static void takeCode(StubServer.Req r, String mobile) {
        String code = r.s.smsCodes.get(mobile);
        if (code == null || !code.equals(r.p("smscode"))) throw invalid("smscode", "验证码错误");
        r.s.smsCodes.remove(mobile);
    }

    /** A small zip standing for the new version's apk. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest versionCode=\"" + appVersion() + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
