/*
 * Drives a photo grid in which every index below the list size shows a picked image and the one
 * extra index shows the add prompt. getView picks the cell kind by comparing the position with the
 * list size, and it resets each view's visibility on every bind. The delete mark is shown and
 * wired only when the context is a ReleaseInformationActivity, which receives the tapped position.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Project01_ReleaseInformation.Release.ReleaseInformationActivity;
import hyf.wonengkeji.com.youmai0227.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The picked photos (file path under "image") followed by one "add" cell, so the count is the
 * list size plus one. On the publish screen each photo has a delete mark that calls
 * ReleaseInformationActivity.setRemoveURL.
 */
public class ChoosePhotoAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> list = new ArrayList<>();

    public ChoosePhotoAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list only; the caller calls notifyDataSetChanged.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no map behind it, so its position returns null instead of an
        // out-of-range get; with three photos, position 3 gives null.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_photo_adapter, null);
            vh = new ViewHolder();
            vh.imageview = (ImageView) convertView.findViewById(R.id.imageview);
            vh.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
            vh.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // With an empty list the only cell, position 0, is the add cell.
        if (position == list.size()) {
            // 添加照片
            Glide.clear(vh.imageview);
            // Together with the Glide.clear above, this stops a photo load still pending for a
            // recycled view from landing on the add cell later.
            vh.imageview.setImageDrawable(null);
            vh.imageview.setVisibility(View.GONE);
            vh.tv_add.setVisibility(View.VISIBLE);
            vh.tv_delete.setVisibility(View.GONE);
        } else {
            vh.imageview.setVisibility(View.VISIBLE);
            vh.tv_add.setVisibility(View.GONE);
            // The "image" value is wrapped in a File so Glide reads it from local storage; a
            // missing key becomes the path "null" and shows the error image.
            Glide.with(context).load(new File("" + list.get(position).get("image")))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .placeholder(R.mipmap.applogo01_black).error(R.mipmap.applogo01_black)
                    .into(vh.imageview);
            // Both branches set the delete mark's visibility, since a recycled cell may have shown
            // it before.
            if (context instanceof ReleaseInformationActivity) {
                vh.tv_delete.setVisibility(View.VISIBLE);
                // A new listener is set on each bind and captures that bind's position, so a
                // recycled view reports the photo it currently shows.
                vh.tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ReleaseInformationActivity) context).setRemoveURL(position);
                    }
                });
            } else {
                vh.tv_delete.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imageview;
        TextView tv_add;
        TextView tv_delete;
    }
}
