// Part of the stand-in for the IM SDK (not the vendor's code): the connection state, the listeners and
// user-info cache, and the HTTP calls to the IM service on the stub server, whose base URL is the
// manifest meta-data RONG_IM_SERVER. Calls run one after another on a background thread; every answer
// and callback is posted to the main looper. While connected it fetches every few seconds, in place of the
// SDK's pushed messages; user info given while the app asks for caching is kept on the device.
package io.rong.imkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public final class ImClient {
    /** An HTTP answer; status -1 means no answer (network failure). */
    public interface Answer {
        void onAnswer(int status, String body);
    }

    public interface ConversationsAnswer {
        void onConversations(JSONArray conversations);
    }

    private static final ScheduledExecutorService NET = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "im-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final long POLL_MILLIS = 2000;
    private static ScheduledFuture<?> polling;
    static volatile Context app;
    static volatile String baseUrl;
    static volatile String token;
    static volatile String userId;

    static RongIM.UserInfoProvider provider;
    static volatile boolean keepUserInfo;
    static RongIMClient.OnReceiveMessageListener receiveListener;
    static RongIM.OnReceiveUnreadCountChangedListener unreadListener;
    static RongIM.ConversationBehaviorListener behaviorListener;
    static final Map<String, UserInfo> userCache = new HashMap<>();
    /** Incoming messages already handed to the receive listener, as "targetId@time". */
    static final Set<String> received = new HashSet<>();
    /** Screens to redraw when user info changes. */
    public static final List<Runnable> redraws = new CopyOnWriteArrayList<>();
    /** Open conversation lists and conversations, reloaded at each poll. */
    public static final List<Runnable> reloads = new CopyOnWriteArrayList<>();

    private ImClient() {
    }

    /** Takes the app context and the IM server's address from the manifest. */
    public static void attach(Context context) {
        if (context == null) {
            return;
        }
        app = context.getApplicationContext();
        try {
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            baseUrl = meta == null ? null : meta.getString("RONG_IM_SERVER");
        } catch (PackageManager.NameNotFoundException e) {
            baseUrl = null;
        }
    }

    public static String userId() {
        return userId;
    }

    public static RongIM.ConversationBehaviorListener behaviorListener() {
        return behaviorListener;
    }

    /** The user's info from the cache or the device, else from the app's provider when it answers for that id; else null. */
    public static UserInfo userInfo(String id) {
        UserInfo info = userCache.get(id);
        String kept = info != null || app == null ? null : users().getString(id, null);
        if (kept != null) {
            try {
                JSONObject o = new JSONObject(kept);
                info = new UserInfo(id, o.getString("name"), o.has("portrait") ? Uri.parse(o.getString("portrait")) : null);
                userCache.put(id, info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (info == null && provider != null) {
            UserInfo given = provider.getUserInfo(id);
            if (given != null && id.equals(given.getUserId())) {
                remember(given);
                info = given;
            }
        }
        return info;
    }

    /** Caches the info, and keeps it on the device too while the app asks for caching. */
    static void remember(UserInfo info) {
        userCache.put(info.getUserId(), info);
        if (keepUserInfo && app != null) {
            try {
                JSONObject o = new JSONObject().put("name", info.getName());
                if (info.getPortraitUri() != null) {
                    o.put("portrait", info.getPortraitUri().toString());
                }
                users().edit().putString(info.getUserId(), o.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static SharedPreferences users() {
        return app.getSharedPreferences("im_stand_in_users", Context.MODE_PRIVATE);
    }

    /** Starts fetching every few seconds: the open lists and conversations reload, else the unread count. */
    static synchronized void startPolling() {
        stopPolling();
        polling = NET.scheduleWithFixedDelay(() -> {
            if (reloads.isEmpty()) {
                refresh(null);
            }
            for (Runnable reload : reloads) {
                main(reload);
            }
        }, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
    }

    static synchronized void stopPolling() {
        if (polling != null) {
            polling.cancel(false);
            polling = null;
        }
    }

    static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void background(Runnable r) {
        NET.execute(r);
    }

    /** Queues one call; params go as a form (POST) or query (GET), with the IM token added unless given. */
    public static void call(final String method, final String path, final Map<String, String> params, final Answer answer) {
        NET.execute(() -> exchange(method, path, params, answer));
    }

    /** Runs one call on the calling thread and posts its answer to the main looper. */
    static void exchange(String method, String path, Map<String, String> params, final Answer answer) {
        int status = -1;
        String body = null;
        HttpURLConnection connection = null;
        try {
            if (baseUrl == null) {
                throw new IOException("no RONG_IM_SERVER meta-data");
            }
            if (!params.containsKey("token")) {
                params.put("token", token == null ? "" : token);
            }
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            boolean post = "POST".equals(method);
            connection = (HttpURLConnection) new URL(baseUrl + path + (post ? "" : "?" + query)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : new String(readAll(in), "UTF-8");
        } catch (IOException e) {
            Log.w("ImClient", method + " " + path + " failed: " + e);
            status = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final int s = status;
        final String b = body;
        main(() -> answer.onAnswer(s, b));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Fetches the signed-in user's conversations (handing new incoming messages to the receive listener,
     * then the list to answer, which may be null) and reports the unread total to the unread listener.
     */
    public static void refresh(final ConversationsAnswer answer) {
        if (userId == null) {
            return;
        }
        call("GET", "/im/conversations", new HashMap<>(), (status, body) -> {
            if (status != 200) {
                return;
            }
            try {
                JSONArray conversations = new JSONArray(body);
                deliverReceived(conversations);
                if (answer != null) {
                    answer.onConversations(conversations);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        call("GET", "/im/unread", new HashMap<>(), (status, body) -> {
            if (status == 200 && unreadListener != null) {
                try {
                    unreadListener.onMessageIncreased(new JSONObject(body).getInt("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void deliverReceived(JSONArray conversations) throws JSONException {
        if (receiveListener == null) {
            return;
        }
        List<Message> fresh = new ArrayList<>();
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject c = conversations.getJSONObject(i);
            String from = c.getString("targetId");
            if (c.optInt("unread") > 0 && received.add(from + "@" + c.optLong("time"))) {
                Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, null);
                message.setSenderUserId(from);
                fresh.add(message);
            }
        }
        for (int i = 0; i < fresh.size(); i++) {
            receiveListener.onReceived(fresh.get(i), fresh.size() - 1 - i);
        }
    }
}
