/*
 * Feeds a RecyclerView whose first row is a profile header and whose later rows each show one post
 * from a list of maps. Adapter positions are offset by one from the list: getItemCount returns
 * list.size() + 1, and position p reads list entry p - 1. Every row inflates the same layout, so
 * each bind shows one part and hides the other. For a post it also picks one of four picture
 * layouts by image count. It then rewires the click handlers that open the red packet screen, ask
 * the owning MyInformationActivity to delete the post, or open the picture viewer.
 */
package hyf.wonengkeji.com.Adapter;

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

import hyf.wonengkeji.com.Project04_MineInformation.Module01_MyInformation.MyInformationActivity;
import hyf.wonengkeji.com.Project_PublicActivity.LookPhoto;
import hyf.wonengkeji.com.RedPacket.RedDetailsActivity;
import hyf.wonengkeji.com.util.HyfToast;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyInformationActivity_RecycleViewAdapter extends RecyclerView.Adapter<MyInformationActivity_RecycleViewAdapter.ViewHolder> {
    /**
     * Each entry must provide "list_img" (a list of maps keyed "map_img"), "create_time",
     * "content", "reward" and "id". The constructor replaces this with the caller's own list
     * object, so later changes to that list show here after a notify.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    /**
     * Header values: background and avatar image sources for Glide, and the two texts shown on row
     * 0; they are fixed at construction.
     */
    private String img_back;
    private String img_header;
    private String tv_name;
    private String tv_content;

    /**
     * Typed as MyInformationActivity rather than Context because the delete button calls its
     * startHttpServerDelete.
     */
    private MyInformationActivity context;

    public MyInformationActivity_RecycleViewAdapter(MyInformationActivity context, List<Map<String, Object>> list, String img_back, String img_header, String tv_name, String tv_content) {
        this.context = context;
        this.list = list;
        this.img_back = img_back;
        this.img_header = img_header;
        this.tv_name = tv_name;
        this.tv_content = tv_content;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myinformation_activity_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Row 0 is the header and reads only the constructor strings, never the list.
        if (position == 0) {
            // Both parts are set on every bind because a recycled view may last have shown a post.
            holder.rl_ll_person.setVisibility(View.VISIBLE);
            holder.rl_ll.setVisibility(View.GONE);

            // The background is decoded as a bitmap and center-cropped. Both header loads show
            // applogo01_black while loading and on error, and use Glide's memory cache and full
            // disk cache.
            Glide.with(context).load(img_back).asBitmap().centerCrop()
                    .placeholder(R.mipmap.applogo01_black)
                    .error(R.mipmap.applogo01_black)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img_back);

            Glide.with(context).load(img_header)
                    .placeholder(R.mipmap.applogo01_black)
                    .error(R.mipmap.applogo01_black)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img_header);

            holder.tv_name.setText(tv_name);
            holder.tv_content.setText(tv_content);
        } else {
            // Mirror of the header case: the post part is shown and the profile part is hidden.
            holder.rl_ll.setVisibility(View.VISIBLE);
            holder.rl_ll_person.setVisibility(View.GONE);
            //图片事件
            final List<Map<String, Object>> list_img = (List<Map<String, Object>>) list.get(position - 1).get("list_img");
            // Each branch sets all four picture layouts, so a recycled row never keeps the layout
            // from a different image count visible.
            if (list_img.size() == 0) {
                holder.rl_img01.setVisibility(View.GONE);
                holder.rl_img02.setVisibility(View.GONE);
                holder.rl_img03.setVisibility(View.GONE);
                holder.rl_img04.setVisibility(View.GONE);
            } else if (list_img.size() == 1) {//一张图片
                holder.rl_img01.setVisibility(View.VISIBLE);
                holder.rl_img02.setVisibility(View.GONE);
                holder.rl_img03.setVisibility(View.GONE);
                holder.rl_img04.setVisibility(View.GONE);

                Glide.with(context).load(list_img.get(0).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image01);
            } else if (list_img.size() == 2) {//两张图片
                holder.rl_img01.setVisibility(View.GONE);
                holder.rl_img02.setVisibility(View.VISIBLE);
                holder.rl_img03.setVisibility(View.GONE);
                holder.rl_img04.setVisibility(View.GONE);

                Glide.with(context).load(list_img.get(0).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image02);
                Glide.with(context).load(list_img.get(1).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image03);
            } else if (list_img.size() == 3) {//三张图片
                holder.rl_img01.setVisibility(View.GONE);
                holder.rl_img02.setVisibility(View.GONE);
                holder.rl_img03.setVisibility(View.VISIBLE);
                holder.rl_img04.setVisibility(View.GONE);

                Glide.with(context).load(list_img.get(0).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image04);
                Glide.with(context).load(list_img.get(1).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image05);
                Glide.with(context).load(list_img.get(2).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image06);
            } else if (list_img.size() >= 4) {//四张图片
                // Four or more images share the four-cell layout and only the first four load. For
                // example, six images fill cells 07 to 10 with images 0 to 3.
                holder.rl_img01.setVisibility(View.GONE);
                holder.rl_img02.setVisibility(View.GONE);
                holder.rl_img03.setVisibility(View.GONE);
                holder.rl_img04.setVisibility(View.VISIBLE);

                Glide.with(context).load(list_img.get(0).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image07);
                Glide.with(context).load(list_img.get(1).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image08);
                Glide.with(context).load(list_img.get(2).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image09);
                Glide.with(context).load(list_img.get(3).get("map_img")).asBitmap().centerCrop()
                        .placeholder(R.mipmap.applogo01_black)
                        .error(R.mipmap.applogo01_black)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.rl_img01_image10);
            }
            // create_time and content are cast to String, so each must be a String or null; any
            // other type throws ClassCastException.
            holder.tv01.setText((String) list.get(position - 1).get("create_time"));// 时间
            // The address line is cleared on every bind.
            holder.tv02.setText("");// 地址
            holder.tv03.setText((String) list.get(position - 1).get("content"));// 内容
            // The count is the full list size, not the number of cells shown: six images read
            // "共6张" under four thumbnails.
            holder.tv04.setText("共" + list_img.size() + "张");// 张数

            // The list index is captured once, so the click handlers below use the data index and
            // not the adapter position.
            final int finalPosition = position - 1;

            //判断红包是否显示
            Log.i("haha", "" + list.get(position - 1).get("reward"));
            // Only the exact string "0" hides the red packet; any other value, an Integer 0
            // included, shows it. A missing "reward" makes equals throw.
            if (list.get(position - 1).get("reward").equals("0")) {
                holder.rl_red.setVisibility(View.GONE);
            } else {
                holder.rl_red.setVisibility(View.VISIBLE);
            }
            //跳转红包
            holder.rl_red.setOnClickListener(new View.OnClickListener() {
                // Opens RedDetailsActivity with the post id as the string extra "id". The listener
                // is replaced on every bind, so a recycled row acts on the post it now shows.
                @Override
                public void onClick(View v) {
                    //打开红包
                    context.startActivity(new Intent(context, RedDetailsActivity.class)
                            .putExtra("id", list.get(finalPosition).get("id") + ""));

                }
            });
            //删除帖子
            holder.rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a toast, then passes the post id and its list index to the activity's
                    // startHttpServerDelete.
                    HyfToast.showToast(context, "点击删除");
                    Log.i("haha", list.get(finalPosition).get("id") + "/" + finalPosition);
                    context.startHttpServerDelete(list.get(finalPosition).get("id") + "", finalPosition);
                }
            });

            //查看帖子图片
            holder.rl_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without images ignore taps.
                    if (list_img.size() > 0) {
                        // The image maps are wrapped in List_implements so the whole list can
                        // travel as one Intent extra, together with in_type 0 and the post text.
                        List_implements li = new List_implements();
                        li.setListMap(list_img);
                        Intent intent = new Intent(context, LookPhoto.class);
                        intent.putExtra("image", li);
                        intent.putExtra("in_type", 0);
                        intent.putExtra("content", list.get(finalPosition).get("content") + "");
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows the profile.
        return list.size() + 1;
    }


    /**
     * Holds both the header views and the post views of the single item layout, looked up once per
     * inflated view and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        // 头像显示
        private RelativeLayout rl_ll_person;//显示图片
        private ImageView img_back;//背景
        private ImageView img_header;//头像
        private TextView tv_name;
        private TextView tv_content;

        //帖子布局控件
        private LinearLayout rl_ll;//布局
        //图片布局
        private RelativeLayout rl_img01;//一张图片的布局
        private RelativeLayout rl_img02;//两张图片的布局
        private RelativeLayout rl_img03;//三张图片的布局
        private RelativeLayout rl_img04;//四张图片的布局
        //一张图片
        private ImageView rl_img01_image01;
        //两张图片
        private ImageView rl_img01_image02;
        private ImageView rl_img01_image03;
        //三张图片
        private ImageView rl_img01_image04;
        private ImageView rl_img01_image05;
        private ImageView rl_img01_image06;
        //四张图片
        private ImageView rl_img01_image07;
        private ImageView rl_img01_image08;
        private ImageView rl_img01_image09;
        private ImageView rl_img01_image10;

        public TextView tv01;// 时间
        public TextView tv02;// 地址
        public TextView tv03;// 内容
        public TextView tv04;// 张数

        /**
         * Red packet entry, hidden when the post's reward is "0".
         */
        private RelativeLayout rl_red;
        private RelativeLayout rl_delete;


        /**
         * All ids are looked up in the one item layout, so that layout must hold both the header
         * part and the post part.
         */
        public ViewHolder(View view) {
            super(view);

            //头部复用的界面
            rl_ll_person = (RelativeLayout) view.findViewById(R.id.rl_ll_person);
            img_back = (ImageView) view.findViewById(R.id.img_back);
            img_header = (ImageView) view.findViewById(R.id.img_header);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);

            rl_ll = (LinearLayout) view.findViewById(R.id.rl_ll);
            //图片
            rl_img01 = (RelativeLayout) view.findViewById(R.id.rl_img01);//一张图片的布局
            rl_img02 = (RelativeLayout) view.findViewById(R.id.rl_img02);//二张图片的布局
            rl_img03 = (RelativeLayout) view.findViewById(R.id.rl_img03);//三张图片的布局
            rl_img04 = (RelativeLayout) view.findViewById(R.id.rl_img04);//四张图片的布局
            //一张图片
            rl_img01_image01 = (ImageView) view.findViewById(R.id.rl_img01_image01);
            //两张图片
            rl_img01_image02 = (ImageView) view.findViewById(R.id.rl_img01_image02);
            rl_img01_image03 = (ImageView) view.findViewById(R.id.rl_img01_image03);
            //三张图片
            rl_img01_image04 = (ImageView) view.findViewById(R.id.rl_img01_image04);
            rl_img01_image05 = (ImageView) view.findViewById(R.id.rl_img01_image05);
            rl_img01_image06 = (ImageView) view.findViewById(R.id.rl_img01_image06);
            //四张图片
            rl_img01_image07 = (ImageView) view.findViewById(R.id.rl_img01_image07);
            rl_img01_image08 = (ImageView) view.findViewById(R.id.rl_img01_image08);
            rl_img01_image09 = (ImageView) view.findViewById(R.id.rl_img01_image09);
            rl_img01_image10 = (ImageView) view.findViewById(R.id.rl_img01_image10);

            tv01 = (TextView) view.findViewById(R.id.tv01);
            tv02 = (TextView) view.findViewById(R.id.tv02);
            tv03 = (TextView) view.findViewById(R.id.tv03);
            tv04 = (TextView) view.findViewById(R.id.tv04);

            rl_red = (RelativeLayout) view.findViewById(R.id.rl_red);//红包
            rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);//删除
        }
    }
}
