/*
 * Feeds a RecyclerView with one profile row followed by one row per post in the supplied list, all
 * inflated from a single layout that holds both a profile section and a post section.
 * onBindViewHolder shows one section and hides the other. Adapter position 0 gets the profile
 * strings passed to the constructor, and every later position p reads post list.get(p - 1), so
 * getItemCount adds one for the profile row. For a post, the number of entries in its "list_img"
 * picks which of four image groups is visible, and tapping the post hands those images and the
 * post text to LookPhoto.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Project_PublicActivity.LookPhoto;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessPersonInformation_RecycleViewAdapter extends RecyclerView.Adapter<BusinessPersonInformation_RecycleViewAdapter.ViewHolder>{
    private Context context;
    private List<Map<String,Object>> list = new ArrayList<>();
    /**
     * The four strings below fill only the profile row and stay fixed for the adapter's lifetime,
     * since nothing here changes them after construction.
     */
    private String img_back = "";
    private String img_header = "";
    private String tv_name = "";
    private String tv_content = "";
    public BusinessPersonInformation_RecycleViewAdapter(Context context, List<Map<String,Object>> list,String img_back,String img_header,
                                                         String tv_name,String tv_content){
        this.context = context;
        // The caller's list object is kept, not copied, so posts it adds or removes appear here
        // once the caller notifies this adapter; the empty ArrayList in the field declaration is
        // always replaced.
        this.list = list;
        this.img_back = img_back;//背景图
        this.img_header = img_header;//头像
        this.tv_name = tv_name;//姓名
        this.tv_content = tv_content;//个人简介
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // One layout serves both row kinds; attachToRoot is false because RecyclerView attaches
        // the view itself, while parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_myinformation_activity_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        // Position 0 is the profile row whatever the list holds, so even an empty list yields one
        // row.
        if (position == 0) {//个人信息
            holder.rl_ll_person.setVisibility(View.VISIBLE);
            // Both sections are toggled on every bind because a recycled holder may last have
            // shown the other kind of row.
            holder.rl_ll.setVisibility(View.GONE);

            // Glide shows applogo01_black while loading and when loading fails.
            // skipMemoryCache(false) keeps the memory cache in use, and DiskCacheStrategy.ALL
            // stores both source and resized images on disk; every image in this adapter uses the
            // same options.
            Glide.with(context).load(img_back).placeholder(R.mipmap.applogo01_black)
                    .error(R.mipmap.applogo01_black).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_back);
            Glide.with(context).load(img_header).placeholder(R.mipmap.applogo01_black)
                    .error(R.mipmap.applogo01_black).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img_header);
            holder.tv_name.setText(tv_name);
            holder.tv_content.setText(tv_content);
        }else{
            holder.rl_ll.setVisibility(View.VISIBLE);
            // The post lookup is shifted by one for the profile row: with three posts getItemCount
            // is 4, and adapter position 2 reads list.get(1). Each post map must hold a "list_img"
            // List of maps, each carrying a "map_img" image source; a missing "list_img" gives
            // null and the size check below throws.
            holder.rl_ll_person.setVisibility(View.GONE);
            //朋友圈列表
            final List<Map<String,Object>> list_img = (List<Map<String, Object>>) list.get(position - 1).get("list_img");
            //状况0-0张图,1-1张,2-2张,3-3张,4-4+张
            if (list_img.size() == 0) {
                // With no images every group is hidden, leaving only the post's text.
                holder.rl_img01.setVisibility(View.GONE);
                holder.rl_img02.setVisibility(View.GONE);
                holder.rl_img03.setVisibility(View.GONE);
                holder.rl_img04.setVisibility(View.GONE);
            } else if (list_img.size() == 1) {
                // Each image count has its own group of ImageViews. The groups not chosen are set
                // GONE, so a recycled row never shows a group left over from an earlier post.
                holder.rl_img01.setVisibility(View.VISIBLE);
                holder.rl_img02.setVisibility(View.GONE);
                holder.rl_img03.setVisibility(View.GONE);
                holder.rl_img04.setVisibility(View.GONE);

                Glide.with(context).load(list_img.get(0).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image01);
            } else if (list_img.size() == 2) {
                holder.rl_img01.setVisibility(View.GONE);
                holder.rl_img02.setVisibility(View.VISIBLE);
                holder.rl_img03.setVisibility(View.GONE);
                holder.rl_img04.setVisibility(View.GONE);

                // Two images go into image02 and image03 of group rl_img02, in list order.
                Glide.with(context).load(list_img.get(0).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image02);
                Glide.with(context).load(list_img.get(1).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image03);
            } else if (list_img.size() == 3) {
                holder.rl_img01.setVisibility(View.GONE);
                holder.rl_img02.setVisibility(View.GONE);
                holder.rl_img03.setVisibility(View.VISIBLE);
                holder.rl_img04.setVisibility(View.GONE);


                // Three images fill image04 to image06 of group rl_img03, in list order.
                Glide.with(context).load(list_img.get(0).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image04);
                Glide.with(context).load(list_img.get(1).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image05);
                Glide.with(context).load(list_img.get(2).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image06);
            } else if (list_img.size() >= 4) {
                // Four or more images share one group: only entries 0 to 3 are loaded, into
                // image07 to image10, while tv04 below still reports the full count. A post with 6
                // images shows 4 of them and the text 共6张.
                holder.rl_img01.setVisibility(View.GONE);
                holder.rl_img02.setVisibility(View.GONE);
                holder.rl_img03.setVisibility(View.GONE);
                holder.rl_img04.setVisibility(View.VISIBLE);


                Glide.with(context).load(list_img.get(0).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image07);
                Glide.with(context).load(list_img.get(1).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image08);
                Glide.with(context).load(list_img.get(2).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image09);
                Glide.with(context).load(list_img.get(3).get("map_img")).placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image10);
            }

            // These casts require create_time and content to be stored as Strings; a value of
            // another type throws ClassCastException.
            holder.tv01.setText((String) list.get(position - 1).get("create_time"));
            // tv02 is cleared and rl_delete hidden on every post row, so this adapter never shows
            // either of them.
            holder.tv02.setText("");
            holder.tv03.setText((String) list.get(position - 1).get("content"));
            holder.tv04.setText("共" + list_img.size() + "张");
            holder.rl_delete.setVisibility(View.GONE);

            // The listener keeps this post's list index so it can read the content at click time,
            // while the image list itself is captured directly.
            final int finalPosition = position - 1;

            holder.rl_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    /**
                     * 点击查看大图(传过去一个list)
                     */
                    if (list_img.size() > 0) {
                        // Tapping a post with no images does nothing. Otherwise the images are
                        // wrapped in List_implements and sent as extra "image", with in_type 0 and
                        // the post content as a string.
                        List_implements li = new List_implements();
                        li.setListMap(list_img);
                        Intent intent = new Intent(context,LookPhoto.class);
                        intent.putExtra("image", li);

                        intent.putExtra("in_type", 0);
                        // Appending "" makes the content a String, giving the text "null" when the
                        // post has no content.
                        intent.putExtra("content",list.get(finalPosition).get("content")+"");

                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount(){
        // The extra row is the profile row at position 0.
        return list.size() + 1;
    }

    /**
     * Holds the views of both sections, found once per holder; onBindViewHolder only chooses which
     * section is visible and fills it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        //个人信息
        private RelativeLayout rl_ll_person;
        private ImageView img_back;//背景
        private ImageView img_header;//头像
        private TextView tv_name;//姓名
        private TextView tv_content;//介绍
        //朋友圈列表
        private LinearLayout rl_ll;
        private RelativeLayout rl_img01;
        private RelativeLayout rl_img02;
        private RelativeLayout rl_img03;
        private RelativeLayout rl_img04;
        private ImageView rl_img01_image01;
        private ImageView rl_img01_image02;
        private ImageView rl_img01_image03;
        private ImageView rl_img01_image04;
        private ImageView rl_img01_image05;
        private ImageView rl_img01_image06;
        private ImageView rl_img01_image07;
        private ImageView rl_img01_image08;
        private ImageView rl_img01_image09;
        private ImageView rl_img01_image10;
        public TextView tv01;
        public TextView tv02;
        public TextView tv03;
        public TextView tv04;
        private RelativeLayout rl_delete;

        public ViewHolder(View itemView) {
            super(itemView);

            //个人信息
            rl_ll_person = itemView.findViewById(R.id.rl_ll_person);
            img_back = itemView.findViewById(R.id.img_back);
            img_header = itemView.findViewById(R.id.img_header);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);

            //列表
            rl_ll = itemView.findViewById(R.id.rl_ll);
            rl_img01 = itemView.findViewById(R.id.rl_img01);
            rl_img02 = itemView.findViewById(R.id.rl_img02);
            rl_img03 = itemView.findViewById(R.id.rl_img03);
            rl_img04 = itemView.findViewById(R.id.rl_img04);
            rl_img01_image01 = itemView.findViewById(R.id.rl_img01_image01);
            rl_img01_image02 = itemView.findViewById(R.id.rl_img01_image02);
            rl_img01_image03 = itemView.findViewById(R.id.rl_img01_image03);
            rl_img01_image04 = itemView.findViewById(R.id.rl_img01_image04);
            rl_img01_image05 = itemView.findViewById(R.id.rl_img01_image05);
            rl_img01_image06 = itemView.findViewById(R.id.rl_img01_image06);
            rl_img01_image07 = itemView.findViewById(R.id.rl_img01_image07);
            rl_img01_image08 = itemView.findViewById(R.id.rl_img01_image08);
            rl_img01_image09 = itemView.findViewById(R.id.rl_img01_image09);
            rl_img01_image10 = itemView.findViewById(R.id.rl_img01_image10);
            tv01 = itemView.findViewById(R.id.tv01);
            tv02 = itemView.findViewById(R.id.tv02);
            tv03 = itemView.findViewById(R.id.tv03);
            tv04 = itemView.findViewById(R.id.tv04);
            rl_delete = itemView.findViewById(R.id.rl_delete);
        }
    }
}
