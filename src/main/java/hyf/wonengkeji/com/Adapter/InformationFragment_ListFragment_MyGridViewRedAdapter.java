/*
 * Shows a grid of round avatar images taken from the "red_head_pic" entry of each map, limited to
 * 24 cells unless showAll is set. Each avatar is centre-cropped, made circular by
 * GlideCircleTransform, and falls back to the app logo while loading or on error. Tapping an
 * avatar opens BusinessInformationActivity for that entry's "red_user_id" with an empty id and
 * both type flags set to "open".
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Project01_ReleaseInformation.Query.BusinessInformationActivity;
import hyf.wonengkeji.com.util.GlideCircleTransform;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 *   ListView的GridView适配器
 *
 */

public class InformationFragment_ListFragment_MyGridViewRedAdapter extends BaseAdapter{
    private Context context;
    /**
     * Kept as the caller's list, not copied, so later changes by the caller show after a refresh.
     */
    private List<Map<String,Object>> list=new ArrayList<>();
    /**
     * While false, the grid shows at most 24 avatars; setShowAll(true) lifts the cap.
     */
    private  boolean showAll=false;

    public InformationFragment_ListFragment_MyGridViewRedAdapter(Context context, List<Map<String,Object>> list){
        this.context=context;//内容上下文
        this.list=list;//头像数据
    }

    /**
     * Only stores the flag; getCount reads it on the next layout, so the grid changes once
     * notifyDataSetChanged is called.
     */
    public void setShowAll(boolean showAll){
        this.showAll=showAll;
    }

    public boolean isShowAll(){
        return showAll;
    }

    @Override
    public int getCount() {
        int i;
        // With showAll the count is the full list size; otherwise 30 avatars give 24 and 10 give
        // 10.
        if(showAll){
            i=list.size();
        }else{
            if(list.size()<=24){
                i=list.size();
            }else{
                i=24;
            }
        }


        return i;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new view is inflated for every cell and convertView is not reused.
        final View view= View.inflate(context, R.layout.item_informationfragment_listfragment_mygridviewredadapter, null);
        ViewHolder vh=new ViewHolder();
        vh.imageview=(ImageView)view.findViewById(R.id.imageview);
        view.setTag(vh);

        // The value is passed to Glide as stored, with no "" prefix, unlike the url handling in
        // the image adapters.
        Glide.with(context).load(list.get(position).get("red_head_pic")).asBitmap()
                .centerCrop()
                .transform(new GlideCircleTransform(context))
                .placeholder(R.mipmap.applogo02_black) //占位图片
                .error(R.mipmap.applogo02_black) //异常时候显示的图片
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(vh.imageview);
        vh.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, BusinessInformationActivity.class);
                intent.putExtra("id","");
                // String concatenation turns a missing "red_user_id" into the text "null".
                intent.putExtra("user_id",""+list.get(position).get("red_user_id"));
                intent.putExtra("type","open");
                intent.putExtra("type_photo","open");
                context.startActivity(intent);
            }
        });

        return view;
    }

    class ViewHolder{
        ImageView imageview;
    }




}
