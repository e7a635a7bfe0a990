// Stub server standing in for the app's servers: the Follow and Mine areas (followed users, profile and
// avatar, receive-money QR code, my posts and deleting them, logout and setting a password, feedback).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.invalid;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;

/**
 * Serves the follow list and the Mine routes for the token's user, changing Store in place:
 * profile and avatar, the receive-money QR image, the user's posts and deleting them with their
 * image files. Logout drops the session and, when is_pwd is "0", first sets perfect_pwd as the
 * password. note builds the feedback and report records that SellerApi's tip-off also uses.
 */
final class MineApi {
    private MineApi() {
    }

    static void register() {
        on("/api/v2/myfollow", r -> {
            Store.User me = r.user();
            List<Store.Follow> list = new ArrayList<>();
            for (Store.Follow f : r.s.follows) if (f.fan == me) list.add(0, f);
            return StubServer.page(list, r.page(), f -> obj("id", "" + f.id, "fans_id", "" + f.fan.id,
                    "star_id", "" + f.star.id, "mystar", obj("id", "" + f.star.id, "nickname", f.star.nickname,
                            "head_pic", f.star.headPic, "profile", f.star.profile)));
        });
        on("/api/v2/unfollow", r -> {
            Store.User me = r.user();
            Store.Follow f = r.s.follow(me, SellerApi.seller(r, r.p("id")));
            if (f == null) throw fail(404, "未关注该用户");
            r.s.follows.remove(f);
            return obj("code", "1", "msg", "取消关注成功");
        });
        on("/api/v2/editUser", r -> {
            Store.User me = r.user();
            me.nickname = r.p("nickname");
            me.profile = r.p("profile");
            // shanchu names the avatar to delete (the old one, when a new one comes).
            if (!me.headPic.isEmpty() && me.headPic.equals(r.p("shanchu"))) {
                r.s.deleteFile(me.headPic);
                me.headPic = "";
            }
            StubServer.Part file = r.file("head_pic");
            if (file != null) me.headPic = r.s.putFile(file.bytes, "head" + r.s.nextId() + ".jpg");
            return obj("code", "1", "msg", "修改成功");
        });
        on("/api/v3/updWxCode", r -> {
            Store.User me = r.user();
            StubServer.Part file = r.file("head_pic");
            if (file == null) throw invalid("head_pic", "请选择二维码图片");
            r.s.deleteFile(me.wxCode);
            me.wxCode = r.s.putFile(file.bytes, "wxcode" + r.s.nextId() + ".jpg");
            return obj("code", "1", "msg", "二维码上传成功");
        });
        on("/api/v3/service/get_my", r -> {
            Store.User me = r.user();
            return obj("data", StubServer.page(SellerApi.postsOf(r, me), r.page(), p -> FeedApi.post(p, r, true)));
        });
        on("/api/v3/service/get_del", r -> {
            Store.User me = r.user();
            Store.Post p = r.s.post(r.p("id"));
            if (p == null || p.user != me) throw fail(404, "信息不存在");
            r.s.posts.remove(p);
            for (String url : p.images) r.s.deleteFile(url);
            return obj("code", "1", "msg", "删除成功");
        });
        on("/api/v2/logout", r -> {
            Store.User me = r.user();
            if ("0".equals(r.p("is_pwd"))) {
                if (r.p("perfect_pwd").isEmpty()) throw invalid("perfect_pwd", "请填写密码");
                me.password = r.p("perfect_pwd");
            }
            r.s.sessions.remove(r.s.session(r.token));
            return obj("code", "1", "msg", "退出成功");
        });
        on("/api/v2/Feedback/addFeedback", r -> {
            r.s.feedback.add(note(r, ""));
            return obj("code", "1", "msg", "反馈成功");
        });
    }

    /** Feedback or a report by the signed-in user (or no one); empty content is refused. */
    static Store.Note note(StubServer.Req r, String target) {
        if (r.p("content").isEmpty()) throw invalid("content", "请填写反馈内容");
        Store.Note n = new Store.Note();
        n.user = r.optUser();
        n.target = target;
        n.content = r.p("content");
        n.time = StubServer.now();
        return n;
    }
}
