/*
 * Shows the details of one red packet. It reads an "id" extra from the launching intent and
 * requests the reward info from the server with that id and a stored token. It then fills the
 * header views and a list from the JSON reply. The reply handler can send the same request again,
 * carrying a "type" field, when the server answers code "0" with a type or code "2". So the
 * request method re-enters itself through its callback, and the type field carries state between
 * tries. Rows from a code "1" reply are collected in the shared list and handed to an adapter.
 */
package hyf.wonengkeji.com.RedPacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Adapter.RedDetailsAdapter;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.GlideRoundTransform;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedDetailsActivity extends Activity {
    private ImageView img01;
    private TextView tv02;
    private TextView tv03;
    private TextView tv04;

    private ListView listview;
    /**
     * Stays empty when the intent has no extras; otherwise it takes the "id" extra, which is null
     * if that key is absent.
     */
    private String id="";
    /**
     * One map per person who received a packet, keyed "arr_reward_money", "arr_update_time",
     * "arr_nickname", "arr_head_pic" and "arr_id"; filled only from a code "1" reply.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Empty means the request carries no type; a server reply of code "0" or "2" sets it before
     * the request is sent again.
     */
    private String type="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_details);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle!=null){
            id = bundle.getString("id");
        }

        // The views must be bound before the request starts, because the async callback writes
        // straight into them.
        setViews();
        startRewardInfoServer();
    }

    private void setViews(){
        //头像
        img01 = (ImageView) findViewById(R.id.img01);
        //谁发的
        tv02 = (TextView) findViewById(R.id.tv02);
        //红包金额
        tv03 = (TextView) findViewById(R.id.tv03);
        //红包数及金额
        tv04 = (TextView) findViewById(R.id.tv04);

        listview = (ListView) findViewById(R.id.listview);
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; only
     * the back view is handled.
     */
    public void doclick(View view){
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    //从网络获得数据
    private void startRewardInfoServer(){
        String url = "https://www.server.example/api/v3/reward/getRewardInfo";

        HashMap<String, String> map_body = new HashMap<>();
        map_body.put("id",id);
        // The first request sends only the id; type is added once a reply has set it.
        if(!type.equals("")){
            map_body.put("type",type);
        }
        HashMap<String, String> map_head = new HashMap<>();
        map_head.put("token",new SystemData(RedDetailsActivity.this).getToken("hyf006"));
        HttpVolleyImpl httpVolley = new HttpVolleyImpl(this,url,map_body,null,map_head,"category","get");
        httpVolley.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String str) {
                Log.i("haha",str);
                try{
                    JSONObject jb = new JSONObject(str);
                    String code = jb.getString("code");
                    // Only code "1" fills the screen; codes "0" and "2" may retry, and any other
                    // code is ignored.
                    if (code.equals("1")) {
                        //data
                        String data = jb.getString("data");
                        // "data" is read as a string and parsed again as an object; "user" and
                        // "reward" below are handled the same way.
                        JSONObject jb_data = new JSONObject(data);

                        //user
                        String user = jb_data.getString("user");
                        JSONObject jb_user = new JSONObject(user);
                        String head_pic = jb_user.getString("head_pic");
                        String nickname = jb_user.getString("nickname");

                        //money_number
                        String money_number = jb_data.getString("money_number");
                        //money_amount
                        String money_amount = jb_data.getString("money_amount");

                        //reward_count
                        String reward_count = jb_data.getString("reward_count");
                        //reward_money
                        String reward_money = jb_data.getString("reward_money");

                        // The app logo shows while the avatar loads and if it fails, and the image
                        // is kept in Glide's disk cache.
                        Glide.with(RedDetailsActivity.this).load(head_pic).transform(new GlideRoundTransform(RedDetailsActivity.this, 10)).placeholder(R.mipmap.applogo01_black).error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(img01);
                        tv02.setText(nickname);

                        // The server can send the literal "false" instead of an amount, and that
                        // case is shown as "0.00".
                        if(reward_money.equals("false")){
                            tv03.setText("0.00");
                        }else{
                            tv03.setText(reward_money);
                        }

                        // The total is claimed plus remaining packets: reward_count "3" and
                        // money_number "7" give "3/10个红包    剩余" followed by money_amount and "元".
                        // A non-integer count throws NumberFormatException, which the catch below
                        // absorbs, and the list is then never built.
                        tv04.setText(reward_count + "/" + (Integer.valueOf(reward_count) + Integer.valueOf(money_number)) + "个红包    剩余" + money_amount + "元");

                        //reward
                        String reward = jb_data.getString("reward");
                        JSONArray ja_reward = new JSONArray(reward);

                        // An empty reward array leaves the ListView with no adapter at all.
                        if(ja_reward.length()>0) {
                            for (int i = 0; i < ja_reward.length(); i++) {
                                JSONObject jb_reward = ja_reward.getJSONObject(i);
                                //reward_money
                                String arr_reward_money = jb_reward.getString("reward_money");
                                //update_time
                                String arr_update_time = jb_reward.getString("update_time");

                                //user
                                String arr_user = jb_reward.getString("user");
                                JSONObject jb_arr_user = new JSONObject(arr_user);
                                String arr_nickname = jb_arr_user.getString("nickname");
                                String arr_head_pic = jb_arr_user.getString("head_pic");
                                String arr_id = jb_arr_user.getString("id");

                                Map<String, Object> map = new HashMap<>();
                                map.put("arr_reward_money",arr_reward_money);
                                map.put("arr_update_time",arr_update_time);
                                map.put("arr_nickname",arr_nickname);
                                map.put("arr_head_pic",arr_head_pic);
                                map.put("arr_id",arr_id);
                                list.add(map);
                            }

                            // The adapter is created once, after every row has been added.
                            setListViews(list);
                        }
                    }else if (code.equals("0")){
                        //服务端返回 type 时带上 type 重新请求
                        if(jb.has("data")){
                            String data = jb.getString("data");
                            JSONObject jb_data = new JSONObject(data);
                            if(jb_data.has("type")){
                                type = jb_data.getString("type");
                                // The new request is async, and its reply comes back through this
                                // same handler with the updated type.
                                startRewardInfoServer();
                            }
                        }
                    }else if(code.equals("2")){
                        // Code "2" always forces type "0" before the retry.
                        type="0";
                        startRewardInfoServer();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void httpFaile(String str) {
                // Network failures are only logged, and the screen stays empty.
                Log.i("haha",str);
            }
        });
    }

    /**
     * The parameter shadows the field; callers pass that same field list.
     */
    private void setListViews(List<Map<String, Object>> list){
        RedDetailsAdapter adapter = new RedDetailsAdapter(this,list);
        listview.setAdapter(adapter);
    }
}
