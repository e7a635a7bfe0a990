/*
 * Lists the people who received a red packet, one row per map showing avatar, nickname, time and
 * amount. A ViewHolder stored as the view tag lets recycled rows skip the view lookups. Tapping an
 * avatar opens BusinessInformationActivity for that row's user.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hyf.wonengkeji.com.Project01_ReleaseInformation.Query.BusinessInformationActivity;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedDetailsAdapter extends BaseAdapter {

    /**
     * Each entry is read by the keys arr_head_pic, arr_nickname, arr_update_time, arr_reward_money
     * and arr_id.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private Context context;

    public RedDetailsAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change when rows are inserted or removed.
        return position;
    }

    //存放控件
    class ViewHolder {
        ImageView img01;
        TextView tv02;
        TextView tv03;
        TextView tv04;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        // A new row inflates item_red_details and stores its holder as the tag; a recycled row
        // reads that holder back instead of calling findViewById again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_red_details, null);
            vh = new ViewHolder();
            vh.img01 = (ImageView) convertView.findViewById(R.id.img01);
            vh.tv02 = (TextView) convertView.findViewById(R.id.tv02);
            vh.tv03 = (TextView) convertView.findViewById(R.id.tv03);
            vh.tv04 = (TextView) convertView.findViewById(R.id.tv04);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // 控制控件
        Glide.with(context).load(list.get(position).get("arr_head_pic"))
                .placeholder(R.mipmap.applogo01_black)
                .error(R.mipmap.applogo01_black)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(vh.img01);

        // Appending "" turns any value into text; a missing key shows as "null".
        vh.tv02.setText(list.get(position).get("arr_nickname") + "");
        vh.tv03.setText(list.get(position).get("arr_update_time") + "");
        // The amount gets the currency suffix, so a value of 5 shows as "5元".
        vh.tv04.setText(list.get(position).get("arr_reward_money") + "元");

        // A fresh listener is attached on every call and captures this call's position, so a
        // recycled row opens the user it now shows.
        vh.img01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开用户信息
                Intent intent = new Intent(context, BusinessInformationActivity.class);
                // The target screen gets an empty "id" and the user id taken from arr_id, with
                // both type extras set to "open".
                intent.putExtra("id", "");
                intent.putExtra("user_id", list.get(position).get("arr_id") + "");
                intent.putExtra("type", "open");
                intent.putExtra("type_photo", "open");
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}
