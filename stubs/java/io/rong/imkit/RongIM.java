// A stand-in for the IM SDK's main entry; not the vendor's code. A small working replacement whose server
// side is the stub server's IM service (see ImClient); callbacks arrive on the main looper.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM INSTANCE = new RongIM();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Signs in to the IM service with a token the app's server issued; answers with the IM user id. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            ImClient.main(callback::onTokenIncorrect);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ImClient.call("POST", "/im/connect", params, (status, body) -> {
            if (status == 401) {
                ImClient.token = null;
                ImClient.userId = null;
                callback.onTokenIncorrect();
            } else if (status == 200) {
                try {
                    String id = new JSONObject(body).getString("userId");
                    ImClient.token = token;
                    ImClient.userId = id;
                    ImClient.startPolling();
                    callback.onSuccess(id);
                } catch (JSONException e) {
                    callback.onError(RongIMClient.ErrorCode.SERVER_ERROR);
                }
            } else {
                callback.onError(status < 0 ? RongIMClient.ErrorCode.NETWORK_UNAVAILABLE : RongIMClient.ErrorCode.SERVER_ERROR);
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        ImClient.provider = provider;
        ImClient.keepUserInfo = isCacheUserInfo;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        ImClient.receiveListener = listener;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        ImClient.behaviorListener = listener;
    }

    /**
     * Nothing is sent to the server; only the local session, caches and polling are cleared.
     */
    public void logout() {
        ImClient.stopPolling();
        ImClient.token = null;
        ImClient.userId = null;
        ImClient.received.clear();
        ImClient.userCache.clear();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        ImClient.remember(userInfo);
        for (Runnable redraw : ImClient.redraws) {
            ImClient.main(redraw);
        }
    }

    /** Opens the private conversation screen: rong://<package>/conversation/private?targetId=..&title=.. */
    public void startPrivateChat(Context context, String targetId, String title) {
        ImClient.attach(context);
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Sends the image at the message's local Uri to its target (Base64 over /im/send). */
    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageCallback callback) {
        // Unlike the vendor SDK, pushContent and pushData are ignored and no upload progress is
        // reported; the whole image goes in one form post.
        ImClient.main(() -> callback.onAttached(message));
        final String sender = ImClient.userId;
        if (sender == null) {
            ImClient.main(() -> callback.onError(message, RongIMClient.ErrorCode.NOT_CONNECTED));
            return;
        }
        final Uri local = ((ImageMessage) message.getContent()).getLocalUri();
        ImClient.background(() -> {
            byte[] bytes;
            try {
                InputStream in = local.getScheme() == null || "file".equals(local.getScheme())
                        ? new FileInputStream(local.getPath()) : ImClient.app.getContentResolver().openInputStream(local);
                bytes = ImClient.readAll(in);
            } catch (IOException | RuntimeException e) {
                ImClient.main(() -> callback.onError(message, RongIMClient.ErrorCode.FILE_UNREADABLE));
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("targetId", message.getTargetId());
            params.put("type", "image");
            params.put("content", Base64.encodeToString(bytes, Base64.NO_WRAP));
            ImClient.exchange("POST", "/im/send", params, (status, body) -> {
                if (status == 200) {
                    message.setSenderUserId(sender);
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, status < 0 ? RongIMClient.ErrorCode.NETWORK_UNAVAILABLE : RongIMClient.ErrorCode.SERVER_ERROR);
                }
            });
        });
    }

    /** Reports the unread total now and after each refresh of the conversation list or a conversation. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        // The conversation types are ignored: the server's unread total is reported whatever types
        // are passed, while the vendor SDK counts only those types.
        ImClient.unreadListener = listener;
        ImClient.refresh(null);
    }
}
