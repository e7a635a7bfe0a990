/*
 * Shows the category list cached under "hyf023" and returns the tapped one to the caller. onCreate
 * reads the cached JSON array through ACache, copies each element's "id" and "name" into a map in
 * list, and hands list to ChooseCategoryAdapter. The click listener reads the same list by
 * position, so list must stay in the adapter's order. A tap sets the result and finishes at once,
 * while the back control finishes without one.
 */
package hyf.wonengkeji.com.Project_PublicActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hyf.wonengkeji.com.Adapter.ChooseCategoryAdapter;
import hyf.wonengkeji.com.util.ACache;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择分类：列出缓存的分类（hyf023），结果 RESULT_OK，extras "id"、"name"。
 */
public class ChooseCategoryActivity extends Activity {
    private ListView listview;
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category);
        listview = (ListView) findViewById(R.id.listview);
        JSONArray jaArray = ACache.get(this).getAsJSONArray("hyf023");
        // With nothing cached, the list stays empty and the screen shows no rows.
        if (jaArray != null) {
            try {
                for (int i = 0; i < jaArray.length(); i++) {
                    JSONObject jb = jaArray.getJSONObject(i);
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", jb.getString("id"));
                    map.put("name", jb.getString("name"));
                    list.add(map);
                }
            } catch (JSONException e) {
                // An element lacking "id" or "name" stops the loop here; elements read before it
                // still appear.
                e.printStackTrace();
            }
        }
        final ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(this, list, "");
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row in the adapter before the result is set and the screen
                // closes.
                adapter.setSelector("" + list.get(position).get("id"));
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("str", "category");
                intent.putExtra("id", "" + list.get(position).get("id"));
                intent.putExtra("name", "" + list.get(position).get("name"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Only rl_back is handled; finishing without setResult gives the caller the default
     * RESULT_CANCELED.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
