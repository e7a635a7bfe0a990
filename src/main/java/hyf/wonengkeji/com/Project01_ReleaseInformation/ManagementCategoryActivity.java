/*
 * Shows category names as a four-column grid that can be reordered by dragging, with a 更多 tile
 * kept as the last item. A long press on any other tile starts a drag through the ItemTouchHelper.
 * A tap on 更多 appends one more name and re-adds 更多 at the end. A tap on any other tile only shows
 * a toast.
 */
package hyf.wonengkeji.com.Project01_ReleaseInformation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;

import hyf.wonengkeji.com.ManagementCategory.DividerGridItemDecoration;
import hyf.wonengkeji.com.ManagementCategory.MyItemTouchCallback;
import hyf.wonengkeji.com.ManagementCategory.OnRecyclerItemClickListener;
import hyf.wonengkeji.com.ManagementCategory.RecyclerAdapter;
import hyf.wonengkeji.com.ManagementCategory.VibratorUtil;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ManagementCategoryActivity extends Activity implements MyItemTouchCallback.OnDragListener {

    public RecyclerView recyclerview;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Seed names for the grid; the 更多 handler draws its random names from only the first four of
     * them.
     */
    String[] strArray = {"全部", "旅游", "机票", "签证", "酒店", "其他"};
    /**
     * Holds one map per tile under the key str and is passed to the adapter; the click handlers
     * treat its last index as the 更多 tile.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_management_category);

        recyclerview = (RecyclerView) findViewById(R.id.recycleview);

        for (String name : strArray) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("str", name);
            list.add(map);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("str", "更多");
        list.add(map);

        Log.i("haha", list + "");

        final RecyclerAdapter adapter = new RecyclerAdapter(R.layout.item_grid, list);

        recyclerview.setHasFixedSize(true);
        recyclerview.setAdapter(adapter);

        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.addItemDecoration(new DividerGridItemDecoration(this));
        // The callback reports the end of a drag through setOnDragListener to this activity's
        // onFinishDrag.
        itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(adapter).setOnDragListener(this));
        itemTouchHelper.attachToRecyclerView(recyclerview);

        recyclerview.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerview) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                // Only tiles other than the last one can start a drag.
                if (vh.getLayoutPosition() != list.size() - 1) {
                    itemTouchHelper.startDrag(vh);
                    VibratorUtil.Vibrate(ManagementCategoryActivity.this, 70);//震动70毫秒
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Tapping 更多 removes it, appends a random name from indexes 0 to 3 and then
                // re-adds 更多, so for example 7 tiles become 8 with 更多 still last.
                if (vh.getLayoutPosition() == list.size() - 1) {

                    list.remove(list.size() - 1);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("str", strArray[new Random().nextInt(4)]);
                    list.add(map);
                    Map<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("str", "更多");
                    list.add(map1);

                    adapter.notifyDataSetChanged();
                } else{
                    HyfToast.showToast(ManagementCategoryActivity.this, "点击");

                }
            }
        });
    }


    @Override
    public void onFinishDrag() {
        // Only logs the list after a drag; the order is not stored anywhere.
        Log.i("haha", list + "");
    }

    /**
     * Click handler for the views routed here; only rl_back acts, closing the activity.
     */
    public void doclick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }
}
