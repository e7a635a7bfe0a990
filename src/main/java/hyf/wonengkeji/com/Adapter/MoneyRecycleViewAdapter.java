/*
 * Binds bill maps to RecyclerView rows with four text views found once per ViewHolder.
 * onBindViewHolder turns the type code into a label, shows the note and time as given, and
 * prefixes the amount with a sign and colour chosen from the mode field. Each bind sets every
 * view, so recycled rows keep nothing from earlier rows.
 */
package hyf.wonengkeji.com.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hyf.wonengkeji.com.Project04_MineInformation.Module_Money.Money;
import hyf.wonengkeji.com.youmai0227.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row per bill: kind ("type": 1 充值, 2 红包支出, 3 红包收入, 4 提现), note ("exp"), time, and the
 * amount signed by "mode" (1 income, 2 expense).
 */
public class MoneyRecycleViewAdapter extends RecyclerView.Adapter<MoneyRecycleViewAdapter.ViewHolder> {
    private Money context;
    private List<Map<String, Object>> list = new ArrayList<>();

    public MoneyRecycleViewAdapter(Money context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_money_bill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> map = list.get(position);
        // The String form lets the switch match numbers and strings alike and never see null; type
        // 3 gives 红包收入, and any unlisted value, or a missing one, gives 其他.
        String type = map.get("type") + "";
        String kind;
        switch (type) {
            case "1":
                kind = "充值";
                break;
            case "2":
                kind = "红包支出";
                break;
            case "3":
                kind = "红包收入";
                break;
            case "4":
                kind = "提现";
                break;
            default:
                kind = "其他";
                break;
        }
        holder.tv01.setText(kind);
        holder.tv02.setText(map.get("exp") + "");
        holder.tv03.setText(map.get("create_time") + "");
        // equals matches only the String "1", so a numeric 1 or a missing mode takes the minus
        // branch; mode "1" with money 50 shows "+50", and mode "2" shows "-50".
        if ("1".equals(map.get("mode"))) {
            holder.tv04.setText("+" + map.get("money"));
            // Both branches set the colour, since a recycled holder would otherwise keep the
            // previous row's sign colour.
            holder.tv04.setTextColor(0xFFFF1111);
        } else {
            holder.tv04.setText("-" + map.get("money"));
            holder.tv04.setTextColor(0xFF444444);
        }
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
