/*
 * Shows team rows with nickname, phone, time, a total amount with a currency sign, and a round
 * avatar. Rows are built from the item_wdtd_next layout. The bean list is held by reference, and
 * binding reads it by position. setNewData swaps the list and addData appends to it, and each
 * redraws every row. A callback listener can be stored and fetched, but no tap handler is set in
 * this code.
 */
package com.example.liansuocahsohi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.TuanduiBean;

import java.util.List;

public class Adapte_wdtd_next extends RecyclerView.Adapter<Adapte_wdtd_next.ViewHolder> {
    /**
     * Shared with the caller by reference, and read directly by getItemCount and onBindViewHolder.
     */
    private List<TuanduiBean.DataBean> result;
    private Context context;
    private LayoutInflater mLayoutInflater;
    private CallBackListener callBackListener;

    public Adapte_wdtd_next(Context context, List<TuanduiBean.DataBean> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context=context;
        this.result=list;
    }
    @Override
    public  ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The layout is inflated without a parent view.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_wdtd_next,null));
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        TuanduiBean.DataBean ys = result.get(i);

        viewHolder.tv_title.setText(ys.getNickname());
        viewHolder.tv_phone.setText(ys.getPhone());
        viewHolder.tv_time.setText(ys.getAdd_time());
        // Puts a ¥ sign in front of the total, so a total of 12.5 shows as "¥12.5".
        viewHolder.tv_price.setText("¥"+ys.getTotal_money());


        // The default avatar serves as both placeholder and error image. circleCrop trims the
        // loaded picture to a circle.
        RequestOptions options=new RequestOptions()
                .placeholder(R.mipmap.touxiang)
                .error(R.mipmap.touxiang)
                .circleCrop();
        // Binding starts a fresh Glide load into this holder's image view, so a recycled row shows
        // the new avatar.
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
        TextView tv_price,tv_time,tv_phone,tv_title;

        CardView card;
        /**
         * Looked up in the holder but not used by the bind code shown.
         */
        private LinearLayout linenr_next;
        private ImageView img_tx;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_title = itemView.findViewById(R.id.tv_title);
            linenr_next=itemView.findViewById(R.id.linenr_next);
            img_tx=itemView.findViewById(R.id.img_tx);

        }
    }


    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setNewData(List<TuanduiBean.DataBean>list) {
        this.result=list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list object now held, which is the caller's own list. That list must allow
     * additions.
     */
    public void addData(List<TuanduiBean.DataBean> list) {
        this.result.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Has one method that takes a position and a string id.
     */
    public interface CallBackListener {
        void OnCheckListion(int position, String id);
    }

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

}
