// A stand-in for the IM SDK's conversation screen; not the vendor's code. It shows the private conversation
// named by its activity's URI (targetId), oldest first, marking it read (again at each of the IM client's
// polls while resumed, redrawn when it changed), and sends typed text with its
// "发送" button. Texts show as TextViews, images as ImageViews described by their URL (Glide owns their
// tags); the other user's rows start with a portrait (described "头像") whose tap goes to the
// ConversationBehaviorListener.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.ImClient;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment {
    private String targetId;
    private ScrollView scroll;
    private LinearLayout rows;
    private EditText input;
    private String shown;
    private final Runnable reload = this::load;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ImClient.attach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Uri data = getActivity().getIntent().getData();
        targetId = data == null ? null : data.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        input.setHint("输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ImClient.reloads.add(reload);
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        ImClient.reloads.remove(reload);
    }

    private void load() {
        if (targetId == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("targetId", targetId);
        // Each poll fetches the whole conversation and rebuilds every row when the body text
        // changed. The SDK's fragment instead loads history in pages from its local store and
        // appends messages as they are pushed.
        ImClient.call("GET", "/im/messages", params, (status, body) -> {
            if (status == 200 && isAdded() && !body.equals(shown)) {
                shown = body;
                try {
                    JSONArray messages = new JSONArray(body);
                    rows.removeAllViews();
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject m = messages.getJSONObject(i);
                        addRow(m.getString("senderId"), m.getString("type"), m.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ImClient.refresh(null);
        });
    }

    private void send() {
        final String text = input.getText().toString().trim();
        if (text.isEmpty() || targetId == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("targetId", targetId);
        params.put("type", "text");
        params.put("content", text);
        // A sent row appears only after the server answers 200, and a failure shows only a toast.
        // The SDK's fragment shows the message at once and marks it as sending or failed.
        ImClient.call("POST", "/im/send", params, (status, body) -> {
            if (!isAdded()) {
                return;
            }
            if (status == 200) {
                addRow(ImClient.userId(), "text", text);
                input.setText("");
            } else {
                Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addRow(final String senderId, String type, String content) {
        Context context = getActivity();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        boolean mine = senderId.equals(ImClient.userId());
        LinearLayout row = new LinearLayout(context);
        row.setGravity(mine ? Gravity.END : Gravity.START);
        row.setPadding(pad, pad, pad, pad);
        if (!mine) {
            UserInfo known = ImClient.userInfo(senderId);
            final UserInfo info = known != null ? known : new UserInfo(senderId, senderId, null);
            ImageView portrait = new ImageView(context);
            portrait.setContentDescription("头像");
            portrait.setBackgroundColor(Color.LTGRAY);
            if (info.getPortraitUri() != null) {
                Glide.with(this).load(info.getPortraitUri()).into(portrait);
            }
            portrait.setOnClickListener(v -> {
                RongIM.ConversationBehaviorListener listener = ImClient.behaviorListener();
                if (listener != null) {
                    listener.onUserPortraitClick(getActivity(), Conversation.ConversationType.PRIVATE, info);
                }
            });
            int side = (int) (40 * density);
            row.addView(portrait, new LinearLayout.LayoutParams(side, side));
        }
        if ("image".equals(type)) {
            ImageView image = new ImageView(context);
            image.setContentDescription(content);
            image.setBackgroundColor(Color.LTGRAY);
            Glide.with(this).load(content).into(image);
            int side = (int) (120 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.leftMargin = pad;
            row.addView(image, params);
        } else {
            TextView text = new TextView(context);
            text.setText(content);
            text.setTextColor(Color.BLACK);
            text.setPadding(pad, pad / 2, pad, pad / 2);
            text.setBackgroundColor(mine ? 0xffa8d8ff : 0xffeeeeee);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = pad;
            row.addView(text, params);
        }
        rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }
}
