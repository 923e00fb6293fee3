/*
 * Shows the apps in the main grid and switches between two modes: a normal mode that shows labels
 * and reports long presses, and an edit mode that shows a selection mark and toggles it on tap. As
 * in the add screen, a tap rebinds the row with an "onClick" payload, and the payload-aware bind
 * flips the checked flag and reports the item. Adding and removing items also changes each app's
 * enabled state through AppInfoTool: added apps get setAppEnabled false and removed apps get true,
 * each matched by package and user id.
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
import com.mitaren.icebox.util.AppInfoTool;

import java.util.ArrayList;
import java.util.List;

public class MainRecyclerViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {

	private LayoutInflater mInflater = null;
    private ArrayList<AppItemInfo> mList;
    private Context mContext;
    private boolean mEditMode;

    private OnClickListener mListener;
    private Bitmap bitmapMask;//遮罩图

    public MainRecyclerViewAdapter(Context context, boolean editMode, ArrayList<AppItemInfo> list, OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mEditMode = editMode;
        mList = list;
        mContext = context;
        mListener = listener;
        bitmapMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_mask);
    }

    /**
     * Swaps in a new list and mode together and redraws all rows, since the mode changes what
     * every row shows.
     */
    public void notifyDataSetChanged(ArrayList<AppItemInfo> appList, boolean editMode) {
        mList = appList;
        mEditMode = editMode;
        super.notifyDataSetChanged();
    }


    /**
     * Appends each app at the end and announces it at the new last index, e.g. with 5 items two
     * apps land at indices 5 and 6, then calls setAppEnabled with false for that package and user.
     */
    public void notifyItemAdd(ArrayList<AppItemInfo> appList, boolean editMode) {
        mEditMode = editMode;
        if (!appList.isEmpty()) {
            for (AppItemInfo info: appList) {
                mList.add(info);
                notifyItemInserted(mList.size()-1);
                AppInfoTool.getInstance(mContext).setAppEnabled(mContext,info.pkg, false,info.userId, false);
            }
        }
    }


    public void notifyItemRemove(ArrayList<AppItemInfo> appList, boolean editMode) {
        mEditMode = editMode;
        if (!appList.isEmpty()) {
            for (AppItemInfo info: appList) {
                for (int i=0; i<mList.size(); i++) {
                    AppItemInfo item = mList.get(i);
                    // Matches on both package and user id, so the same package under another user
                    // is left in place.
                    if (info.pkg.equals(item.pkg) && info.userId == item.userId) {
                        mList.remove(i);
                        notifyItemRemoved(i);
                        // Later rows shift down one index, so they are rebound to refresh the
                        // position each stores in its view tag; e.g. with 6 items, removing index
                        // 2 leaves 5 and notifies changes for indices 2 to 4.
                        if (i < mList.size()) {
                            notifyItemRangeChanged(i, mList.size() - i);
                        }
                        AppInfoTool.getInstance(mContext).setAppEnabled(mContext, info.pkg, true, info.userId, false);
                    }
                }
            }
        }
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.main_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final AppItemInfo info = mList.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.label.setText(info.label);

        if (mEditMode) {
            //编辑模式下显示选中状态，隐藏label
            holder.label.setVisibility(View.INVISIBLE);
            holder.state.setBackgroundResource(info.checked ? R.drawable.icon_selected : R.drawable.icon_unselect);
            holder.state.setVisibility(View.VISIBLE);
        } else {
            //非编辑模式下显示label，隐藏选中状态
            holder.label.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.INVISIBLE);
        }

        holder.icon.setTag(info);
        holder.view.setTag(position);
        if (mEditMode) {
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged((Integer)v.getTag(), "onClick");
                }
            });
        } else {
            // Holders are reused, so without clearing, one bound in edit mode would keep its
            // toggle listener in normal mode.
            holder.view.setOnClickListener(null);
        }

        if (false==mEditMode) {
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null!=mListener)
                        mListener.onRecyclerViewLongClick();
                    // Returning true consumes the long press so it is not also handled as a plain
                    // click.
                    return true;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
		    AppItemInfo info = (AppItemInfo) holder.icon.getTag();
            info.checked = !info.checked;
            holder.state.setBackgroundResource(info.checked ? R.drawable.icon_selected : R.drawable.icon_unselect);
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

        public void onRecyclerViewLongClick();
    }
}
