/*
 * Supplies the tabs of a horizontal strip, each with a title view tv01 and a bar view tv02, and
 * recycles views through a ViewHolder kept in the tag. Highlighting is by position, not by id.
 * setSeclection stores the index, and the caller's next notifyDataSetChanged re-colours the title
 * and bar of every bound tab.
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
 * Category tabs of the feed's horizontal strip ("name" of each map); the tab at the selected
 * position is highlighted, as ChooseCategoryAdapter does.
 */
public class InformationFragment_HzListViewAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * This is an index into list; a value outside 0 to size-1, such as -1, leaves every tab
     * unhighlighted.
     */
    private int selection;

    public InformationFragment_HzListViewAdapter(Context context, List<Map<String, Object>> list, int selection) {
        this.context = context;
        this.list = list;
        this.selection = selection;
    }

    /**
     * Stores the position only; the caller calls notifyDataSetChanged.
     */
    public void setSeclection(int selection) {
        this.selection = selection;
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_informationfragment_hzlistview, null);
            viewHolder = new ViewHolder();
            viewHolder.tv01 = (TextView) convertView.findViewById(R.id.tv01);
            viewHolder.tv02 = (TextView) convertView.findViewById(R.id.tv02);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv01.setText(list.get(position).get("name") + "");
        // Both colours are set in both branches, so a recycled tab loses a highlight it had at its
        // old position; tv02 changes only its background.
        if (position == selection) {
            viewHolder.tv01.setTextColor(0xFF517EFD);
            viewHolder.tv02.setBackgroundColor(0xFF517EFD);
        } else {
            viewHolder.tv01.setTextColor(0xFF444444);
            viewHolder.tv02.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv01;
        TextView tv02;
    }
}
