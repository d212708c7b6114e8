/*
 * Binds a list of member recharge records to RecyclerView rows, one item_cycz view per record. The
 * adapter keeps the caller's list object itself, so setNewData swaps in a new list and addData
 * appends into whichever list is current, changing it for the caller too; both then redraw every
 * row.
 */
package com.example.liansuocahsohi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.TuanDuiHuiYuan;

import java.util.List;

/**
 * 成员充值记录：昵称、手机号、金额（¥ 前缀）、时间、圆形头像。
 */
public class Adapte_cycz extends RecyclerView.Adapter<Adapte_cycz.ViewHolder> {
    private List<TuanDuiHuiYuan.DataBean> result;
    private Context context;
    private LayoutInflater mLayoutInflater;

    public Adapte_cycz(Context context, List<TuanDuiHuiYuan.DataBean> list) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the layout's params apply.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_cycz, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        TuanDuiHuiYuan.DataBean ys = result.get(i);
        viewHolder.tv_name.setText(ys.getNickname());
        viewHolder.tv_phone.setText(ys.getPhone());
        // The amount is shown as received with a sign in front, e.g. "12.50" becomes "¥12.50".
        viewHolder.tv_money.setText("¥" + ys.getMoney());
        viewHolder.tv_time.setText(ys.getAdd_time());
        // touxiang shows while the avatar loads and when it fails, and circleCrop makes it round.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.touxiang)
                .error(R.mipmap.touxiang)
                .circleCrop();
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context)
                .load(ys.getPic())
                .apply(options)
                .into(viewHolder.img_tx);
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_phone, tv_money, tv_time;
        ImageView img_tx;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_cycz_name);
            tv_phone = itemView.findViewById(R.id.tv_cycz_phone);
            tv_money = itemView.findViewById(R.id.tv_cycz_money);
            tv_time = itemView.findViewById(R.id.tv_cycz_time);
            img_tx = itemView.findViewById(R.id.img_cycz_tx);
        }
    }

    /**
     * 换成调用方的列表并刷新，之后 addData 追加到这个列表里。
     */
    public void setNewData(List<TuanDuiHuiYuan.DataBean> list) {
        this.result = list;
        notifyDataSetChanged();
    }

    /**
     * 追加到当前列表（须可变）。
     */
    public void addData(List<TuanDuiHuiYuan.DataBean> list) {
        // Appends to the same list object the caller handed in, and notifyDataSetChanged redraws
        // all rows, not just the new ones.
        this.result.addAll(list);
        notifyDataSetChanged();
    }
}
