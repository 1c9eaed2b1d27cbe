/*
 * Lists offer categories in a RecyclerView as single text items, each showing the category's name.
 * Every item is passed to ConfigHelper with the "Button_OfferCategories_Style" key and the default
 * theme given at construction. A tap on a row goes through the ViewHolder's onClick to itemClick,
 * which fetches the Category at the layout position and passes it to the OnCategoryClick listener.
 */
package com.lordelin.digitalchannels.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.model.Category;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.util.ConfigHelper;

import java.util.List;

public class OffersCategoryAdapter extends RecyclerView.Adapter<OffersCategoryAdapter.ViewHolder> {


    private OnCategoryClick mOnItemClickListener;
    private Context context;
    private List<Category> data;
    private int lastPosition = 0;
    private final Theme defaultTheme;

    public OffersCategoryAdapter(Context context,
                                 List<Category> data,
                                 OnCategoryClick onItemClickListener,
                                 Theme defaultTheme) {
        this.mOnItemClickListener = onItemClickListener;
        this.context = context;
        this.defaultTheme = defaultTheme;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offer_category, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Category item = data.get(position);

        // The same key is applied to every row on each bind, before the name text is set.
        ConfigHelper.setupScreenTextView(holder.item_category_name, "Button_OfferCategories_Style", defaultTheme, false);
        holder.item_category_name.setText(item.getName());

    }


    /**
     * Reads the Category from data at click time using the layout position; the holder parameter
     * is not used here.
     */
    private void itemClick(ViewHolder holder, int position) {
        Category item = data.get(position);
        mOnItemClickListener.onItemClick(item);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-static so that onClick can reach the enclosing adapter's itemClick and, through it,
     * data.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView item_category_name;


        public ViewHolder(View view) {
            super(view);
            view.setClickable(true);
            item_category_name = view.findViewById(R.id.item_category_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClick(this, getLayoutPosition());
        }
    }

    public interface OnCategoryClick {
        void onItemClick(Category item);
    }


}
