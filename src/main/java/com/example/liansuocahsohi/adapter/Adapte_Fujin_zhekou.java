/*
 * RecyclerView adapter that shows HomeBean names in item_fujin rows, with dark text for a bean
 * whose isCheck flag is true and grey text otherwise. A tap on linner_next passes the position,
 * type and name to the registered listener; with no listener set the tap does nothing. The beans
 * are read from the constructor's list by reference, so a caller flips isCheck there and refreshes
 * to move the highlight.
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
import com.example.liansuocahsohi.bean.HomeBean;

import java.util.List;

public class Adapte_Fujin_zhekou extends RecyclerView.Adapter<Adapte_Fujin_zhekou.ViewHolder> {
    private CallBackListener callBackListener;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<HomeBean> result;
    private int selected=-1;

    public void setSelection(int position){
        this.selected=position;
        notifyDataSetChanged();
    }

    public Adapte_Fujin_zhekou(Context context, List<HomeBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public Adapte_Fujin_zhekou.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so item_fujin's root layout_ attributes are dropped and
        // RecyclerView supplies default params.
        View v = mLayoutInflater.inflate(R.layout.item_fujin, null);
        return new Adapte_Fujin_zhekou.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Adapte_Fujin_zhekou.ViewHolder holder, int position) {
        HomeBean bean=result.get(position);

        // The colour is set on both paths because holders are recycled; a grey row reused for a
        // checked bean must turn dark again.
        if(bean.isCheck()){

            holder.tv_name.setTextColor(context.getResources().getColor(R.color.tv_222));

        }else {
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.tv_838383));
        }

        holder.tv_name.setText(bean.getName());
        holder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBackListener!=null){
                    // The type string goes out unchanged; position is the value captured when this
                    // holder was bound.
                    callBackListener.OnShangjiaListion(position,bean.getType(),bean.getName());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the constructor's list, which must not be null.
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        LinearLayout linner_next;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            linner_next = itemView.findViewById(R.id.linner_next);
        }
    }
    public Adapte_Fujin_zhekou.CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(Adapte_Fujin_zhekou.CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }


    public interface CallBackListener {
        void OnShangjiaListion(int position, String type,String name);
    }
}
