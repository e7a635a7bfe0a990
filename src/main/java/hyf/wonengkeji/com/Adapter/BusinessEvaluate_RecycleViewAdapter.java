/*
 * Binds comment maps to RecyclerView rows. onCreateViewHolder inflates the row layout, the
 * ViewHolder looks up its five views once, and onBindViewHolder fills them from the map at the
 * given position. The list is held by reference, so the caller edits it and notifies the adapter,
 * and getItemCount follows its size.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.util.GlideCircleTransform;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row per comment on a seller: the commenter's avatar, nickname, company and city, then the
 * text and its time.
 */
public class BusinessEvaluate_RecycleViewAdapter extends RecyclerView.Adapter<BusinessEvaluate_RecycleViewAdapter.ViewHolder> {
    private Context context;
    private List<Map<String, Object>> list = new ArrayList<>();

    public BusinessEvaluate_RecycleViewAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_evaluate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> map = list.get(position);
        // Concatenating with "" turns a missing key into the text "null" rather than handing Glide
        // a null model. That address fails to load, so the error drawable is shown, the same app
        // logo as the placeholder.
        Glide.with(context).load(map.get("u_head_pic") + "")
                .transform(new GlideCircleTransform(context))
                .placeholder(R.mipmap.applogo01_black).error(R.mipmap.applogo01_black)
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img01);
        // Every text is built by string concatenation, so a missing key shows as the word "null"
        // instead of throwing.
        holder.tv02.setText(map.get("u_nickname") + "");
        // Company and city share one view, separated by two spaces; with no city the row reads,
        // for example, "Acme  null".
        holder.tv03.setText(map.get("u_company_name") + "  " + map.get("u_city"));
        holder.tv04.setText(map.get("content") + "");
        holder.tv05.setText(map.get("create_time") + "");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img01;
        public TextView tv02;
        public TextView tv03;
        public TextView tv04;
        public TextView tv05;

        public ViewHolder(View itemView) {
            super(itemView);
            img01 = (ImageView) itemView.findViewById(R.id.img01);
            tv02 = (TextView) itemView.findViewById(R.id.tv02);
            tv03 = (TextView) itemView.findViewById(R.id.tv03);
            tv04 = (TextView) itemView.findViewById(R.id.tv04);
            tv05 = (TextView) itemView.findViewById(R.id.tv05);
        }
    }
}
