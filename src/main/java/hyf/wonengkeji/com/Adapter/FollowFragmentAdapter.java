/*
 * Feeds a RecyclerView with a fixed header row followed by one row per followed user from the
 * supplied list. Adapter position 0 shows only the header section and opens
 * BusinessInformationActivity with fixed extras. Each later position p shows user list.get(p - 1)
 * with a circular avatar, nickname and profile text. Tapping a user row opens that user's page by
 * "u_id", and a long press sends an unfollow request through setHttpVolley, whose success callback
 * removes the entry and refreshes the whole list.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Project01_ReleaseInformation.Query.BusinessInformationActivity;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.GlideCircleTransform;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowFragmentAdapter extends RecyclerView.Adapter<FollowFragmentAdapter.ViewHolder>{
    private Context context;
    private List<Map<String,Object>> list = new ArrayList<>();
    /**
     * The caller's list object is kept, not copied, so removals made after an unfollow also change
     * the caller's list.
     */
    public FollowFragmentAdapter(Context context,List<Map<String,Object>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_followfragment,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowFragmentAdapter.ViewHolder holder,final int position){

        // The header row exists even for an empty list, since getItemCount adds one.
        if (position == 0) {
            // Both sections are set on each bind because the holder may have been recycled from
            // the other kind of row.
            holder.rl_itemview.setVisibility(View.GONE);
            holder.ll_headerview.setVisibility(View.VISIBLE);

            // The header opens BusinessInformationActivity with an empty id and the fixed user_id
            // "2"; type and type_photo are "open", as for user rows.
            holder.ll_headerview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BusinessInformationActivity.class);
                    intent.putExtra("id","");
                    intent.putExtra("user_id","2");
                    intent.putExtra("type","open");
                    intent.putExtra("type_photo","open");
                    context.startActivity(intent);
                }
            });
        }else {
            holder.rl_itemview.setVisibility(View.VISIBLE);
            holder.ll_headerview.setVisibility(View.GONE);
            // Appending "" makes each value a String, so a missing key shows the text "null"
            // rather than throwing; GlideCircleTransform crops the avatar to a circle.
            Glide.with(context).load(list.get(position - 1).get("u_head_pic") + "")
                    .transform(new GlideCircleTransform(context))
                    .placeholder(R.mipmap.applogo01_black).error(R.mipmap.applogo01_black)
                    .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img01);
            holder.tv02.setText(list.get(position - 1).get("u_nickname") + "");
            holder.tv03.setText(list.get(position - 1).get("u_profile") + "");
            // tv04 is always cleared, and img05 is never set by this adapter.
            holder.tv04.setText("");

            // The list index is captured here and used later by the click and the long click; the
            // unfollow callback gets the entry itself.
            final int finalPosition = position - 1;

            holder.rl_itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BusinessInformationActivity.class);
                    intent.putExtra("id","");
                    // user_id comes from the tapped entry's u_id, read at click time through the
                    // captured index.
                    intent.putExtra("user_id",list.get(finalPosition).get("u_id") + "");
                    intent.putExtra("type","open");
                    intent.putExtra("type_photo","open");
                    context.startActivity(intent);
                }
            });

            holder.rl_itemview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setHttpVolley(list.get(finalPosition).get("u_id") + "",list.get(finalPosition));
                    // Returning true consumes the long press, so the ordinary click does not also
                    // open the user's page.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount(){
        return list.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout ll_headerview;
        public RelativeLayout rl_itemview;
        public ImageView img01;
        public TextView tv02;
        public TextView tv03;
        public TextView tv04;
        public ImageView img05;
        public ViewHolder(View itemView) {
            super(itemView);
            ll_headerview = (LinearLayout) itemView.findViewById(R.id.ll_headerview);
            rl_itemview = (RelativeLayout) itemView.findViewById(R.id.rl_itemview);
            img01 = (ImageView) itemView.findViewById(R.id.img01);
            tv02 = (TextView) itemView.findViewById(R.id.tv02);
            tv03 = (TextView) itemView.findViewById(R.id.tv03);
            tv04 = (TextView) itemView.findViewById(R.id.tv04);
            img05 = (ImageView) itemView.findViewById(R.id.img05);
        }
    }

    /*
     * 取消关注
     * */
    private void setHttpVolley(String id, final Map<String,Object> item){
        String url = "https://www.appserver.example/api/v2/unfollow";
        // The request body carries the user's id under "id", and the header carries the token that
        // SystemData returns for "hyf006".
        HashMap<String, String> map_body = new HashMap<>();
        map_body.put("id",id);
        HashMap<String, String> map_head = new HashMap<>();
        SystemData systemData = new SystemData(context);
        map_head.put("token",systemData.getToken("hyf006"));
        HttpVolleyImpl volleyImpl = new HttpVolleyImpl(context,url,map_body,null,map_head,
                "gridview","post");
        // The result arrives through this callback, and only the success branch changes the list.
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha",successMessage);
                HyfToast.showToast(context,"取消关注");
                // The entry is removed wherever it is now, since earlier replies may have shifted
                // it. notifyDataSetChanged then rebinds every row, so later rows pick up their
                // shifted indices.
                list.remove(item);
                notifyDataSetChanged();
            }

            @Override
            public void httpFaile(String errorMessage) {
                // A failed request is only logged, so the row stays and the user can long-press
                // again.
                Log.i("haha",errorMessage);
            }
        });
    }
}
