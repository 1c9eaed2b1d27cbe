/*
 * Lists invoices in a RecyclerView, filling four text cells per row with the issue date, invoice
 * number, amount and due date. Each bind picks a theme key from the invoice's selected flag. It
 * passes that key, with the shared default theme, to ConfigHelper for all four cells. A tap on a
 * row goes from the ViewHolder's onClick to itemClick, which looks up the invoice by layout
 * position and hands it to the OnInvoiceClick listener.
 */
package com.lordelin.digitalchannels.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.model.Invoice;
import com.lordelin.digitalchannels.model.Theme;
import com.lordelin.digitalchannels.util.ConfigHelper;
import com.lordelin.digitalchannels.util.DateTimeParser;

import java.util.List;

public class InvoicesAdapter extends RecyclerView.Adapter<InvoicesAdapter.ViewHolder> {


    private OnInvoiceClick mOnItemClickListener;
    private Context context;
    private List<Invoice> data;
    private int lastPosition = 0;
    private Theme defaultTheme;

    public InvoicesAdapter(Context context,
                           List<Invoice> data,
                           OnInvoiceClick onItemClickListener,
                           Theme defaultTheme) {
        this.mOnItemClickListener = onItemClickListener;
        this.context = context;
        this.data = data;
        this.defaultTheme = defaultTheme;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_invoice, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Invoice item = data.get(position);

        // Both branches set all four cells because holders are recycled. Without the else branch,
        // a row that once showed a selected invoice would keep the Active key for an unselected
        // one.
        if (item.isSelected()) {
            ConfigHelper.setupScreenTextView(holder.item_invoice_date, "TableRow_Invoices_Active", defaultTheme, false);
            ConfigHelper.setupScreenTextView(holder.item_invoice_due_date, "TableRow_Invoices_Active", defaultTheme, false);
            ConfigHelper.setupScreenTextView(holder.item_invoice_number, "TableRow_Invoices_Active", defaultTheme, false);
            ConfigHelper.setupScreenTextView(holder.item_invoice_sum, "TableRow_Invoices_Active", defaultTheme, false);
        } else {
            ConfigHelper.setupScreenTextView(holder.item_invoice_date, "TableRow_Invoices_Regular", defaultTheme, false);
            ConfigHelper.setupScreenTextView(holder.item_invoice_due_date, "TableRow_Invoices_Regular", defaultTheme, false);
            ConfigHelper.setupScreenTextView(holder.item_invoice_number, "TableRow_Invoices_Regular", defaultTheme, false);
            ConfigHelper.setupScreenTextView(holder.item_invoice_sum, "TableRow_Invoices_Regular", defaultTheme, false);
        }
        // The issue date and the due date both go through the same DateTimeParser call before
        // display.
        holder.item_invoice_date.setText(DateTimeParser.parseStartTimeddMMyyyy(item.getDateIssued()));
        holder.item_invoice_number.setText(item.getInvoiceNumber());
        // Appends a fixed " Eur" suffix to the amount's string form, so an amount that prints as
        // 12.5 shows as "12.5 Eur".
        holder.item_invoice_sum.setText(String.valueOf(item.getIssuedAmount()) + " Eur");
        holder.item_invoice_due_date.setText(DateTimeParser.parseStartTimeddMMyyyy(item.getDueDate()));

    }


    /**
     * Reads the invoice from the adapter's list at click time rather than keeping the bound
     * object, so it reports whatever item is at that index in data. The holder argument is not
     * read.
     */
    private void itemClick(ViewHolder holder, int position) {
        Invoice item = data.get(position);
        mOnItemClickListener.onItemClick(item);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-static so that onClick can reach the enclosing adapter's itemClick. The whole row view
     * is registered as the click target.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView item_invoice_date;
        public final TextView item_invoice_number;
        public final TextView item_invoice_sum;
        public final TextView item_invoice_due_date;


        public ViewHolder(View view) {
            super(view);
            view.setClickable(true);
            item_invoice_date = view.findViewById(R.id.Label_Invoices_Date);
            item_invoice_number = view.findViewById(R.id.Label_Invoices_InvoiceNo);
            item_invoice_sum = view.findViewById(R.id.Label_Invoices_Amount);
            item_invoice_due_date = view.findViewById(R.id.Label_Invoices_DueDate);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition returns the position from the latest layout pass, and itemClick
            // uses it as the index into data.
            itemClick(this, getLayoutPosition());
        }
    }

    /**
     * Receives the Invoice object taken from the list for the tapped row.
     */
    public interface OnInvoiceClick {
        void onItemClick(Invoice item);
    }
}
