// Stub server standing in for the app's servers: the IM service that the io.rong stand-in calls (/im/*, with
// the IM token as parameter "token") and the app's IM id mapping. The IM user id of app user N is "imN".
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.invalid;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;
import static stubserver.StubServer.prefix;

/**
 * Serves the IM routes, where the caller is the user whose Store session holds the given IM token,
 * and maps app user N to IM id "imN". Sent text or Base64 images are appended to Store.messages,
 * images saved through putFile. Conversations walk the messages newest first and keep one entry
 * per partner with its latest message and unread count; fetching a conversation's messages marks
 * those sent to the caller read.
 */
final class ImApi {
    private ImApi() {
    }

    static void register() {
        prefix("/api/v2/Im/user/", r -> {
            r.user();
            Store.User u = r.s.byImId(r.rest);
            if (u == null) throw fail(404, "用户不存在");
            return obj("uid", "" + u.id, "nickname", u.nickname, "head_pic", u.headPic);
        });
        on("/api/v3/Im/id", r -> {
            r.user();
            return obj("imId", Store.imId(SellerApi.seller(r, r.p("id"))));
        });

        on("/im/connect", r -> obj("userId", Store.imId(me(r))));
        on("/im/send", r -> {
            Store.User me = me(r);
            Store.User to = r.s.byImId(r.p("targetId"));
            if (to == null) throw fail(404, "target unknown");
            Store.Message m = new Store.Message();
            m.id = r.s.nextId();
            m.from = me;
            m.to = to;
            m.type = r.p("type");
            m.time = StubServer.now();
            if ("image".equals(m.type)) {
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(r.p("content"));
                } catch (IllegalArgumentException e) {
                    throw invalid("content", "image is not Base64");
                }
                if (bytes.length == 0) throw invalid("content", "empty image");
                m.content = r.s.putFile(bytes, "im" + m.id + (bytes[0] == (byte) 0x89 ? ".png" : ".jpg"));
            } else if ("text".equals(m.type)) {
                if (r.p("content").isEmpty()) throw invalid("content", "empty text");
                m.content = r.p("content");
            } else {
                throw invalid("type", "type is text or image");
            }
            r.s.messages.add(m);
            return obj("id", "" + m.id, "content", m.content);
        });
        on("/im/conversations", r -> {
            Store.User me = me(r);
            Map<Store.User, Map<String, Object>> byOther = new LinkedHashMap<>();
            for (int i = r.s.messages.size() - 1; i >= 0; i--) {
                Store.Message m = r.s.messages.get(i);
                if (m.from != me && m.to != me) continue;
                Store.User other = m.from == me ? m.to : m.from;
                Map<String, Object> c = byOther.get(other);
                if (c == null) {
                    c = obj("targetId", Store.imId(other), "type", m.type, "content", m.content, "time", m.time, "unread", 0);
                    byOther.put(other, c);
                }
                if (m.to == me && !m.read) c.put("unread", (Integer) c.get("unread") + 1);
            }
            return new ArrayList<Object>(byOther.values());
        });
        on("/im/messages", r -> {
            Store.User me = me(r);
            Store.User other = r.s.byImId(r.p("targetId"));
            List<Object> out = new ArrayList<>();
            for (Store.Message m : r.s.messages) {
                if (other == null || !(m.from == me && m.to == other || m.from == other && m.to == me)) continue;
                out.add(obj("id", "" + m.id, "senderId", Store.imId(m.from), "targetId", Store.imId(m.to),
                        "type", m.type, "content", m.content, "time", m.time));
                if (m.to == me) m.read = true;
            }
            return out;
        });
        on("/im/unread", r -> {
            Store.User me = me(r);
            int count = 0;
            for (Store.Message m : r.s.messages) if (m.to == me && !m.read) count++;
            return obj("count", count);
        });
    }

    /** The user of the IM token; an unknown one gets 401 {"msg":"token incorrect"}. */
    private static Store.User me(StubServer.Req r) {
        Store.Session s = r.s.imSession(r.p("token"));
        if (s == null) throw new StubServer.Fail(401, obj("msg", "token incorrect"));
        return s.user;
    }
}
