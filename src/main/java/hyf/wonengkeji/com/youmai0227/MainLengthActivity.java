/*
 * Offers a fixed set of distances in kilometers and saves the tapped one through
 * SystemData.setUserLength. Each option becomes a row whose id is the bare number and whose name
 * adds the km unit. A tap stores the id, sets RESULT_OK and closes the screen.
 */
package hyf.wonengkeji.com.youmai0227;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hyf.wonengkeji.com.Adapter.ChooseCategoryAdapter;
import hyf.wonengkeji.com.util.SystemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择距离（公里），存入SystemData.setUserLength，MainActivity在rlLength_tv中显示。
 */
public class MainLengthActivity extends Activity {
    /**
     * Option values in display order; the loop in onCreate builds one row per entry, so changing
     * this array alone changes the choices.
     */
    private String[] str_length = new String[]{"1", "3", "5", "10", "20", "50"};
    private ListView listview;
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_length);
        listview = (ListView) findViewById(R.id.listview);
        for (int i = 0; i < str_length.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", str_length[i]);
            // Only the display name carries the unit, e.g. id "10" is shown as "10km".
            map.put("name", str_length[i] + "km");
            list.add(map);
        }
        ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(this, list,
                new SystemData(this).getUserLength(""));
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the bare number such as "10", not the display text.
                new SystemData(MainLengthActivity.this).setUserLength("" + list.get(position).get("id"));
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
