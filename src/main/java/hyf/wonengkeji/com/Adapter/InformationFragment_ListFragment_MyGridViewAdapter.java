/*
 * Builds the thumbnail cells of a small image grid inside a list row, showing at most the first
 * three entries of a list of maps keyed by "map_img". When there is exactly one image, its cell is
 * sized from the image's aspect ratio. That ratio is measured once through a Glide bitmap load and
 * written back into the list so later layouts reuse it. Otherwise every cell is a fixed square.
 * Tapping a cell opens LookPhoto with the whole list, the tapped position and the content text,
 * and first sends a GET request for the stored id when one was given.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import hyf.wonengkeji.com.Project_PublicActivity.LookPhoto;
import hyf.wonengkeji.com.VolleyPakage.HttpVolley;
import hyf.wonengkeji.com.VolleyPakage.HttpVolleyImpl;
import hyf.wonengkeji.com.util.List_implements;
import hyf.wonengkeji.com.util.SystemData;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *   ListView的GridView适配器(最多显示3张图片)
 *
 */

public class InformationFragment_ListFragment_MyGridViewAdapter extends BaseAdapter{
    private  Context context;
    /**
     * Holds the caller's list itself, so the entries getView replaces after measuring an image are
     * seen by the caller too.
     */
    private  List<Map<String,Object>> list=new ArrayList<>();
    private String content;
    /**
     * Empty unless the four-argument constructor set it, and empty means the click handler sends
     * no request.
     */
    private String id="";


    public InformationFragment_ListFragment_MyGridViewAdapter(Context context, List<Map<String,Object>> list, String content){
        this.context=context;//内容上下文
        this.list=list;//图片数据
        this.content=content;
    }

    public InformationFragment_ListFragment_MyGridViewAdapter(Context context, List<Map<String,Object>> list, String content, String id){
        this.context=context;//内容上下文
        this.list=list;//图片数据
        this.content=content;
        this.id=id;
    }

