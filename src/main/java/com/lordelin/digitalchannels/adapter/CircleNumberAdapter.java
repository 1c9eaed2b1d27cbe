/*
 * Shows a list of number strings in a RecyclerView, one item_circle row per string. The caller
 * owns both the list and the OnNumberClick callback. Each bind writes the string into the row and
 * wires that row's edit and delete icons to call back with the same string. A single flag, fixed
 * at construction, decides whether the controls are visible on every row.
 */
package com.lordelin.digitalchannels.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordelin.digitalchannels.R;

import java.util.List;

public class CircleNumberAdapter extends RecyclerView.Adapter<CircleNumberAdapter.ViewHolder> {


    private OnNumberClick mOnItemClickListener;
    private Context context;
    private List<String> data;
    /**
     * Set once in the constructor, so all rows share the same controls visibility; it cannot
     * differ from row to row.
     */
    private boolean showControls;
    private int lastPosition = 0;

    public CircleNumberAdapter(Context context,
                               List<String> data,
                               OnNumberClick onItemClickListener,
                               boolean showControls) {
        this.mOnItemClickListener = onItemClickListener;
        this.context = context;
        this.data = data;
        this.showControls = showControls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The string is captured here so the listeners below report exactly the value shown in
        // this row, not whatever sits at this position when the tap happens.
        final String item = data.get(position);
        holder.item_circle_number.setText(item);
        if (showControls) {
            holder.item_circle_controls_wrapper.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the controls' space reserved in the layout, so a row
            // takes the same room whether or not its controls are shown.
            holder.item_circle_controls_wrapper.setVisibility(View.INVISIBLE);
        }
        // Listeners are set again on every bind because RecyclerView reuses holders; each new
        // listener replaces the one left by the row's previous item.
        holder.item_circle_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onNumberEditClick(item);
            }
        });
        holder.item_circle_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onNumberDeleteClick(item);
            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView item_circle_number;
        public final LinearLayout item_circle_controls_wrapper;
        public final ImageView item_circle_edit;
        public final ImageView item_circle_delete;


        public ViewHolder(View view) {
            super(view);
            view.setClickable(true);
            item_circle_controls_wrapper = view.findViewById(R.id.item_circle_controls_wrapper);
            item_circle_number = view.findViewById(R.id.item_circle_number);
            item_circle_delete = view.findViewById(R.id.item_circle_delete);
            item_circle_edit = view.findViewById(R.id.item_circle_edit);
        }
    }

    /**
     * Implemented by the owner of the list. Both methods receive the number string that was bound
     * to the tapped row.
     */
    public interface OnNumberClick {
        void onNumberDeleteClick(String number);

        void onNumberEditClick(String number);
    }
}
