/*
 * Shows a list of offers in a RecyclerView as rows with an image, a name, a details text and an
 * expiry. Each bind styles the four text views with fixed theme keys through ConfigHelper. It
 * loads the product image through Picasso when the offer has a product with an image path, and
 * otherwise shows the launcher icon. The expiry cell shows a formatted date when there is a usable
 * one. Otherwise it shows a label from PreferencesManager for the language that AppController
 * reports as active. No click listener is set on the rows.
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
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Label;
import com.lordelin.digitalchannels.model.Offer;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;
import com.lordelin.digitalchannels.util.PreferencesManager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UsageAdapter extends RecyclerView.Adapter<UsageAdapter.ViewHolder> {

    private Context context;
    private List<Offer> data;
    private final Theme defaultTheme;

    public UsageAdapter(Context context,
                        List<Offer> data,
                        Theme defaultTheme) {
        this.context = context;
        this.data = data;
        this.defaultTheme = defaultTheme;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Offer item = data.get(position);

        // Styles are reapplied on every bind, with the same keys for all rows.
        ConfigHelper.setupScreenTextView(holder.item_defaultName, "Label_Usage_Title", defaultTheme, false);
        ConfigHelper.setupScreenTextView(holder.item_description, "Label_Usage_Description", defaultTheme, false);
        ConfigHelper.setupScreenTextView(holder.item_expirationText, "Label_Usage_Expiration", defaultTheme, false);
        ConfigHelper.setupScreenTextView(holder.item_expirationDate, "Label_Usage_ExpirationDate", defaultTheme, false);

        // Two cases lead to the placeholder: a missing product, or a product whose image path is
        // null or empty. Both cancel any pending Picasso load, so an image started for a recycled
        // row's earlier offer does not arrive late.
        if (item.getProduct() != null) {
            if (item.getProduct().getImageUrl() != null && !item.getProduct().getImageUrl().isEmpty()) {
                Picasso.get().load("https://mobileapp.provider.example/" + item.getProduct().getImageUrl())
                        .into(holder.item_image);
            } else {
                Picasso.get().cancelRequest(holder.item_image);
                holder.item_image.setImageResource(R.mipmap.ic_launcher);
            }
        } else {
            Picasso.get().cancelRequest(holder.item_image);
            holder.item_image.setImageResource(R.mipmap.ic_launcher);
        }
        holder.item_defaultName.setText(item.getDefaultName());
        // Each detail line gets a trailing newline, so ["A", "B"] becomes "A\nB\n". An empty list
        // gives an empty string, the same result as a null one.
        String details = "";
        if (item.getDetails() != null) {
            for (String offerDetail :
                    item.getDetails()) {
                details += offerDetail + "\n";
            }
            holder.item_description.setText(details);
        } else {
            holder.item_description.setText("");
        }

        // Expiry dates in 1970 stand for offers without an expiration
        if (item.getExpiry() != null && !item.getExpiry().contains("1970")) {
            holder.item_expirationDate.setText(DateTimeParser.parseStartTimeddMMyyyy(item.getExpiry()));
        } else {
            // The "Label_Usage_NoExpiration" text is looked up again for the active language on
            // each bind that takes this branch.
            Label label = PreferencesManager.getLabel("Label_Usage_NoExpiration", AppController.getActiveLanguageId());
            if (label != null) {
                holder.item_expirationDate.setText(label.getText());
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_usage, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Static: it reads nothing from the adapter and only caches the five views found in
     * item_usage.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView item_image;
        public final TextView item_defaultName;
        public final TextView item_description;
        public final TextView item_expirationText;
        public final TextView item_expirationDate;


        public ViewHolder(View view) {
            super(view);
            view.setClickable(true);
            item_image = view.findViewById(R.id.icon);
            item_defaultName = view.findViewById(R.id.defaultName);
            item_description = view.findViewById(R.id.details);
            // item_expirationText is styled on each bind, but no text is set on it here, so it
            // keeps the text it already has.
            item_expirationText = view.findViewById(R.id.Label_Usage_Expiration);
            item_expirationDate = view.findViewById(R.id.Label_Usage_Expiration_Date);

        }

    }
}
