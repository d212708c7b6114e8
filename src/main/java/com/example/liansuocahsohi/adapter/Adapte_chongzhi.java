/*
 * Shows top-up options as rows with a price, a number and a background that marks whether the
 * option is checked. Tapping a row only reports its position and id to the registered listener.
 * The check flag itself is read from the bean and never changed here. To change the highlight, the
 * listener has to update the beans and refresh the list.
 */
package com.example.liansuocahsohi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.ChongzghiBean;

import java.util.List;

public class Adapte_chongzhi extends RecyclerView.Adapter<Adapte_chongzhi.ViewHolder> {
    private List<ChongzghiBean.DataBean> result;
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Stays null until setCallBackListener is called. Until then, row taps do nothing.
     */
    private Adapte_chongzhi.CallBackListener callBackListener;

    public Adapte_chongzhi(Context context, List<ChongzghiBean.DataBean> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context=context;
        this.result=list;
    }
    @Override
    public Adapte_chongzhi.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new Adapte_chongzhi.ViewHolder(mLayoutInflater.inflate(R.layout.item_chongzhi,null));
    }
    @Override
    public void onBindViewHolder(@NonNull Adapte_chongzhi.ViewHolder viewHolder, final int i) {
        // The bean is captured by the click listener set below, so a tap always reports the bean
        // bound most recently to this holder.
        ChongzghiBean.DataBean ys = result.get(i);

        // Adds the 元 unit after the price, so a price of 30 shows as "30元".
        viewHolder.tv_price.setText(ys.getPrice()+"元");

        // Both branches set the background, so a recycled row never keeps the highlight of an
        // earlier option.
        if(ys.isCheck()){
            viewHolder.linenr_next.setBackground(context.getResources().getDrawable(R.drawable.chongzhi_yes));
        }else{
            viewHolder.linenr_next.setBackground(context.getResources().getDrawable(R.drawable.chongzhi_no));
        }


        viewHolder.tv_num.setText("米金："+ys.getNumber());


        viewHolder.linenr_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    // The id is turned into a string by concatenation, so id 7 is sent as "7". The
                    // position sent is the i from this bind.
                    callBackListener.OnCheckListion(i,ys.getId()+"");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return result.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_price,tv_num;
        CardView card;
        private LinearLayout linenr_next;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_num = itemView.findViewById(R.id.tv_num);
            linenr_next=itemView.findViewById(R.id.linenr_next);

        }
    }


    /**
     * Replaces the held list reference and redraws every row.
     */
    public void setNewData(List<ChongzghiBean.DataBean>list) {
        this.result=list;
        notifyDataSetChanged();
    }

    /**
     * Grows the current list in place, so the caller's own list grows too.
     */
    public void addData(List<ChongzghiBean.DataBean> list) {
        this.result.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Called with the tapped row's position and the bean id as a string.
     */
    public interface CallBackListener {
        void OnCheckListion(int position, String id);
    }


    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(Adapte_chongzhi.CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }
}
