/*
 * Builds a single-choice list of labels and saves the id of the tapped label. The list starts with
 * a fixed "all" entry whose id is "0", followed by the entries of the cached V4_HYF09 JSON array.
 * The stored label id is handed to the adapter together with the rows. A tap stores the row's id
 * in SystemData, sets RESULT_OK and closes the screen.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hyf.wonengkeji.com.Adapter.ChooseCategoryAdapter;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.util.SystemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从"全部"（id "0"）和缓存的热门标签（V4_HYF09）中选择一个，存入SystemData.setLabelID。
 */
public class MainLabelActivity extends Activity {
    private ListView listview;
    /**
     * Each row holds an "id" and a "name"; since no header is added, a row's index equals the
     * position passed to onItemClick.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_label);
        listview = (ListView) findViewById(R.id.listview);
        Map<String, Object> all = new HashMap<>();
        all.put("id", "0");
        all.put("name", "全部");
        list.add(all);
        // When nothing is cached the array is null and only the "all" row is shown.
        JSONArray jaArray = ACache.get(this).getAsJSONArray("V4_HYF09");
        if (jaArray != null) {
            // The try wraps the whole loop, so an entry without id or name ends it there: labels
            // read before it stay, the ones after it are dropped.
            try {
                for (int i = 0; i < jaArray.length(); i++) {
                    JSONObject jb = jaArray.getJSONObject(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", jb.getString("id"));
                    map.put("name", jb.getString("name"));
                    list.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(this, list,
                new SystemData(this).getLabelID());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Concatenation turns the Object value into its text; tapping "all" stores "0".
                new SystemData(MainLabelActivity.this).setLabelID("" + list.get(position).get("id"));
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
