/*
 * Provides category rows for an AdapterView, reusing each inflated row through a ViewHolder kept
 * in its tag. getView compares each row's "id" with selectedId and gives the matching row a
 * different tv01 text color and tv02 background, and setSelector swaps the selection.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists categories and highlights the one whose "id" equals selectedId.
 */
public class ChooseCategoryAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String,Object>> list = new ArrayList<>();
    private String selectedId;
    public ChooseCategoryAdapter(Context context, List<Map<String,Object>> list,String selectedId){
        this.context = context;
        this.list = list;
        this.selectedId = selectedId;
    }
    /**
     * Only stores the new id; the caller must call notifyDataSetChanged for visible rows to redraw
     * with the new highlight.
     */
    public void setSelector(String selectedId){
        this.selectedId = selectedId;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A row is inflated only when no recycled view is offered; the holder stored as its tag
        // spares repeated findViewById calls.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_v3_release_category,  null);
            viewHolder = new ViewHolder();
            viewHolder.tv01 = (TextView) convertView.findViewById(R.id.tv01);
            viewHolder.tv02 = (TextView) convertView.findViewById(R.id.tv02);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // selectedId must not be null. The match uses equals, so an "id" stored as a non-String value
        // never matches.
        if (selectedId.equals(list.get(position).get("id"))) {
            viewHolder.tv01.setText((String) list.get(position).get("name"));
            viewHolder.tv01.setTextColor(0xFF517EFD);
            viewHolder.tv02.setBackgroundColor(0xFF517EFD);
        } else {
            // Both branches set the text, color and background, so a recycled row that was
            // highlighted before loses the highlight.
            viewHolder.tv01.setText((String) list.get(position).get("name"));
            viewHolder.tv01.setTextColor(0xFF444444);
            viewHolder.tv02.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }
    class ViewHolder{
        TextView tv01;
        TextView tv02;
    }
}
