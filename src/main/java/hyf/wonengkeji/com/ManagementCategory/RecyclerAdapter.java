package hyf.wonengkeji.com.ManagementCategory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hyf.wonengkeji.com.youmai0227.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Cells of the category grid, each showing the "str" of its map in the given item layout
 * (a layout with a TextView tv01).
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

    private int src;
    private List<Map<String, Object>> results;

    public RecyclerAdapter(int src, List<Map<String, Object>> results) {
        this.results = results;
        this.src = src;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(src, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tv01.setText(results.get(position).get("str") + "");
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Moves one cell in the shared list, one step at a time, and animates the move.
     */
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(results, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(results, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv01;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv01 = (TextView) itemView.findViewById(R.id.tv01);
        }
    }
}
