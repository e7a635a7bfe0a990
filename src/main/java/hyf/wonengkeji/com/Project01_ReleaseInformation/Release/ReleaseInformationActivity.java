/*
 * Lets the user compose and publish a post with a category, an optional tag, up to nine photos,
 * text content and a price. Publishing first POSTs the text fields. The response supplies an
 * upload token and an order id. If photos are selected, each one is compressed and uploaded on its
 * own thread, and the screen only navigates to MainActivity once the count of successful uploads
 * equals the number of files; with no photos it navigates at once. A red-packet variant collects
 * an amount, a count and a pay type. When the response carries a non-empty order id, a pre-order
 * request is made and its fields feed a WeChat pay request. The photo lists, list_file, typeID and
 * str_tags are shared between the click handlers, the activity results and the network callbacks,
 * so a publish click must rebuild list_file before the request goes out.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation.Release;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nanchen.compresshelper.CompressHelper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import hyf.wonengkeji.com.Adapter.ChooseLabelAdapter;
import hyf.wonengkeji.com.Adapter.ChoosePhotoAdapter;
import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.Project04_MineInformation.Module00_PersonData.UpdateErweimaActivity;
import hyf.wonengkeji.com.Project_PublicActivity.ChooseCategoryActivity;
import hyf.wonengkeji.com.Project_PublicActivity.Choose_Photo;
import hyf.wonengkeji.com.Project_PublicActivity.LookPhoto;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.GaoDeDingWei;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.SysData_DW;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.view.MyGridView;
import hyf.wonengkeji.com.youmai0227.MainActivity;
import hyf.wonengkeji.com.youmai0227.MainGaoDeMapPosition;
import hyf.wonengkeji.com.youmai0227.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseInformationActivity extends Activity {
    /**
     * gridview shows the selected photos from list01; mygridview_label shows the tags of the
     * current category.
     */
    private MyGridView gridview, mygridview_label;

    /**
     * Holds only the red-packet popup, so volley_Post can dismiss it when the publish response
     * arrives. The other popups are local variables that shadow this field and are not affected by
     * that dismiss.
     */
    private PopupWindow mPopupWindow;
    /**
     * tv_popuwindow is the anchor every popup drops down from. tv_img02_tv shows the user's change
     * balance, which setHttpVolley_User_Money fills and the pay-by-change check reads.
     */
    private TextView tv_popuwindow, tv_title, rl_price03_tv, rl_tv_erweima, tv_img02_tv;
    private EditText editText01, editText02;
    private RelativeLayout rl_price03, rl_type_str01, rl_erweima;
    private TextView rl_type_str01_tv;
    /**
     * typeID stays empty until setCategory finds exactly one cached category or
     * ChooseCategoryActivity returns one. Publishing is refused while it is empty, and after a
     * publish it becomes "type_small" minus one.
     */
    private String typeID = "", typeName = "";

    /**
     * Serves only as a busy spinner while publishing; GoogleRefresh disables pull-to-refresh on
     * it.
     */
    private SwipeRefreshLayout refrushSwipe;

    // 标签
    private List<Map<String, Object>> list_label = new ArrayList<Map<String, Object>>();
    /**
     * Built in setMyGridviewLabel; its selector marks the tag id last tapped.
     */
    private ChooseLabelAdapter adapter_label;
    // 照片
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Displays list01, the chosen photos, not the full list handed to Choose_Photo. Each entry of
     * list carries "image" and "type", and a "type" of "1" marks a chosen photo.
     */
    public ChoosePhotoAdapter adapter;
    //过滤后的照片
    private List<Map<String, Object>> list01 = new ArrayList<Map<String, Object>>();

    //要上传的照片文件
    private List<File> list_file = new ArrayList<>();

    /**
     * Comes from the "category" extra. It is sent as category_id, picks which cached tags are
     * shown, and the value "2" switches the screen to nearby mode with a location row.
     */
    private String str_category = "";
    /**
     * str_tags is the id sent as "tags". str_tags_name is the exact prefix last inserted into the
     * content, kept so it can be removed when another tag is picked.
     */
    private String str_tags = "", str_tags_name = "";
    /**
     * Filled from the publish response. A non-empty value triggers the pre-order and payment after
     * the post is saved.
     */
    private String order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call in setViews or GoogleRefresh.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_information);

        Intent intent = this.getIntent();

        // Without extras, str_category keeps its empty default, and the screen takes the national
        // title and hides the location row.
        Bundle bundle = intent.getExtras();


        if (bundle != null) {
            // 从Bundle获取键为category的分类

            str_category = bundle.getString("category");

        }

        // Runs first because setCategory, setMyGridviewLabel and setMyGridView all touch views it
        // looks up.
        setViews();
        GoogleRefresh();//刷新
        // List_Photo supplies the starting photo entries. setAddURL must then filter them into
        // list01 before setMyGridView binds list01 to the grid.
        List_Photo lp = new List_Photo(this);
        list = lp.getListMap();

        /**
         * 过滤照片
         */
        setAddURL();
        // 设置标签
        setMyGridviewLabel();
        // 设置九张图
        setMyGridView();
        //设置分类
        setCategory();
        //设置ID name
        setIDName();

        // The location lookup only starts here when fine-location permission is already granted.
        // Otherwise permission is requested with request code 1, and no lookup runs in this
        // method.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            GaoDeDingWei gaoDeDingWei = new GaoDeDingWei();
            gaoDeDingWei.getDingWei(this);
        }

        // 设置上传
        Configuration config = new Configuration.Builder().build();
        // The upload manager is created once with default settings; getUpimg reuses it for every
        // photo.
        uploadManager = new UploadManager(config);

        // Only category "2" shows the location row that opens the map picker; every other value
        // hides it.
        if (str_category.equals("2")) {
            rl_price03.setVisibility(View.VISIBLE);
            tv_title.setText("发布附近信息");
        } else {
            rl_price03.setVisibility(View.GONE);
            tv_title.setText("发布全国信息");
        }
    }

    /**
     * 设置分类
     * <p/>
     * 如果只有一个分类则不显示
     */
    private void setCategory() {
        // Reads the cached category array. When it has exactly one entry, the chooser row is
        // hidden and that entry's id is taken as typeID, so the user is never asked to pick. With
        // more than one entry, typeID stays empty until a choice returns through request 1002.
        JSONArray jaArray = ACache.get(this).getAsJSONArray("hyf023");
        if (jaArray.length() == 1) {
            rl_type_str01.setVisibility(View.GONE);
            try {
                typeID = jaArray.getJSONObject(0).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void setViews() {
        // popuwindow 的锚点
        tv_popuwindow = (TextView) findViewById(R.id.tv_popuwindow);
        // title
        tv_title = (TextView) findViewById(R.id.tv_title);
        // 选择分类
        rl_type_str01 = (RelativeLayout) findViewById(R.id.rl_type_str01);
        rl_type_str01_tv = (TextView) findViewById(R.id.rl_type_str01_tv);
        // editText01 holds the post content, including any tag prefix. editText02's text is sent
        // as the "price" parameter.
        editText01 = (EditText) findViewById(R.id.editText01);
        editText02 = (EditText) findViewById(R.id.editText02);
        mygridview_label = (MyGridView) findViewById(R.id.mygridview_label);
        // 照片
        gridview = (MyGridView) findViewById(R.id.gridview);
        // 定位
        rl_price03 = (RelativeLayout) findViewById(R.id.rl_price03);
        rl_price03_tv = (TextView) findViewById(R.id.rl_price03_tv);

    }

    /**
     * Dispatches clicks by view id: back confirmation, publish, category chooser and map location.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            // Shows the same leave-or-keep-editing popup that the hardware back key shows in
            // onKeyDown.
            case R.id.rl_back:
                //创建popuwindow布局
                View popupView = View.inflate(this, R.layout.popuwindow_item_fabu_false, null);
                //创建popupWindow--弹出窗口content+宽+高
                final PopupWindow mPopupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
                //设置popupWindow的活动事件
                mPopupWindow.setTouchable(true);
                //设置点击其他地方是否会消失
                mPopupWindow.setOutsideTouchable(true);
                //设置弹出视图背景为空--透明
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // 退出
                Button btn_01 = (Button) popupView.findViewById(R.id.btn_01);
                // Leaving discards everything typed, since nothing is saved before finish.
                btn_01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // 继续编辑
                Button btn_02 = (Button) popupView.findViewById(R.id.btn_02);
                btn_02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });
                //弹出效果--布局+x偏移量+y偏移量
                mPopupWindow.showAsDropDown(tv_popuwindow, 0, 0);
                break;
            // The publish path: gather inputs, check them, then offer direct publish or a red
            // packet.
            case R.id.rl_fabu:
                /**
                 * 发布
                 */

                String editText01_String = editText01.getText().toString();
                String editText02_String = editText02.getText().toString();
                // 存放发布图片
                list_file = new ArrayList<>();
                // Each chosen entry's "image" path becomes a File. For example, two chosen photos
                // give two files, and the upload phase then waits for two successes.
                for (int i = 0; i < list01.size(); i++) {
                    String str_url = "" + list01.get(i).get("image");
                    File file = new File(str_url);
                    list_file.add(file);
                }
                // The category is checked before the content, so with both missing only the
                // category toast appears.
                if (typeID.equals("")) {
                    HyfToast.showToast(this, "请选择分类");
                    return;
                }
                if (editText01_String.equals("")) {
                    HyfToast.showToast(this, "请填写您要发布的资讯内容");
                    return;
                }
                // The price text goes through as typed and may be empty.
                popuwindow_Fabu(editText01_String, editText02_String);
                break;
            case R.id.rl_type_str01:
                // 选择分类
                HyfToast.showToast(this, "选择分类");
                // The chosen id and name come back through onActivityResult with request code
                // 1002.
                Intent intent = new Intent(this, ChooseCategoryActivity.class);
                startActivityForResult(intent, 1002);
                break;
            case R.id.rl_price03:
                //定位
                Intent intent_map = new Intent(this, MainGaoDeMapPosition.class);
                // The stored latitude and longitude are converted to doubles to centre the map
                // picker; its result comes back with request code 1003.
                intent_map.putExtra("position_tv_x", Double.valueOf(new SysData_DW(this).getLat("")));
                intent_map.putExtra("position_tv_y", Double.valueOf(new SysData_DW(this).getLng("")));
                startActivityForResult(intent_map, 1003);
                break;
        }
    }

    /**
     * 发布前的选择窗口
     */
    public void popuwindow_Fabu(final String content, final String price) {
        //创建popuwindow布局
        View popupView = View.inflate(this, R.layout.popuwindow_item_fabu_choose, null);
        //创建popupWindow--弹出窗口content+宽+高
        final PopupWindow mPopupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        //设置popupWindow的活动事件
        mPopupWindow.setTouchable(true);
        //设置点击其他地方是否会消失
        mPopupWindow.setOutsideTouchable(true);
        //设置弹出视图背景为空--透明
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // 直接发布
        Button btn_01 = (Button) popupView.findViewById(R.id.btn_01);
        // Direct publish sends is_money "1" with empty amount and count, so startHttpServer omits
        // both red-packet keys.
        btn_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                startHttpServer(content, price, "1", "", "");
            }
        });
        // 发红包
        Button btn_02 = (Button) popupView.findViewById(R.id.btn_02);
        // This popup closes first, then the red-packet popup opens with the same content and
        // price.
        btn_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();

                popuwindow_Money(content, price);
            }
        });
        // This area only closes the popup, and nothing is published.
        RelativeLayout btn_03 = (RelativeLayout) popupView.findViewById(R.id.btn_03);
        btn_03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mPopupWindow.dismiss();

            }
        });

        //弹出效果--布局+x偏移量+y偏移量
        mPopupWindow.showAsDropDown(tv_popuwindow, 0, 0);
    }

    /**
     * 支付金钱
     */
    public void popuwindow_Money(final String content, final String price) {
        //创建popuwindow布局
        View popupView = View.inflate(this, R.layout.popuwindow_item_fabu_money, null);
        //创建popupWindow--弹出窗口content+宽+高
        mPopupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        //设置popupWindow的活动事件
        mPopupWindow.setTouchable(true);
        //设置点击其他地方是否会消失
        mPopupWindow.setOutsideTouchable(true);
        //设置弹出视图背景为空--透明
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // These views are stored in fields because saveErweima reads them, both here and when
        // request 6666 returns after the QR code is edited.
        rl_erweima = (RelativeLayout) popupView.findViewById(R.id.rl_erweima);
        rl_tv_erweima = (TextView) popupView.findViewById(R.id.rl_tv_erweima);
        rl_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReleaseInformationActivity.this, UpdateErweimaActivity.class);
                // On return with request code 6666, onActivityResult calls saveErweima to refresh
                // the status text.
                startActivityForResult(intent, 6666);
            }
        });
        // 提示完善二维码
        Button rl_erweima_btn = (Button) popupView.findViewById(R.id.rl_erweima_btn);
        rl_erweima_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HyfToast.showToast(ReleaseInformationActivity.this, "提示：可以在我的资料里\n修改我的分享二维码图片");
            }
        });
        // Must run after rl_erweima and rl_tv_erweima are assigned above, because it sets their
        // visibility and text.
        saveErweima();


        // info
        final EditText et_money01 = (EditText) popupView.findViewById(R.id.et_money01);
        final EditText et_money02 = (EditText) popupView.findViewById(R.id.et_money02);
        final TextView tv_money03 = (TextView) popupView.findViewById(R.id.tv_money03);
        // Mirrors the typed total amount into tv_money03 on every change.
        et_money01.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("haha", "" + s.toString());
                if (s.equals("")) {
                    tv_money03.setText("");
                } else {
                    tv_money03.setText(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A one-element array lets the anonymous click listeners change the pay type. "3" is
        // WeChat and "2" is change, matching the comments below.
        final String[] payType = {"3"};
        RelativeLayout rl_img01 = (RelativeLayout) popupView.findViewById(R.id.rl_img01);
        RelativeLayout rl_img02 = (RelativeLayout) popupView.findViewById(R.id.rl_img02);
        final TextView tv_img01 = (TextView) popupView.findViewById(R.id.tv_img01);
        final TextView tv_img02 = (TextView) popupView.findViewById(R.id.tv_img02);
        tv_img02_tv = (TextView) popupView.findViewById(R.id.tv_img02_tv);
        rl_img01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微信
                tv_img01.setBackgroundResource(R.mipmap.choose_photo01);
                tv_img02.setBackgroundResource(R.drawable.xian_12yuan_989898_3dp_12_12_12_12);
                payType[0] = "3";
            }
        });
        rl_img02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 零钱
                tv_img02.setBackgroundResource(R.mipmap.choose_photo01);
                tv_img01.setBackgroundResource(R.drawable.xian_12yuan_989898_3dp_12_12_12_12);
                payType[0] = "2";


            }
        });
        // Each time the popup opens, it starts with WeChat selected, whatever was chosen the last
        // time.
        tv_img01.setBackgroundResource(R.mipmap.choose_photo01);
        tv_img02.setBackgroundResource(R.drawable.xian_12yuan_989898_3dp_12_12_12_12);
        payType[0] = "3";
        // 取消
        RelativeLayout btn02 = (RelativeLayout) popupView.findViewById(R.id.btn02);
        btn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();


            }
        });
        // 发布
        Button btn01 = (Button) popupView.findViewById(R.id.btn01);
        // Checks run in this order: QR status, then amount present, then count present and above
        // zero, then amount at least 5, then each packet at least 0.5. For example, amount 5 with
        // count 10 gives 0.5 and passes, count 11 gives about 0.45 and is refused, and amount 4.9
        // is refused by the minimum check.
        btn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * 判断二维码是否完善
                 */
                final String str_et_money01 = et_money01.getText().toString();
                final String str_et_money02 = et_money02.getText().toString();
                if (!new SystemData(ReleaseInformationActivity.this).getErweima().equals("1")) {
                    HyfToast.showToast(ReleaseInformationActivity.this, "请完善二维码");
                } else if (str_et_money01.equals("")) {
                    HyfToast.showToast(ReleaseInformationActivity.this, "请填写红包总金额");
                } else if (str_et_money02.equals("") || Float.valueOf(str_et_money02) <= 0) {
                    HyfToast.showToast(ReleaseInformationActivity.this, "请填写红包总个数");
                } else if (Float.valueOf(str_et_money01) < 5.0f) {
                    HyfToast.showToast(ReleaseInformationActivity.this, "红包总金额最少5元");
                } else if ((Float.valueOf(str_et_money01) / Float.valueOf(str_et_money02)) < 0.5) {
                    HyfToast.showToast(ReleaseInformationActivity.this, "单个红包金额不少于0.5元");
                } else {

                    // Paying by change compares the total with the balance shown in tv_img02_tv.
                    // For example, a balance of 3 with an amount of 5 shows the shortage toast and
                    // sends nothing.
                    if (payType[0].equals("2")) {

                        //判断零钱数量
                        // 现有钱数
                        String tv_img02_tv_string = tv_img02_tv.getText().toString();
                        if (Float.valueOf(str_et_money01) > Float.valueOf(tv_img02_tv_string)) {
                            HyfToast.showToast(ReleaseInformationActivity.this, "零钱不足");
                        } else {
                            startHttpServer(content, price, payType[0], str_et_money01, str_et_money02);
                        }
                    } else {
                        startHttpServer(content, price, payType[0], str_et_money01, str_et_money02);
                    }
                }

            }
        });

        //弹出效果--布局+x偏移量+y偏移量
        mPopupWindow.showAsDropDown(tv_popuwindow, 0, 0);
        // The balance is requested after the popup is shown and fills tv_img02_tv when the
        // response arrives.
        setHttpVolley_User_Money();
    }

    /**
     * A stored QR status of "1" shows the row as complete and "0" shows it as incomplete. Any
     * other value hides the row. Only "1" lets the red-packet publish go ahead.
     */
    public void saveErweima() {
        if (new SystemData(this).getErweima().equals("1")) {
            rl_erweima.setVisibility(View.VISIBLE);
            rl_tv_erweima.setText("完善成功");
        } else if (new SystemData(this).getErweima().equals("0")) {
            rl_erweima.setVisibility(View.VISIBLE);
            rl_tv_erweima.setText("未完善");
        } else {
            rl_erweima.setVisibility(View.GONE);
            rl_tv_erweima.setText("未完善");
        }
    }

    /**
     * 填写商品信息的时候过滤加入拍照的url
     */
    public void setAddURL() {
        // Rebuilds list01 from the entries of list whose "type" is "1", keeping their order. For
        // example, types [1,0,1] give a list01 holding entries 0 and 2.
        list01 = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("type").equals("1")) {
                list01.add(list.get(i));
            }
        }
    }


    /**
     * 填写商品信息的时候删除加入拍照的url
     */
    public void setRemoveURL(int position) {
        /**
         * 删除 --entity里面的数据和adpater里面的数据
         */
        // 删除图片选择
        list01.remove(position);
        // position indexes list01. The loop counts chosen entries in list until it reaches the
        // position-th one, then replaces that entry with a copy marked "0". For example, types
        // [0,1,1] with position 1 mark entry 2. list itself is not touched by the earlier remove,
        // which is why it can still be searched.
        int numPosition = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("type").equals("1")) {
                numPosition++;
                if (numPosition - 1 == position) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("image", list.get(i).get("image"));
                    map.put("type", "0");
                    list.set(i, map); // 标记为未选中
                }
            }
        }
        // The grid gets a fresh adapter bound to the shortened list01.
        setMyGridView();
    }

    /**
     * 设置标签
     */
    public void setMyGridviewLabel() {
        // Starts from an empty list each call, so tags of an earlier category do not remain.
        list_label = new ArrayList<>();
        JSONArray jaArray = ACache.get(this).getAsJSONArray("V4_HYF08");
        for (int i = 0; i < jaArray.length(); i++) {
            try {
                JSONObject category = jaArray.getJSONObject(i);
                // Only the cached category whose id equals str_category supplies tags. Its "tags"
                // field is a JSON string that is parsed again as an array.
                if (category.getString("id").equals(str_category)) {
                    String tags = category.getString("tags");
                    JSONArray ja_tags = new JSONArray(tags);
                    for (int j = 0; j < ja_tags.length(); j++) {
                        /*
                        *标签
						* */
                        JSONObject jb_tags = ja_tags.getJSONObject(j);
                        String id = jb_tags.getString("id");
                        String name = jb_tags.getString("name");

                        Map<String, Object> map = new HashMap<>();
                        map.put("id", id);
                        map.put("name", name);
                        list_label.add(map);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry only stops that entry's remaining tags; the outer loop moves
                // on to the next category.
                e.printStackTrace();
            }

        }

        adapter_label = new ChooseLabelAdapter(this, list_label, "0");
        mygridview_label.setAdapter(adapter_label);
        mygridview_label.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a tag removes the previous prefix, then puts "【name】" and a newline in
                // front of the content. For example, "【A】\nhello" becomes "【B】\nhello" after
                // picking B. On the first pick the stored prefix is empty, and replacing an empty
                // string leaves the text unchanged.
                str_tags = "" + list_label.get(position).get("id");
                // 替换内容开头的旧标签
                editText01.setText(editText01.getText().toString().replace(str_tags_name, ""));
                str_tags_name = "【" + list_label.get(position).get("name") + "】\n";
                editText01.setText(str_tags_name + editText01.getText().toString());
                // The cursor moves to the end because setText would otherwise reset it.
                editText01.setSelection(editText01.getText().length());
                adapter_label.setSelector("" + list_label.get(position).get("id"));
                adapter_label.notifyDataSetChanged();
            }
        });
    }

    /**
     * A new adapter is created on each call, so the grid always reflects the current list01.
     */
    private void setMyGridView() {
        adapter = new ChoosePhotoAdapter(this, list01);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 照片
                List_implements li = new List_implements();
                // The full list, chosen and unchosen, goes to Choose_Photo with a limit of 9, and
                // its result returns with request code 1001.
                li.setListMap(list);
                Intent intent = new Intent(ReleaseInformationActivity.this, Choose_Photo.class);
                intent.putExtra("li", li);
                intent.putExtra("number", 9);
                startActivityForResult(intent, 1001);
            }
        });
        //长点击的时候
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press at index list01.size() does nothing. Any other index opens
                // LookPhoto on that photo with every chosen path, and the event is consumed in
                // both cases.
                if (position != list01.size()) {
                    List<Map<String, Object>> list_img = new ArrayList<>();
                    for (int i = 0; i < list01.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("map_img", "" + list01.get(i).get("image"));
                        list_img.add(map);
                    }

                    //查看大图
                    List_implements li = new List_implements();
                    li.setListMap(list_img);
                    Intent intent = new Intent(ReleaseInformationActivity.this, LookPhoto.class);
                    intent.putExtra("image", li);
                    intent.putExtra("in_type", position);
                    intent.putExtra("content", "");
                    startActivity(intent);
                    return true;
                }
                return true;
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's list replaces list; a missing list leaves it empty. list01 and the grid are
        // then rebuilt from it.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			/*
			 * 选择图片
			 */
            Bundle bundle = data.getExtras();
            System.out.println("str:" + bundle.get("str"));
            List_implements li = (List_implements) bundle.get("li");
            list = new ArrayList<Map<String, Object>>();
            if (li != null) {
                list = li.getListMap();
            }
            setAddURL();
            setMyGridView();
        }
        // Stores the chosen category and updates its label.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			/*
			 * 选择分类
			 */
            Bundle bundle = data.getExtras();
            System.out.println("str:" + bundle.get("str"));


            String id = bundle.getString("id");
            String name = bundle.getString("name");
            typeID = id;
            typeName = name;
            setIDName();
        }
        // Only the label changes here; the request reads coordinates from SysData_DW.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
			/*
			 * 获取定位
			 */
            Bundle bundle = data.getExtras();
            System.out.println("str:" + bundle.get("str"));
            rl_price03_tv.setText("手动定位成功");

        }

        // Refreshes the QR status row in the red-packet popup after it is edited.
        if (requestCode == 6666 && resultCode == Activity.RESULT_OK) {
            //二维码
            Bundle bundle = data.getExtras();
            System.out.println("str:" + bundle.get("str"));
            saveErweima();
        }

    }

    /**
     * Shows typeName, which is empty when setCategory picked the only category itself.
     */
    private void setIDName() {
        rl_type_str01_tv.setText(typeName);
    }

    /**
     * 发布信息的网络请求
     */
    private void startHttpServer(String content, String price, String is_money, String money_amount, String money_number) {
        // The spinner is cleared when publishing fails. A successful publish leaves this
        // screen instead.
        refrushSwipe.setRefreshing(true);
        // Location, distance, tags and category come from shared state, and the content and price
        // are the arguments. The "login" type routes the response to setHttpResult.
        String url = "https://www.app-host.example/api/v3/service/increase";
        HashMap<String, String> map = new HashMap<>();

        map.put("category_id", str_category);
        map.put("content", content);
        map.put("price", price);
        map.put("lng", new SysData_DW(this).getLng(""));
        map.put("lat", new SysData_DW(this).getLat(""));
        map.put("distance", new SysData_DW(this).getDW(""));
        map.put("submit", "20150907");
        map.put("tags", str_tags);

        /**
         * 判断是否发红包
         */
        map.put("is_money", is_money);
        // The red-packet keys are only added when the values are non-empty, which is how a direct
        // publish differs from a red-packet one.
        if (!money_number.equals("")) {
            map.put("money_number", money_number);// 总个数
        }
        if (!money_amount.equals("")) {
            map.put("money_amount", money_amount);// 总金额
        }
        volley_Post(url, map, "login");
        Log.i("haha", "请求的参数：" + map);
    }

    /**
     * Sends a POST with the map as form parameters and the stored token as a header.
     */
    private void volley_Post(String url, final HashMap<String, String> map,
                             final String type) {
        //String的参数是请求链接，Listener是得到返回中的数据，ErrorListener则是错误数据
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only "login" responses are handled. The red-packet popup is closed, if
                        // one was opened, before the result is parsed.
                        if (type.equals("login")) {

                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            setHttpResult(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The spinner is cleared after a one-second delay, and the error is handed to
                // VolleyErrorClass for logging.
                refrushSwipe.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refrushSwipe.setRefreshing(false);
                        VolleyErrorClass volleyerrorclass = new VolleyErrorClass(ReleaseInformationActivity.this);
                        volleyerrorclass.setLogCat(error);
                    }
                }, 1000);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                //在这里设置请求头
                headers.put("token", new SystemData(ReleaseInformationActivity.this).getToken("hyf006"));

                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //在这里设置需要post的参数
                return map;
            }
        };
        // A 10-second timeout with zero retries, so a slow publish is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0f));
        // The "abcPost" tag lets onStop cancel the request.
        request.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels tagged requests when the activity stops. Uploads already started on their own
        // threads are not affected here.
        YouMaiApplication.getRequestQueue().cancelAll("abcPost");
        YouMaiApplication.getRequestQueue().cancelAll("abcGet");
    }

    /**
     * Created in onCreate and shared by all upload threads.
     */
    private UploadManager uploadManager;//七牛云工具类

    protected void setHttpResult(String result) {
        //解析发布结果
        Log.i("haha", result);
        try {
            // The "data" field holds a JSON object as a string. A missing upload token or order id
            // throws, which clears the spinner and shows the network toast.
            JSONObject answer = new JSONObject(result);

            /**
             * 获取七牛云token
             */
            String data = answer.getString("data");
            JSONObject jb_data = new JSONObject(data);
            String token = jb_data.getString("qi_niu_token");
            order_id = jb_data.getString("order_id");
            // 没有照片
            if (list_file.size() == 0) {
                // 有订单时发起支付
                if (!order_id.equals("")) {
                    // Payment starts before navigating, so it runs alongside the return to
                    // MainActivity.
                    setHttpVolley_Order(order_id);
                }
                new SystemData(this).setUserNewNear(str_category);
                new SystemData(this).setLabelID("0");

                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("type", "0");
                // MainActivity receives the category index as typeID minus one; for example,
                // typeID "3" becomes "2". CLEAR_TOP brings an existing MainActivity forward
                // instead of stacking a new one.
                intent.putExtra("type_small", "" + (Integer.valueOf(typeID) - 1));
                startActivity(intent);
            } else {
                // 照片压缩
                setNewFile(token);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("haha", "错误内容打印:" + result);
            refrushSwipe.setRefreshing(false);
            HyfToast.showToast(this, "网络异常  稍后再试");
        }

    }

    /**
     * Replaces each file in place with its compressed copy, on the calling thread and before any
     * upload starts.
     */
    private void setNewFile(String token) {
        for (int i = 0; i < list_file.size(); i++) {
            File newFile = CompressHelper.getDefault(this).compressToFile(list_file.get(i));
            list_file.set(i, newFile);
        }
        setCompress(token);

    }

    /**
     * One "1" is added for each successful upload; its size is compared with list_file.size() to
     * decide when to navigate.
     */
    private List<String> upimg_key_list = new ArrayList<>();
    /**
     * volatile because the upload threads read it through the cancellation signal while onDestroy
     * sets it on the main thread.
     */
    private volatile boolean isCancelled = false;

    private void cancell() {
        isCancelled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancell();
    }

    /**
     * The counter is reset before one upload thread is started per file, and every upload uses the
     * same token.
     */
    public void setCompress(String token) {
        upimg_key_list = new ArrayList<String>();
        for (int i = 0; i < list_file.size(); i++) {
            getUpimg(list_file.get(i), token);
        }
    }

    /**
     * The key argument is null, and the cancellation signal is polled so destroying the activity
     * can stop uploads in progress.
     */
    public void getUpimg(final File file, final String token) {
        new Thread() {
            @Override
            public void run() {
                uploadManager.put(file, null, token,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info,
                                                 JSONObject res) {
                                //res包含hash、key等信息，具体字段取决于上传策略的设置
                                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                                try {
                                    // Only successful uploads count, so a single failure keeps the
                                    // total below list_file.size() and navigation never happens.
                                    if (info.isOK()) {
                                        upimg_key_list.add("1");
                                    } else {
                                        // 上传失败（SDK 已自行重试）则停止并提示，不再重新上传
                                        refrushSwipe.setRefreshing(false);
                                        HyfToast.showToast(ReleaseInformationActivity.this, "图片上传失败  稍后再试");
                                    }
                                    // Counts successful uploads only, so any failed upload stops
                                    // the navigation. With 3 photos, navigation happens on
                                    // the third "1". Counting up to list_file.size() assumes
                                    // list_file is not rebuilt while uploads run.
                                    if (upimg_key_list.size() == (list_file
                                            .size())) {
                                        Log.i("haha",
                                                "共计"
                                                        + list_file.size()
                                                        + "张");

                                        // 有订单时发起支付
                                        if (!order_id.equals("")) {
                                            // Same completion steps as the no-photo path in
                                            // setHttpResult.
                                            setHttpVolley_Order(order_id);
                                        }
                                        new SystemData(ReleaseInformationActivity.this).setUserNewNear(str_category);
                                        new SystemData(ReleaseInformationActivity.this).setLabelID("0");

                                        Intent intent = new Intent();
                                        intent.setClass(ReleaseInformationActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("type", "0");
                                        intent.putExtra("type_small", "" + (Integer.valueOf(typeID) - 1));
                                        startActivity(intent);
                                    }
                                    Log.i("haha", "第"
                                            + upimg_key_list.size() + "张");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new UploadOptions(null, null, false, null,
                                new UpCancellationSignal() {
                                    @Override
                                    public boolean isCancelled() {
                                        return isCancelled;
                                    }
                                }));
            }
        }.start();
    }

    /**
     * A GET to the pre-order endpoint with the order id and the stored token. Success passes the
     * payment fields on to setWXPay; failure is only logged.
     */
    private void setHttpVolley_Order(String order_id) {
        String url = "https://www.app-host.example/api/v3/pay/pre_order";
        HashMap<String, String> map_body = new HashMap<>();
        map_body.put("id", order_id);
        HashMap<String, String> map_head = new HashMap<>();
        map_head.put("token", new SystemData(this).getToken("hyf006"));

        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(this, url, map_body, null, map_head, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                //微信支付
                try {
                    JSONObject answer = new JSONObject(successMessage);
                    String data = answer.getString("data");
                    JSONObject jb_data = new JSONObject(data);
                    // The four fields are read under the server's key names, and a missing one
                    // throws and skips payment.
                    setWXPay(jb_data.getString("prepay_id"), jb_data.getString("nonceStr"), jb_data.getString("timeStamp"), jb_data.getString("new_sign"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha", errorMessage);
            }
        });
    }

    /**
     * The app id given to createWXAPI and registerApp must be the same one placed in
     * request.appId.
     */
    public void setWXPay(String prepayId, String nonceStr, String timeStamp, String sign) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // 将该app注册到微信
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        PayReq request = new PayReq();
        request.appId = "WX_APP_ID_PLACEHOLDER";
        request.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
        request.prepayId = prepayId;
        // "Sign=WXPay" is the fixed package value the SDK's app payment request uses.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        msgApi.sendReq(request);
    }


    /**
     * 获取用户零钱 更新
     */
    private void setHttpVolley_User_Money() {
        // Fetches the user's change balance with only the token header and shows it in
        // tv_img02_tv. The red-packet popup must have assigned that view before the response
        // arrives.
        String url = "https://www.app-host.example/api/v3/user/money";
        HashMap<String, String> map_head = new HashMap<>();
        map_head.put("token", new SystemData(this).getToken("hyf006"));

        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(this, url, null, null, map_head, "category", "get");
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha", successMessage);
                try {
                    String data = new JSONObject(successMessage).getString("data");
                    JSONObject jb_data = new JSONObject(data);
                    String user_money = jb_data.getString("user_money");
                    tv_img02_tv.setText("" + user_money);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha", errorMessage);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is intercepted, and every other key goes to the default handling.
        if (keyCode == event.KEYCODE_BACK) {
            //创建popuwindow布局
            View popupView = View.inflate(this, R.layout.popuwindow_item_fabu_false, null);
            //创建popupWindow--弹出窗口content+宽+高
            final PopupWindow mPopupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
            //设置popupWindow的活动事件
            mPopupWindow.setTouchable(true);
            //设置点击其他地方是否会消失
            mPopupWindow.setOutsideTouchable(true);
            //设置弹出视图背景为空--透明
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            // 退出
            Button btn_01 = (Button) popupView.findViewById(R.id.btn_01);
            btn_01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // 继续编辑
            Button btn_02 = (Button) popupView.findViewById(R.id.btn_02);
            btn_02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            //弹出效果--布局+x偏移量+y偏移量
            mPopupWindow.showAsDropDown(tv_popuwindow, 0, 0);
            // 由弹窗决定是否退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
   刷新框初始化
    */
    private void GoogleRefresh() {
        // Pull-to-refresh is disabled, so the circle only appears when code calls setRefreshing,
        // as startHttpServer does.
        refrushSwipe = (SwipeRefreshLayout) findViewById(R.id.refrushSwipe);
        // 设置下拉圆圈的位置;
        refrushSwipe.setProgressViewOffset(true, -20, 100);
        // 设置下拉圆圈上的颜色;
        refrushSwipe.setColorSchemeColors(0xff517efd);
        refrushSwipe.setEnabled(false);

    }
}
