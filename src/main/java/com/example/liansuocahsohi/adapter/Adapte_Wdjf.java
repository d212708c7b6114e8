/*
 * Shows each account record as a row with its description, time and a signed amount. Records of
 * type 1 get a plus sign and one colour, and every other type gets a minus sign and a second
 * colour. The data list is held by reference and read on every bind. setNewData and addData each
 * redraw the whole list.
 */
package com.example.liansuocahsohi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.WdmjBean;

import java.util.List;

public class Adapte_Wdjf extends RecyclerView.Adapter<Adapte_Wdjf.ViewHolder> {
    private List<WdmjBean.DataBean> result;
    private Context context;
    private LayoutInflater mLayoutInflater;

    public Adapte_Wdjf(Context context, List<WdmjBean.DataBean> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context=context;
        this.result=list;
    }
    @Override
    public  ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_wdjf,null));
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Throws if i is past the end of the list, which can happen if the list shrinks without a
        // notify call.
        final WdmjBean.DataBean ys = result.get(i);

        viewHolder.tv_title.setText(ys.getExplain());
        viewHolder.tv_time.setText(ys.getAdd_time());
        // Both branches set the colour and the text, so a recycled row never keeps the sign of its
        // earlier record. With money 5, type 1 shows "+5" and type 2 shows "-5".
        if(ys.getType()==1){
            viewHolder.tv_price.setTextColor(Color.parseColor("#68B833"));
            viewHolder.tv_price.setText("+"+ys.getMoney());
        }else{
            viewHolder.tv_price.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.tv_price.setText("-"+ys.getMoney());
        }



    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_price;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_price = itemView.findViewById(R.id.tv_price);

        }
    }


    /**
     * Replaces the held list reference and redraws every row.
     */
    public void setNewData(List<WdmjBean.DataBean>list) {
        this.result=list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the held list, which is the same object the caller passed in, so that list must
     * be able to grow.
     */
    public void addData(List<WdmjBean.DataBean> list) {
        this.result.addAll(list);
        notifyDataSetChanged();
    }



}
