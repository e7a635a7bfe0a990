/*
 * Inflates the message page and wires its one button to open LoginActivity with a "type" extra, so
 * the login screen knows where it was opened from.
 */
package hyf.wonengkeji.com.Project02_Message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.youmai0227.R;

/**
 * 未登录时的消息页：提示登录，按钮打开LoginActivity（type "1" = 登录后回到消息页）。
 */
public class MessageFragment extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in a field as well as returned; attachToRoot is false because the
        // fragment manager attaches it.
        view = inflater.inflate(R.layout.fragment_message, container, false);
        Button btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        return view;
    }
}
