package com.mitaren.icebox.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitaren.icebox.R;

/**
 * One grid item: the app's icon and label, and a state view whose background shows its mark.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public ImageView icon;
    public TextView label;
    public View state;

    public ItemViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        // Looked up once per holder, so rebinding reuses these views; each is null if the layout
        // lacks that id.
        icon = itemView.findViewById(R.id.icon);
        label = itemView.findViewById(R.id.label);
        state = itemView.findViewById(R.id.state);
    }
}
