/*
 * Fills each recommendation row with name, two labelled figures and a round image, and opens the
 * detail_main screen for that row when it is tapped. The list reference passed in is kept and read
 * on every bind, so setNewData and addData change what the rows show. Each of those calls forces a
 * full redraw. setSelection stores an index and also redraws everything.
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
import com.example.liansuocahsohi.bean.DetailBean;
import com.example.liansuocahsohi.ui.detail_main;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class Adapte_Tuijian extends RecyclerView.Adapter<Adapte_Tuijian.ViewHolder> {

    /**
     * Stores the index and redraws every row. The shown bind code never reads it, so the call
     * alone changes nothing on screen.
     */
    public void setSelection(int position) {

        selected = position;

        notifyDataSetChanged();

    }

    /**
     * Starts at -1, which no list position can match, so nothing counts as selected until
     * setSelection is called.
     */
    private int selected = -1;
    private Context context;
    /**
     * Shared by reference with whoever passed it in. getItemCount and onBindViewHolder read it
     * directly, so it must not be null.
     */
    private List<DetailBean.DataBean.RecommendBean> result;
    private LayoutInflater mLayoutInflater;
    /**
     * Stays null until setCallBackListener is called. It is only reachable through the getter and
     * setter shown here.
     */
    private CallBackListener callBackListener;

    public Adapte_Tuijian(Context context, List<DetailBean.DataBean.RecommendBean> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context=context;
        this.result=list;
    }
    @Override
    public  ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each row layout is inflated with no parent view.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_home_all,null));
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView riv_leader;
        TextView tv_name;
        private RelativeLayout relat_next;
        private LinearLayout linner_next;
        TextView tv_juli;
        TextView tv_mijing;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name= itemView.findViewById(R.id.tv_name);
            riv_leader= itemView.findViewById(R.id.riv_leader);
            relat_next= itemView.findViewById(R.id.relat_next);
            tv_mijing =itemView.findViewById(R.id.tv_mijing);
            tv_juli =itemView.findViewById(R.id.tv_juli);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Throws if i is outside the list, so the list must not shrink without a notify call
        // first.
        DetailBean.DataBean.RecommendBean entity=result.get(i);

        viewHolder.tv_name.setText(entity.getName());
        // Adds a percent sign after the deduction value, so a deduction of 10 shows as the label
        // followed by "10%".
        viewHolder.tv_mijing.setText("使用米金："+entity.getDeduction()+"%");
        // Adds a "km" suffix after the distance, so a distance of 2.5 shows as the label followed
        // by "2.5km".
        viewHolder.tv_juli.setText("距离："+entity.getDistance()+"km");

        // The same drawable serves as placeholder and error image, so rows with a missing or
        // failed picture look alike. circleCrop makes the result round.
        RequestOptions options=new RequestOptions()
                .placeholder(R.mipmap.zanweitu)
                .error(R.mipmap.zanweitu)
                .circleCrop();

        Glide.with(context)
                .load(entity.getPic())
                .apply(options)
                .into(  viewHolder.riv_leader);

        // A new listener replaces the old one on every bind. A recycled holder therefore always
        // opens the entity bound to it last.
        viewHolder.relat_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, detail_main.class);
                Bundle bundle=new Bundle();
                // The receiving screen gets the row's id under the key "id", inside a Bundle
                // attached as intent extras.
                bundle.putInt("id",entity.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return result.size();
    }

    /**
     * Swaps in the caller's list reference and redraws all rows. Later addData calls then append
     * to that new list.
     */
    public void setNewData(List<DetailBean.DataBean.RecommendBean> recommend) {
        this.result=recommend;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list object held now, which is also the caller's own list. That list must
     * be able to grow, or addAll throws.
     */
    public void addData(List<DetailBean.DataBean.RecommendBean> recommend) {
        this.result.addAll(recommend);
        notifyDataSetChanged();
    }


    /**
     * The one callback method takes an int id.
     */
    public interface CallBackListener {
        void OnShangjiaListion(int id);
    }

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

}
