/*
 * Supplies label cells to an AdapterView and recycles each inflated view through a ViewHolder kept
 * in its tag. A cell is highlighted only when its map's "id" equals the stored selected id, so
 * highlighting follows the id, not the position. After setSelector the caller's
 * notifyDataSetChanged makes getView re-colour every visible cell.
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
 * Label chips of the publish screen ("name" of each map); the one whose "id" equals the selected
 * id is highlighted, as ChooseCategoryAdapter does.
 */
public class ChooseLabelAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * This value is compared with equals against each map's "id", so it must be non-null and of
     * the same type as that value; a String never equals an Integer id.
     */
    private String selectedId;

    public ChooseLabelAdapter(Context context, List<Map<String, Object>> list, String selectedId) {
        this.context = context;
        this.list = list;
        this.selectedId = selectedId;
    }

    /**
     * Stores the id only; the caller calls notifyDataSetChanged.
     */
    public void setSelector(String selectedId) {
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a fresh view is inflated and tagged with its holder; a recycled view reuses the
        // holder from its tag and skips findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_label, null);
            viewHolder = new ViewHolder();
            viewHolder.tv01 = (TextView) convertView.findViewById(R.id.tv01);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv01.setText(list.get(position).get("name") + "");
        // Both branches set the text and background colours, because a recycled view still carries
        // the colours of the label it showed last.
        if (selectedId.equals(list.get(position).get("id"))) {
            viewHolder.tv01.setTextColor(Color.WHITE);
            viewHolder.tv01.setBackgroundColor(0xFF517EFD);
        } else {
            viewHolder.tv01.setTextColor(0xFF444444);
            viewHolder.tv01.setBackgroundColor(0xFFEEEEEE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv01;
    }
}
