/*
 * RecyclerView adapter for shop rows built from ShopBean entries in item_home_all. Each row shows
 * the name, the deduction as a percentage, the distance in km and a Glide-loaded picture. A tap on
 * the row opens detail_main with the shop id. setNewData swaps in a new list and addData appends
 * to the current one; both redraw every row.
 */
package com.example.liansuocahsohi.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.ShopBean;
import com.example.liansuocahsohi.ui.detail_main;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class Adapte_Home_all extends RecyclerView.Adapter<Adapte_Home_all.ViewHolder> {
    private CallBackListener callBackListener;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<ShopBean.DataBean> result;
    private int selected=-1;

    public void setSelection(int position){
        this.selected=position;
        notifyDataSetChanged();
    }

    public Adapte_Home_all(Context context, List<ShopBean.DataBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so RecyclerView assigns default layout params to the
        // item_home_all root.
        View v = mLayoutInflater.inflate(R.layout.item_home_all, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ShopBean.DataBean bean=result.get(position);

        holder.tv_name.setText(bean.getName());
        // Values are joined into fixed labels; for example, a deduction of 20 and a distance of
        // 1.5 show as 使用米金：20% and 距离：1.5km.
        holder.tv_mijing.setText("使用米金："+bean.getDeduction()+"%");
        holder.tv_juli.setText("距离："+bean.getDistance()+"km");
        // The zanweitu image stands in while the picture loads and whenever the load fails.
        RequestOptions options=new RequestOptions()
                .placeholder(R.mipmap.zanweitu)
                .error(R.mipmap.zanweitu);
            Glide.with(context)
                    .load(bean.getPic())
                    .apply(options)
                    .into(holder.riv_leader);

        // The row opens the detail screen itself, putting the shop id in the extras as an int
        // under the key id.
        holder.relat_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, detail_main.class);
                Bundle bundle=new Bundle();
                bundle.putInt("id", bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which must not be null.
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        RoundedImageView riv_leader;
        TextView tv_mijing,tv_juli;
        private RelativeLayout relat_next;
        private LinearLayout linner_next;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            riv_leader = itemView.findViewById(R.id.riv_leader);
            relat_next = itemView.findViewById(R.id.relat_next);
            tv_mijing = itemView.findViewById(R.id.tv_mijing);
            tv_juli = itemView.findViewById(R.id.tv_juli);

        }
    }
    /**
     * Replaces the list reference, so later addData calls append to this new list.
     */
    public void setNewData(List<ShopBean.DataBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }
    /**
     * Appends in place to the current list, so that list must be mutable, and the caller's list
     * object changes too; an empty input just redraws.
     */
    public void addData(List<ShopBean.DataBean> list) {
        this.result.addAll(list);
        notifyDataSetChanged();
    }

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }



    /**
     * Java知识点之回调设计：
     * 1.定义接口(定义回调的方法)
     * 2.提供注册接口和给接口对象赋值方法
     * 3.得到接口引用调用方法
     */
    public interface CallBackListener {
        void OnShangjiaListion(int position);
    }
}
