/*
 * Shows a grid of apps to pick from, each row with an icon, a label and an added/not-added mark. A
 * tap does not toggle the row directly: it asks RecyclerView to rebind that position with an
 * "onClick" payload, and the payload-aware bind flips the item's checked flag, swaps the mark and
 * reports the item to the listener. The item and its position are stored in view tags at bind time
 * so the click and payload paths can find them again.
 */
package com.mitaren.icebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mitaren.icebox.R;
import com.mitaren.icebox.adapter.holder.ItemViewHolder;
import com.mitaren.icebox.bean.AppItemInfo;

import java.util.ArrayList;
import java.util.List;

public class AddRecyclerViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private LayoutInflater mInflater = null;
    private ArrayList<AppItemInfo> mList;
    private Context mContext;

    private OnClickListener mListener;
    private Bitmap bitmapMask;

    public AddRecyclerViewAdapter(Context context, ArrayList<AppItemInfo> list, OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
        mListener = listener;
        bitmapMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_mask);
    }

    /**
     * Replaces the backing list reference rather than copying it, then redraws every row.
     */
    public void notifyDataSetChanged(ArrayList<AppItemInfo> appList) {
        mList = appList;
        super.notifyDataSetChanged();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.add_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final AppItemInfo info = mList.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.label.setText(info.label);

        holder.state.setBackgroundResource(info.checked ? R.drawable.icon_added : R.drawable.icon_add);
        holder.icon.setTag(info);
        // The click handler reads this tag, so the position it sends is the one from the last full
        // bind of this holder.
        holder.view.setTag(position);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemChanged((Integer)v.getTag(), "onClick");
            }
        });
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind; any payload (only "onClick" is sent here)
        // toggles the item found in the icon tag, e.g. checked false becomes true and the mark
        // shows icon_added.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            AppItemInfo info = (AppItemInfo) holder.icon.getTag();
            info.checked = !info.checked;
            holder.state.setBackgroundResource(info.checked ? R.drawable.icon_added : R.drawable.icon_add);
            if (null != mListener) {
                mListener.onRecyclerViewClick(info);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public interface OnClickListener {
        public void onRecyclerViewClick(AppItemInfo info);
    }
}
