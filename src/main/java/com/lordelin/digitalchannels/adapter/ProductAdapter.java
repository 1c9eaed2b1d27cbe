/*
 * Lists products in a RecyclerView; each row shows an image, a title and a subtitle taken from the
 * product's title and description. Images load through Picasso from a fixed base address joined
 * with the product's image path. Rows without an image path get the launcher icon instead. The
 * isGifts flag, set at construction, picks between gift and offer theme keys for the two text
 * views, which are applied with ConfigHelper and the default theme. Row taps run from the
 * ViewHolder to itemClick, which passes the Product at the layout position to OnProductClick.
 */
package com.lordelin.digitalchannels.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.model.Product;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {


    private OnProductClick mOnItemClickListener;
    private final Context context;
    private List<Product> data;
    private int lastPosition = 0;
    private final Theme defaultTheme;
    /**
     * Applies to every row. True selects the Label_Gift_Product_Title and _SubTitle keys; false
     * selects the Label_Offers_Product ones.
     */
    private boolean isGifts;

    public ProductAdapter(Context context,
                          List<Product> data,
                          OnProductClick onItemClickListener,
                          Theme defaultTheme,
                          boolean isGifts) {
        this.mOnItemClickListener = onItemClickListener;
        this.defaultTheme = defaultTheme;
        this.context = context;
        this.data = data;
        this.isGifts = isGifts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Product item = data.get(position);
        // A null path and an empty path both fall to the placeholder branch, so the image address
        // is never built from an empty path.
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            Picasso.get().load("https://mobileapp.provider.example/" + item.getImageUrl())
                    .into(holder.item_product_image);
        } else {
            // Cancelling first stops a still-pending load started for this holder's previous item
            // from finishing later and replacing the placeholder on the recycled view.
            Picasso.get().cancelRequest(holder.item_product_image);
            holder.item_product_image.setImageResource(R.mipmap.ic_launcher);
        }
        if (isGifts) {
            ConfigHelper.setupScreenTextView(holder.item_product_title, "Label_Gift_Product_Title", defaultTheme, false);
            ConfigHelper.setupScreenTextView(holder.item_product_subtitle, "Label_Gift_Product_SubTitle", defaultTheme, false);
        } else {
            ConfigHelper.setupScreenTextView(holder.item_product_title, "Label_Offers_Product_Title", defaultTheme, false);
            ConfigHelper.setupScreenTextView(holder.item_product_subtitle, "Label_Offers_Product_SubTitle", defaultTheme, false);
        }
        holder.item_product_title.setText(item.getTitle());
        holder.item_product_subtitle.setText(item.getDescription());

    }


    /**
     * Looks up the product in data by position at click time; the holder argument is not used.
     */
    private void itemClick(ViewHolder holder, int position) {
        Product item = data.get(position);
        mOnItemClickListener.onProductClick(item);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView item_product_image;
        public final TextView item_product_title;
        public final TextView item_product_subtitle;


        public ViewHolder(View view) {
            super(view);
            view.setClickable(true);
            item_product_image = view.findViewById(R.id.item_product_image);
            item_product_title = view.findViewById(R.id.item_product_title);
            item_product_subtitle = view.findViewById(R.id.item_product_subtitle);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClick(this, getLayoutPosition());
        }
    }

    /**
     * Called with the Product object from the list for the tapped row.
     */
    public interface OnProductClick {
        void onProductClick(Product item);
    }


}
