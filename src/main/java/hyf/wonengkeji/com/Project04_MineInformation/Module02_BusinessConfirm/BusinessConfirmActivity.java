/*
 * Shows a grid of chosen photos for a business confirmation, showing only entries whose "type" is
 * "1". onCreate loads the full list from List_Photo, filters it into list01 with setAddURL and
 * binds list01 to a ChoosePhotoAdapter. Tapping a cell or the add-picture row sends the full list
 * to Choose_Photo under request code 1001. onActivityResult takes the returned list, filters it
 * again and refreshes the adapter.
 */
package hyf.wonengkeji.com.Project04_MineInformation.Module02_BusinessConfirm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import hyf.wonengkeji.com.Adapter.ChoosePhotoAdapter;
import hyf.wonengkeji.com.Project_PublicActivity.Choose_Photo;
import hyf.wonengkeji.com.util.List_Photo;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 业务确认的添加页 */
public class BusinessConfirmActivity extends Activity {
    private GridView gridview;
    private ChoosePhotoAdapter adapter = null;
    /**
     * The full photo list that is sent to and received back from Choose_Photo.
     */
    private List<Map<String, Object>> list = new ArrayList<>();// 传递的数据
    /**
     * The filtered subset that the grid adapter actually displays.
     */
    private List<Map<String, Object>> list01 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_confirm);

        // This must run before setMyGridView, because gridview stays null until it is looked up
        // here.
        setViews();

        List_Photo lp = new List_Photo(this);
        list = lp.getListMap();
        setAddURL();
        setMyGridView();

    }

    private void setViews() {
        gridview = (GridView) findViewById(R.id.gridview);
    }

    /**
     * Builds a new list01 on each call, holding the same map objects whose "type" is "1". For
     * types "1", "0", "1" it keeps the first and third maps. Every entry needs a "type" key,
     * because equals is called on that value.
     */
    public void setAddURL() {
        list01 = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("type").equals("1")) {
                Map<String, Object> map = list.get(i);
                list01.add(map);
            }
        }
    }

    private void setMyGridView() {
        adapter = new ChoosePhotoAdapter(this, list01);
        gridview.setAdapter(adapter);
        // When list01 is empty, the grid hides itself and shows this view instead.
        gridview.setEmptyView(findViewById(R.id.empty_rl));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到 查看本地图片
                List_implements li = new List_implements();
                li.setListMap(list);
                Intent intent = new Intent(BusinessConfirmActivity.this, Choose_Photo.class);
                // The unfiltered list is sent, so Choose_Photo sees every entry and not only the
                // shown ones.
                intent.putExtra("li", li);
                intent.putExtra("number", 9);
                startActivityForResult(intent, 1001);
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves both lists as they are.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            System.out.println("str:" + bundle.get("str"));
            List_implements li = (List_implements) bundle.get("li");
            // If no list comes back, list becomes empty, so the grid falls back to its empty view.
            list = new ArrayList<Map<String, Object>>();
            if (li != null) {
                list = li.getListMap();
            }

            setAddURL();

            Log.i("haha_list01", "" + list01);
            // setList is needed because setAddURL replaced list01, and the adapter still holds the
            // old object.
            adapter.setList(list01);
            adapter.notifyDataSetChanged();

        }
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_fabu:
                startActivity(new Intent(BusinessConfirmActivity.this, WaitingConfirmActivity.class));
                break;
            case R.id.relativeLayout02://添加图片

                List_implements li = new List_implements();
                li.setListMap(list);
                Intent intent = new Intent(BusinessConfirmActivity.this, Choose_Photo.class);
                intent.putExtra("li", li);
                intent.putExtra("number", 9);
                startActivityForResult(intent, 1001);
                break;
        }
    }

}