    @Override
    public int getCount() {
        int i;
        // Caps the grid at three cells: 5 images give 3, 2 give 2, and an empty list gives 0.
        if(list.size()<3){
            i=list.size();
        }else{
            i=3;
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
        // A fresh view is inflated on every call and convertView is not reused, so each cell keeps
        // its own view for the asynchronous Glide target below to resize.
        final View view=View.inflate(context, R.layout.item_informationfragment_listfragment_mygridviewadapter, null);
        ViewHolder vh=new ViewHolder();
        vh.imageview=(ImageView)view.findViewById(R.id.imageview);
        view.setTag(vh);

        if(list.size()==1){
            // Sizes stored earlier by onResourceReady are used directly, so the redraw after
            // notifyDataSetChanged needs no second measuring load.
            if(list.get(position).containsKey("map_height")){
                int imageHeight=(Integer) list.get(position).get("map_height");
                int imageWidth=(Integer) list.get(position).get("map_width");
                if(imageHeight>=imageWidth){
                    DisplayMetrics ds = context.getResources().getDisplayMetrics();
                    int width=ds.widthPixels;
                    // Portrait or square: the width is 2/5 of the screen and the height scales by
                    // height/width; for example, a 1080 screen and a stored 600x1200 give 431 by
                    // 863.
                    view.setLayoutParams(new AbsListView.LayoutParams(width*2/5-1,width*2*imageHeight/imageWidth/5-1));
                }else{
                    DisplayMetrics ds = context.getResources().getDisplayMetrics();
                    int width=ds.widthPixels;
                    view.setLayoutParams(new AbsListView.LayoutParams(width*3/5-1,width*3*imageHeight/imageWidth/5-1));
                }
            }else{
                // This load only reads the real bitmap dimensions; the visible image is loaded
                // separately below.
                Glide.with(context).load(""+list.get(position).get("map_img")).asBitmap()
                        .placeholder(R.mipmap.applogo02_black) //占位图片
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                int imageHeight=resource.getHeight();
                                int imageWidth=resource.getWidth();
                                if(imageHeight>=imageWidth){
                                    // Integer division, so a ratio of 2 or more clamps the height
                                    // to twice the width; 600x1500 gives 1500/600 = 2 and the
                                    // height becomes 1200, while 600x1100 gives 1 and is kept.
                                    if(imageHeight/imageWidth>=2){
                                        imageHeight=imageWidth*2;
                                    }
                                    DisplayMetrics ds = context.getResources().getDisplayMetrics();
                                    int width=ds.widthPixels;
                                    view.setLayoutParams(new AbsListView.LayoutParams(width*2/5-1,width*2*imageHeight/imageWidth/5-1));
                                }else{
                                    DisplayMetrics ds = context.getResources().getDisplayMetrics();
                                    int width=ds.widthPixels;
                                    // Landscape: the width is 3/5 of the screen; a 1080 screen and
                                    // an image 1200 wide by 800 high give 647 by 431.
                                    view.setLayoutParams(new AbsListView.LayoutParams(width*3/5-1,width*3*imageHeight/imageWidth/5-1));
                                }

                                // 记住图片尺寸,刷新后直接按尺寸布局
                                Map<String,Object> map=new HashMap<>();
                                // The replacement map holds only the url and the possibly clamped
                                // size, so any other keys of the original entry are dropped.
                                map.put("map_img",list.get(position).get("map_img"));
                                map.put("map_height",imageHeight);
                                map.put("map_width",imageWidth);
                                list.set(position,map);
                                // The sizes must be written back before this redraw so that
                                // getView takes the stored-size branch instead of loading again.
                                notifyDataSetChanged();

                            }
                        });
            }
        }else{
            DisplayMetrics ds = context.getResources().getDisplayMetrics();
            int width=ds.widthPixels;
            // Three equal squares fill about 21/23 of the screen width: 1080*21/23 = 986, /3 =
            // 328, minus 1 gives 327.
            view.setLayoutParams(new AbsListView.LayoutParams(width*21/23/3-1,width*21/23/3-1));
        }
        Glide.with(context).load(""+list.get(position).get("map_img")).asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.applogo02_black) //占位图片
                .error(R.mipmap.applogo02_black) //异常时候显示的图片
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(vh.imageview);
        vh.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request is asynchronous and its result is only logged, so the viewer opens
                // without waiting for it.
                if(!id.equals("")){
                    setHttpVolley(id);
                }

                List_implements li=new List_implements();
                // The full list is passed, not just the three visible cells, so the viewer can
                // show every image starting at position.
                li.setListMap(list);
                Intent intent=new Intent(context, LookPhoto.class);
                intent.putExtra("image",li);
                intent.putExtra("in_type",position);
                intent.putExtra("content",content);
                context.startActivity(intent);
            }
        });

        return view;
    }

    class ViewHolder{
        ImageView imageview;
    }


    /**
     *
     * 发送网络请求
     *
     */
    private void setHttpVolley(String id){
        // 1,需要请求的网址
        String url="https://www.service.example/api/v2/service/getOneService?id="+Uri.encode(id);
        // 2,请求头
        HashMap<String,String>map_head=new HashMap<>();
        // The token header is read from SystemData under "hyf006", the id is URL-encoded into the
        // query, and the outcome is only logged under the tag "haha".
        SystemData systemData=new SystemData(context);
        map_head.put("token",systemData.getToken("hyf006"));
        // get方式请求
        HttpVolleyImpl volleyImpl=new HttpVolleyImpl(context,url,null,null,map_head,"gridview","get");
        //开启异步
        volleyImpl.httpVolleyStart(new HttpVolley.httpVolleyStatus() {
            @Override
            public void httpSuccess(String successMessage) {
                Log.i("haha",successMessage);
            }

            @Override
            public void httpFaile(String errorMessage) {
                Log.i("haha",errorMessage);
            }
        });
    }




}
