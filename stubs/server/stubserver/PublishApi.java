// Stub server standing in for the app's servers: publishing a post (with a red packet paid from the balance or
// by a WeChat order), and Qiniu's side of the photo upload: the zone query (uc.qbox.me) and the form upload.
// The upload token is Qiniu's form, access key:sign:base64url(put policy); its endUser names the post.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.invalid;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.on;

final class PublishApi {
    static final String ACCESS_KEY = "stub-access-key";
    private static final byte[] SECRET_KEY = "stub-secret-key".getBytes(StandardCharsets.UTF_8);
    static final String BUCKET = "posts";

    private PublishApi() {
    }

    static void register() {
        on("/api/v3/service/increase", r -> {
            Store.User u = r.user();
            if (r.p("content").isEmpty()) throw invalid("content", "请填写发布内容");
            String kind = r.p("is_money");
            long amount = 0;
            int count = 0;
            if ("2".equals(kind) || "3".equals(kind)) {
                amount = Store.cents(r.p("money_amount"));
                try {
                    count = Integer.parseInt(r.p("money_number"));
                } catch (NumberFormatException e) {
                    count = 0;
                }
                if (amount < 500) throw invalid("money_amount", "红包总金额最少5元");
                if (count <= 0 || amount < 50L * count) throw invalid("money_number", "单个红包金额不少于0.5元");
                if ("2".equals(kind) && r.s.balance(u) < amount) throw fail(403, "零钱不足");
            }
            Store.Post p = new Store.Post();
            p.id = r.s.nextId();
            p.user = u;
            p.categoryId = r.p("category_id");
            p.tags = r.p("tags");
            p.content = r.p("content");
            p.price = r.p("price");
            p.lng = r.p("lng").isEmpty() ? "0" : r.p("lng");
            p.lat = r.p("lat").isEmpty() ? "0" : r.p("lat");
            p.place = r.p("distance");
            p.time = StubServer.now();
            if (!p.place.isEmpty()) u.city = city(p.place);
            String orderId = "";
            if (amount > 0) {
                p.reward = new Store.Reward();
                p.reward.amount = p.reward.left = amount;
                p.reward.count = p.reward.leftCount = count;
                if ("2".equals(kind)) {
                    r.s.addBill(u, "2", "2", amount, "发红包");
                } else {
                    p.reward.order = r.s.newOrder(u, amount, p);
                    orderId = p.reward.order.id;
                }
            }
            r.s.posts.add(p);
            return obj("code", "1", "msg", "发布成功", "data", obj("qi_niu_token", uploadToken(p), "order_id", orderId));
        });

        // Answers every ak and bucket with the same fixed hosts, unlike Qiniu, whose zone query
        // gives the upload hosts of the region the named bucket is in.
        on("/v2/query", r -> {
            Map<String, Object> up = obj();
            for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) {
                String host = kind.startsWith("old") ? "upload.qbox.me" : kind.equals("acc") ? "upload.qiniup.com" : "up.qiniup.com";
                up.put(kind, obj("main", Arrays.asList(host), "backup", Arrays.asList(host.replace("upload", "up"))));
            }
            return obj("ttl", 86400, "up", up);
        });
        // Stores the file under its key even when that key already holds other content, unlike
        // Qiniu, which refuses such an overwrite under a scope that names only the bucket.
        on("POST /", r -> {
            r.header("X-Reqid", r.s.randomToken());
            Store.Post p = postOf(r.p("token"), r);
            StubServer.Part file = r.file("file");
            if (file == null) throw new StubServer.Fail(400, obj("error", "file is empty"));
            String hash = etag(file.bytes);
            String key = r.p("key").isEmpty() ? hash : r.p("key");
            p.images.add(r.s.putFile(file.bytes, key));
            return obj("key", key, "hash", hash);
        });
    }

    /** The city part of a place such as "广东省·深圳市" or "深圳市·南山区". */
    static String city(String place) {
        for (String part : place.split("·")) if (part.endsWith("市")) return part;
        return place.split("·")[0];
    }

    static String uploadToken(Store.Post p) throws Exception {
        long deadline = StubServer.now() / 1000 + 3600;
        String policy = StubServer.json(obj("scope", BUCKET, "deadline", deadline, "endUser", "" + p.id));
        String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + b64(sign(encoded)) + ":" + encoded;
    }

    /** The post an upload token was issued for; a bad, expired or foreign token is refused as Qiniu does. */
    private static Store.Post postOf(String token, StubServer.Req r) throws Exception {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(b64(sign(parts[2])))) {
            throw new StubServer.Fail(401, obj("error", "bad token"));
        }
        String policy = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        long deadline = Long.parseLong(policy.replaceAll(".*\"deadline\":(\\d+).*", "$1"));
        if (deadline < StubServer.now() / 1000) throw new StubServer.Fail(401, obj("error", "expired token"));
        Store.Post p = r.s.post(policy.replaceAll(".*\"endUser\":\"(\\d+)\".*", "$1"));
        if (p == null) throw new StubServer.Fail(401, obj("error", "no such post"));
        return p;
    }

    private static byte[] sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    /** Qiniu's file hash: 0x16 + SHA-1 of one 4 MB block, or 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) throws Exception {
        int block = 4 << 20;
        int blocks = Math.max(1, (data.length + block - 1) / block);
        MessageDigest all = MessageDigest.getInstance("SHA-1");
        byte[] last = null;
        for (int i = 0; i < blocks; i++) {
            MessageDigest one = MessageDigest.getInstance("SHA-1");
            one.update(data, i * block, Math.min(block, data.length - i * block));
            last = one.digest();
            all.update(last);
        }
        byte[] sha = blocks == 1 ? last : all.digest();
        byte[] out = new byte[21];
        out[0] = (byte) (blocks == 1 ? 0x16 : 0x96);
        System.arraycopy(sha, 0, out, 1, 20);
        return b64(out);
    }
}
