/*
 * Binds hot-tag maps to one-TextView RecyclerView cells and sends a tap back to the owning
 * SearchInformationActivity. Each bind sets the text and a new click listener, so what a tap does
 * is decided by that activity's setEditTextString.
 */
package hyf.wonengkeji.com.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hyf.wonengkeji.com.Project01_ReleaseInformation.Search.SearchInformationActivity;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hot-tag chips of the search screen; a tap puts the tag's "name" into the search box, which
 * starts the search.
 */
public class SearchInformationRecycleViewAdapter extends RecyclerView.Adapter<SearchInformationRecycleViewAdapter.ViewHolder> {
    private SearchInformationActivity context;
    private List<Map<String, Object>> list = new ArrayList<>();

    public SearchInformationRecycleViewAdapter(SearchInformationActivity context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv01.setText(list.get(position).get("name") + "");
        // The listener reads the list at tap time with the position captured at bind, so after the
        // list changes the caller must notify the adapter for taps to match the shown text.
        holder.tv01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.setEditTextString(list.get(position).get("name") + "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv01;

        public ViewHolder(View itemView) {
            super(itemView);
            tv01 = (TextView) itemView.findViewById(R.id.tv01);
        }
    }
}
