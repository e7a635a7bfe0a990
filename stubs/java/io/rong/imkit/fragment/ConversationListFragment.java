// A stand-in for the IM SDK's conversation list screen; not the vendor's code. It lists the signed-in
// user's private conversations (newest first) from the stub server's IM service, each row tagged with the
// other user's id and showing the name, the last message and the unread count; a tap opens the conversation.
// It reloads when resumed or shown again, and at each of the IM client's polls while resumed.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import io.rong.imkit.ImClient;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private Uri uri;
    private LinearLayout rows;
    private JSONArray conversations = new JSONArray();
    private final Runnable redraw = this::render;
    private final Runnable reload = this::load;

    /**
     * The URI is stored but never read, so every private conversation is listed. The SDK's list
     * uses the URI's query parameters to choose which conversation types appear.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ImClient.attach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        rows = new LinearLayout(getActivity());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        render();
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        ImClient.redraws.add(redraw);
        ImClient.reloads.add(reload);
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            load();
        }
    }

    private void load() {
        ImClient.refresh(list -> {
            conversations = list;
            render();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        ImClient.redraws.remove(redraw);
        ImClient.reloads.remove(reload);
    }

    private void render() {
        if (rows == null || getActivity() == null) {
            return;
        }
        rows.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject c = conversations.optJSONObject(i);
            final String targetId = c.optString("targetId");
            UserInfo info = ImClient.userInfo(targetId);
            final String name = info != null && info.getName() != null ? info.getName() : targetId;

            // Rows show no portrait and no message time, unlike the SDK's list items.
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);
            row.setTag(targetId);
            LinearLayout texts = new LinearLayout(getActivity());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView nameView = new TextView(getActivity());
            nameView.setText(name);
            nameView.setTextSize(16);
            nameView.setTextColor(Color.BLACK);
            TextView last = new TextView(getActivity());
            last.setText("image".equals(c.optString("type")) ? "[图片]" : c.optString("content"));
            last.setSingleLine(true);
            texts.addView(nameView);
            texts.addView(last);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            int unread = c.optInt("unread");
            if (unread > 0) {
                TextView count = new TextView(getActivity());
                count.setText(String.valueOf(unread));
                count.setTextColor(Color.WHITE);
                count.setBackgroundColor(0xffff1111);
                count.setPadding(pad / 2, 0, pad / 2, 0);
                row.addView(count);
            }
            row.setOnClickListener(v -> RongIM.getInstance().startPrivateChat(getActivity(), targetId, name));
            rows.addView(row);
        }
    }
}
