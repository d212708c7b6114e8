/*
 * Shows team member rows with nickname, phone, join time and a round avatar loaded by Glide. The
 * list reference from the constructor or setNewData is read on every bind. Each list change
 * redraws the whole view. A callback interface and listener field are held for outside use, but
 * the bind code sets no click handlers.
 */
package com.example.liansuocahsohi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.R;
import com.example.liansuocahsohi.bean.TuanduiHuiYuanBean;

import java.util.List;

public class Adapte_tdhy extends RecyclerView.Adapter<Adapte_tdhy.ViewHolder> {
    /**
     * Held by reference and never null-checked, so a null list fails in getItemCount.
     */
    private List<TuanduiHuiYuanBean.DataBean> result;
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Reachable only through the getter and setter. The shown binding code never calls it.
     */
    private CallBackListener callBackListener;

    public Adapte_tdhy(Context context, List<TuanduiHuiYuanBean.DataBean> list){
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context=context;
        this.result=list;
    }
    @Override
    public  ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_tdhy,null));
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Throws if i is out of range, which can happen if the list shrinks without a notify call
        // first.
        TuanduiHuiYuanBean.DataBean ys = result.get(i);
        viewHolder.tv_title.setText(ys.getNickname());
        viewHolder.tv_phone.setText(ys.getPhone());
        viewHolder.tv_time.setText(ys.getAdd_time());
        // Placeholder and error both use the same avatar drawable, so a missing or failed picture
        // shows the default avatar. circleCrop makes the image round.
        RequestOptions options=new RequestOptions()
                .placeholder(R.mipmap.touxiang)
                .error(R.mipmap.touxiang)
                .circleCrop();
        // The load is tied to the context given to the constructor. A recycled holder's image view
        // gets a new request on each bind.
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
        TextView tv_title,tv_phone,tv_time;

        CardView card;
        private ImageView img_tx;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            img_tx = itemView.findViewById(R.id.img_tx);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_time = itemView.findViewById(R.id.tv_time);

        }
    }


    /**
     * Swaps the list reference and redraws every row.
     */
    public void setNewData(List<TuanduiHuiYuanBean.DataBean>list) {
        this.result=list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the held list, so the caller's list must be able to grow.
     */
    public void addData(List<TuanduiHuiYuanBean.DataBean> list) {
        this.result.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Takes a position and a string id.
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
