/*
 * RecyclerView adapter for a row of category titles from BannerBean, drawn with item_home_title.
 * An entry whose isCheck flag is true is drawn larger, with its img_xz marker shown. A tap reports
 * the position and the integer id to the listener set through setCallBackListener. setNewData
 * replaces the list and addData appends to it, each followed by a full redraw.
 */
package com.example.liansuocahsohi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.BannerBean;

import java.util.List;

public class Adapte_Home_title extends RecyclerView.Adapter<Adapte_Home_title.ViewHolder> {
    private CallBackListener callBackListener;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<BannerBean.DataBean.CateBean> result;
    private int selected=-1;

    public void setSelection(int position){
        this.selected=position;
        notifyDataSetChanged();
    }

    public Adapte_Home_title(Context context, List<BannerBean.DataBean.CateBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is given to inflate, so the item_home_title root gets RecyclerView's default
        // layout params.
        View v = mLayoutInflater.inflate(R.layout.item_home_title, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BannerBean.DataBean.CateBean bean=result.get(position);
        holder.tv_title.setText(bean.getName());

        // Both branches set the size and the marker's visibility because holders are reused. Sizes
        // are in sp: 19 for a checked title and 14 otherwise.
        if(bean.isCheck()){
            holder.img_xz.setVisibility(View.VISIBLE);
            holder.tv_title.setTextSize(19);
        }else {
            holder.tv_title.setTextSize(14);
            holder.img_xz.setVisibility(View.GONE);
        }

        holder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBackListener!=null){
                    // Nothing happens on tap until a listener is set. The id is passed as the
                    // bean's int, with the position captured at bind time.
                    callBackListener.OnShangjiaListion(position,bean.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        private TextView img_xz;
        LinearLayout linner_next;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            img_xz = itemView.findViewById(R.id.img_xz);
            linner_next = itemView.findViewById(R.id.linner_next);
        }
    }
    /**
     * Swaps the list reference; the old list is no longer read.
     */
    public void setNewData(List<BannerBean.DataBean.CateBean> result) {
        this.result = result;
        notifyDataSetChanged();
    }
    /**
     * Adds to the current list in place, so it must be a mutable list.
     */
    public void addData(List<BannerBean.DataBean.CateBean> list) {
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
        void OnShangjiaListion(int position,int id);
    }
}
