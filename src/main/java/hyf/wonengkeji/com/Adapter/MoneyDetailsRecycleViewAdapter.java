/*
 * Binds withdrawal maps to RecyclerView rows, each with four text views found once per ViewHolder.
 * onBindViewHolder puts fixed prefixes and the 元 unit around the two amounts, turns the status
 * code into a label and a colour, and shows the time. Each row depends only on its own map, so
 * rows can be rebound in any order.
 */
package hyf.wonengkeji.com.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hyf.wonengkeji.com.Project04_MineInformation.Module_Money.MoneyDetails;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row per withdrawal: amount asked ("money"), amount paid out ("cash"), state ("status":
 * 0 审核中, 1 已到账, 2 未通过) and time.
 */
public class MoneyDetailsRecycleViewAdapter extends RecyclerView.Adapter<MoneyDetailsRecycleViewAdapter.ViewHolder> {
    private MoneyDetails context;
    private List<Map<String, Object>> list = new ArrayList<>();

    public MoneyDetailsRecycleViewAdapter(MoneyDetails context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_money_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> map = list.get(position);
        // Values are concatenated as given, so a missing key prints "null", for example "提现
        // null元".
        holder.tv01.setText("提现 " + map.get("money") + "元");
        holder.tv02.setText("到账 " + map.get("cash") + "元");
        // The String form lets the switch match both a numeric 0 and the string "0", and it turns
        // a null value into "null" instead of making the switch throw.
        String status = map.get("status") + "";
        // Every branch also sets the text colour, because a recycled holder keeps the colour of
        // the row it showed before.
        switch (status) {
            case "0":
                holder.tv03.setText("审核中");
                holder.tv03.setTextColor(0xFF517EFD);
                break;
            case "1":
                holder.tv03.setText("已到账");
                holder.tv03.setTextColor(0xFF5CB85C);
                break;
            // Any code other than "0" or "1", including a missing status, shows as rejected.
            default:
                holder.tv03.setText("未通过");
                holder.tv03.setTextColor(0xFFFF1111);
                break;
        }
        holder.tv04.setText(map.get("create_time") + "");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv01;
        public TextView tv02;
        public TextView tv03;
        public TextView tv04;

        public ViewHolder(View itemView) {
            super(itemView);
            tv01 = (TextView) itemView.findViewById(R.id.tv01);
            tv02 = (TextView) itemView.findViewById(R.id.tv02);
            tv03 = (TextView) itemView.findViewById(R.id.tv03);
            tv04 = (TextView) itemView.findViewById(R.id.tv04);
        }
    }
}
