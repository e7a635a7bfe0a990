/*
 * Profile tab: shows the signed-in user's avatar, name and description, and sends each menu row
 * either to its screen or to login. onCreateView binds the views, attaches the click listeners,
 * then reads the stored token once. An empty token shows the guest header; otherwise sethaveLogin
 * posts to userInfo, and setHttpResult fills the header, caches account fields and writes flags
 * through SystemData. The click handlers depend on that shared state: the token chooses between
 * LoginActivity and the target screen, and the header and account rows pass along fields that stay
 * null until a response has been parsed.
 */
package hyf.wonengkeji.com.Project04_MineInformation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Login.LoginActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module00_PersonData.PersonData;
import hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MyInformationActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module02_BusinessConfirm.BusinessConfirmActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module03_AccountManage.AccountManagement;
import hyf.wonengkeji.com.Project04_MineInformation.Module04_SystemSetting.SystemSettingActivity;
import hyf.wonengkeji.com.Project04_MineInformation.Module05_AboutUs.AboutUs;
import hyf.wonengkeji.com.Project04_MineInformation.Module_Money.Money;
import hyf.wonengkeji.com.Project04_MineInformation.Module_new01_InComeQRCode.InComeQRCodeActivity;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.GlideCircleTransform;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.MainShareActivity;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {

    private View view;
    private RelativeLayout rlHeader;
    private ImageView rlHeaderImg;
    private TextView rlHeaderName;
    private TextView rlHeaderDescribe;
    private RelativeLayout rlMyInformation;
    private RelativeLayout rlMoney;
    private RelativeLayout rlBusinessIdent;
    private RelativeLayout rlInComeQRCode;
    private RelativeLayout rlAccountManagement;
    private RelativeLayout rlSystemSettings;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlShareFriends;

    /**
     * Read once in onCreateView. Every click handler tests this copy, so a login made elsewhere
     * only takes effect when the view is created again.
     */
    private String token;
    /**
     * nickname, profile and head_pic come from the userInfo response; the header click passes them
     * on to PersonData.
     */
    private String nickname;
    private String profile;
    private String head_pic;

    /**
     * mobile, password and the three openid fields hold display values derived in setHttpResult,
     * not the raw response values; they are sent to AccountManagement.
     */
    private String mobile;
    private String password;

    private String wx_openid;
    private String qq_openid;
    private String sina_openid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        setViews();
        // Listeners are attached before token is assigned; they read it only when clicked, and by
        // then it is set.
        Doclick();
        token = new SystemData(getActivity()).getToken("hyf006");
        if (token.equals("")) {
            setNotLogin();
        } else {
            sethaveLogin();
        }
        return view;
    }

    private void setViews() {
        rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
        rlHeaderImg = (ImageView) view.findViewById(R.id.rlHeaderImg);
        rlHeaderName = (TextView) view.findViewById(R.id.rlHeaderName);
        rlHeaderDescribe = (TextView) view.findViewById(R.id.rlHeaderDescribe);
        rlMyInformation = (RelativeLayout) view.findViewById(R.id.rlMyInformation);
        rlMoney = (RelativeLayout) view.findViewById(R.id.rlMoney);
        rlBusinessIdent = (RelativeLayout) view.findViewById(R.id.rlBusinessIdent);
        rlInComeQRCode = (RelativeLayout) view.findViewById(R.id.rlInComeQRCode);
        rlAccountManagement = (RelativeLayout) view.findViewById(R.id.rlAccountManagement);
        rlSystemSettings = (RelativeLayout) view.findViewById(R.id.rlSystemSettings);
        rlAboutUs = (RelativeLayout) view.findViewById(R.id.rlAboutUs);
        rlShareFriends = (RelativeLayout) view.findViewById(R.id.rlShareFriends);
    }


    public void setNotLogin() {
        // No image source is given, so the circle-cropped app logo, set as both placeholder and
        // error image, stands in for the avatar.
        Glide.with(getActivity()).load("")
                .transform(new GlideCircleTransform(getActivity()))
                .placeholder(R.mipmap.applogo01_black)
                .error(R.mipmap.applogo01_black)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(rlHeaderImg);
        rlHeaderName.setText("登录/注册");
        rlHeaderDescribe.setText("欢迎加入\"大圈\"一站式信息服务平台");


    }

    public void sethaveLogin() {
        // The header keeps its layout defaults until the request answers; on failure the error is
        // only logged.
        startHttpServer();
    }

    public void Doclick() {
        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests go to LoginActivity with type "2" from the header, while the other rows
                // pass "3".
                if (token.equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                } else {
                    // With a token, write access to external storage is checked first. This tap
                    // only requests it, with request code 1; PersonData opens from a tap made once
                    // the permission is granted.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        Intent intent = new Intent(getActivity(), PersonData.class);
                        intent.putExtra("type", "3");
                        // These three values are still null if the userInfo response has not been
                        // parsed yet.
                        intent.putExtra("nickname", nickname);
                        intent.putExtra("head_pic", head_pic);
                        intent.putExtra("profile", profile);
                        startActivity(intent);

                    }
                }

            }
        });
        rlMyInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoginOrClass(MyInformationActivity.class);
            }
        });
        rlMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginOrClass(Money.class);

            }
        });
        rlBusinessIdent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoginOrClass(BusinessConfirmActivity.class);
            }
        });

        rlInComeQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginOrClass(InComeQRCodeActivity.class);
            }
        });
        rlAccountManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (token.equals("")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AccountManagement.class);
                    // Passes derived values: password is "0" or "1", and each openid field is the
                    // bound or unbound label.
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("password", password);
                    intent.putExtra("wx_openid", wx_openid);
                    intent.putExtra("qq_openid", qq_openid);
                    intent.putExtra("sina_openid", sina_openid);
                    startActivity(intent);
                }

            }
        });
        rlSystemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoginOrClass(SystemSettingActivity.class);
            }
        });
        rlAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoginOrClass(AboutUs.class);
            }
        });

        rlShareFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs no token, unlike the other rows.
                getActivity().startActivity(new Intent(getActivity(), MainShareActivity.class).putExtra("str_url", "content"));
            }
        });

    }

    /**
     * Shared gate for rows that need only a login check and no extras. Without a token it opens
     * LoginActivity with type "3"; with one it starts typeClass directly.
     */
    public void startLoginOrClass(Class typeClass) {
        if (token.equals("")) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("type", "3");
            startActivity(intent);
        } else {
            startActivity(new Intent(getActivity(), typeClass));
        }
    }

    private void startHttpServer() {

        String url = "https://www.app-server.example/api/v2/userInfo";
        HashMap<String, String> map = new HashMap<>();
        // Posts an empty body, so the user is identified by the token header alone; "lvyou" is the
        // tag that onResponse checks.
        volley_Post(url, map, "lvyou");
    }

    /**
     * 公用的POST方法
     *
     * @param type 设置标签来判断不同网络请求
     */
    private void volley_Post(String url, final HashMap<String, String> map, final String type) {

        // 新建一个请求对象
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the "lvyou" tag reaches setHttpResult.
                if (type.equals("lvyou")) {
                    setHttpResult(response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 打印错误
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(getActivity());
                // Failures are only logged, and the header keeps whatever it already showed.
                volleyerrorclass.setLogCat(error);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();
                // The token header is always added here, with no empty check. This path only runs
                // when onCreateView found a non-empty token.
                headers.put("token", new SystemData(getActivity()).getToken("hyf006"));
                // Logs only the header names, not the token value.
                Log.i("haha", "头信息" + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // 这个可以根据自己的情况改动
                return map;
            }
        };
        // 超时 10 秒，失败不重试
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0));
        // 对这次请求所对应的Request设置一个Tag
        request.setTag("abcPost");
        // 加入请求队列
        YouMaiApplication.getRequestQueue().add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending userInfo request, so setHttpResult does not run against a stopped
        // fragment.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");

        /**
         * 注意这里使用的是get方法.
         */
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }

    protected void setHttpResult(String result) {
        Log.i("haha", result);
        try {
            JSONObject jb = new JSONObject(result);
            // getString throws if a key is missing, which skips the rest and shows the toast.
            // Fields assigned before that point keep their new values.
            nickname = jb.getString("nickname");
            profile = jb.getString("profile");
            head_pic = jb.getString("head_pic");
            Glide.with(getActivity()).load(head_pic)
                    .transform(new GlideCircleTransform(getActivity()))
                    .placeholder(R.mipmap.applogo01_black)
                    .error(R.mipmap.applogo01_black)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(rlHeaderImg);
            // An empty nickname or profile shows a default text instead of a blank line.
            if (nickname.equals("")) {
                rlHeaderName.setText("我是小白");
            } else {
                rlHeaderName.setText(nickname);
            }
            if (profile.equals("")) {
                rlHeaderDescribe.setText("主人太懒，什么都没留下。");
            } else {
                rlHeaderDescribe.setText(profile);
            }
            // A JSON null or missing mobile is replaced by a placeholder number. isNull covers
            // both cases, so this check never throws.
            if (jb.isNull("mobile")) {
                mobile = "000-0000-0000";
            } else {
                mobile = jb.getString("mobile");
            }
            //判断有几种登录方式
            if (jb.getString("password").equals("")) {
                // Only whether a password exists is kept: "0" for an empty one, "1" otherwise.
                password = "0";
            } else {
                password = "1";
            }

            // An openid counts as bound only when it is longer than 5 characters. For example,
            // "abc" (3 characters) gives the unbound label, and a 28-character id gives the bound
            // one.
            if (jb.getString("wx_openid").length() > 5) {
                wx_openid = "已绑定";
            } else {
                wx_openid = "未绑定";
            }

            if (jb.getString("qq_openid").length() > 5) {
                qq_openid = "已绑定";
            } else {
                qq_openid = "未绑定";
            }

            if (jb.getString("sina_openid").length() > 5) {
                sina_openid = "已绑定";
            } else {
                sina_openid = "未绑定";
            }


            //微信收款码
            String wx_code = jb.getString("wx_code");
            // Records whether a collection code exists: "0" when wx_code is shorter than 4
            // characters, "1" otherwise.
            if (wx_code.length() < 4) {
                new SystemData(getContext()).setErweima("0");
            } else {
                new SystemData(getContext()).setErweima("1");
            }

            // The user id and mobile are persisted through SystemData. optString returns an empty
            // string rather than throwing when mobile is absent.
            new SystemData(getContext()).setUID(jb.getString("id"));
            new SystemData(getContext()).setMobile(jb.optString("mobile"));

        } catch (JSONException e) {
            e.printStackTrace();
            HyfToast.showToast(getActivity(), "网络异常  稍后再试");
        }
    }

}
