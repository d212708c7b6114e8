/*
 * Backs a list- or grid-style view of image entries held as strings. Position 0 is always shown as
 * a camera tile with no delete button, and every later position loads its string through Glide and
 * shows a delete button. Taps on the image or on the delete button pass the position to an
 * ImageAction, which does the real work. setObjects replaces the list without notifying the view,
 * so the caller must call notifyDataSetChanged afterwards.
 */
package com.example.liansuocahsohi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.liansuocahsohi.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class UploadAdapter_New extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until setObjects is called. setObjects stores the
     * caller's list by reference.
     */
    private List<String> objects = new ArrayList<String>();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Must be set with setAction before any tap, because both click handlers call it without a
     * null check.
     */
    private ImageAction action;

    /**
     * 构造BaseAdapter
     *
     * @param context
     */
    public UploadAdapter_New(final Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setObjects(List<String> objects) {
        this.objects = objects;
    }

    public void setAction(ImageAction action) {
        this.action = action;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public String getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are only inflated when none is handed back for reuse. The holder rides in the
        // view's tag, so a reused view skips the findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_upload, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The tag is always a ViewHolder here, because only this method sets tags on views it
        // creates.
        initializeViews(getItem(position), position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * Initializing textView, imageView , etc from the item layout
     *
     * @param vo     item viewObject
     * @param holder
     */
    private void initializeViews(final String vo, final int position, final ViewHolder holder) {
        // The string at position 0 is never displayed, so the first entry works only as a slot for
        // the camera tile. For a list of three strings, the first shows the camera and the next
        // two show images with delete buttons.
        if (position == 0) {
            // Visibility is set in both branches, because a recycled view may arrive with the
            // other state.
            holder.ibDel.setVisibility(View.GONE);
            holder.rivPic.setImageResource(R.mipmap.camera);
        } else {
            holder.ibDel.setVisibility(View.VISIBLE);
            RequestOptions options=new RequestOptions()
                    .placeholder(R.mipmap.img_fb)
                    .error(R.mipmap.img_fb);
            // Strings starting with "http" and all other strings go to Glide with the same
            // options. One placeholder covers both loading and failure.
            if (vo.startsWith("http")) {
                Glide.with(context)
                        .load(vo)
                        .apply(options)
                        .into( holder.rivPic);
            } else {
                Glide.with(context)
                        .load(vo)
                        .apply(options)
                        .into(holder.rivPic);
            }

        }
        // Listeners are replaced on every call, so a recycled view reports its current position.
        // The delete listener is attached even at position 0, where the button is hidden.
        holder.ibDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.del(position);
            }
        });

        // A tap on the picture reports the position. At position 0 that is the camera tile.
        holder.rivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.img(position);
            }
        });
    }

    protected class ViewHolder {
        private RoundedImageView rivPic;
        private ImageButton ibDel;

        public ViewHolder(View view) {
            rivPic = view.findViewById(R.id.riv_pic);
            ibDel = view.findViewById(R.id.ib_del);
        }
    }

    /**
     * del receives the position of the delete button tapped, and img receives the position of the
     * picture tapped.
     */
    public interface ImageAction {
        void del(int pos);

        void img(int pos);
    }
}
