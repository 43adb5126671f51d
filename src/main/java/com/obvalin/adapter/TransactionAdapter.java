/*
 * Shows wallet transactions as RecyclerView rows. Each row has an order id line, an optional
 * description and remarks, a debit or credit label with the amount, and the creation date
 * converted to the app's time zone and formatted in its date-time pattern and locale. The adapter
 * keeps the list passed to its constructor rather than a copy, so refreshAdapterDataSet changes
 * the caller's list too.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.model.Transaction;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Date;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    /**
     * The caller's own list instance, shared with whoever created the adapter.
     */
    private ArrayList<Transaction> transactionList;
    /**
     * Scratch text reused within each bind, first for the order id and then for the
     * type-and-amount line; nothing in it carries over between binds.
     */
    private String mString;

    private Context mContext;

    public TransactionAdapter(Context mContext, ArrayList<Transaction> transactionList) {
        this.transactionList = transactionList;
        this.mContext = mContext;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionAdapter.ViewHolder holder, int position) {

        // Indexes the list by the holder's adapter position rather than by the position argument.
        int tempPos = holder.getAdapterPosition();

        //order id
        Transaction transaction = transactionList.get(tempPos);

        // A null or empty reference id shows the not-available text after the order id label.
        if (transaction.getReferenceId() != null && !transaction.getReferenceId().isEmpty()) {
            mString = Restring.getString(mContext, R.string.order_id) + " - " + transaction.getReferenceId();
        } else {
            mString = Restring.getString(mContext, R.string.order_id) + " - " + mContext.getString(R.string.n_a);
        }
        holder.tvOrderId.setText(mString);


        //description
        if (transaction.getDescription() != null && !transaction.getDescription().isEmpty()) {
            // Description and remarks set their visibility on every bind, shown with a label when
            // non-empty and hidden when null or empty, so a recycled holder never keeps the old
            // row's text.
            holder.tvDescriptionValue.setVisibility(View.VISIBLE);
            holder.tvDescriptionValue.setText(mContext.getString(R.string.description) + ": " + transaction.getDescription());
        } else {
            holder.tvDescriptionValue.setVisibility(View.GONE);
        }

        //remarks
        if (transaction.getRemarks() != null && !transaction.getRemarks().isEmpty()) {
            holder.tvRemarksValue.setText(mContext.getString(R.string.remark) + ": " + transaction.getRemarks());
            holder.tvRemarksValue.setVisibility(View.VISIBLE);
        } else {
            holder.tvRemarksValue.setVisibility(View.GONE);
        }
        // Type 1 is shown as debit and every other value as credit. The label is upper-cased in
        // the app locale and joined to the amount formatted to two decimals, giving LABEL -
        // amount.
        if (transaction.getTransactionType() == 1) {
            mString = (Restring.getString(mContext, R.string.debit)).toUpperCase(Dependencies.getLocale(mContext));
        } else {
            mString = (Restring.getString(mContext, R.string.credit)).toUpperCase(Dependencies.getLocale(mContext));
        }


        mString = mString + " - " + Utils.convertToTwoDecimal(transaction.getAmount(), Dependencies.getLocale(mContext));

        holder.tvWalletValue.setText(mString);

        // The creation time is shifted by the app's time-zone offset in minutes before it is
        // formatted.
        Date date = DateUtils.getInstance().convertTimeIntoTimezone(transaction.getCreationDatetime(),
                Long.valueOf(Dependencies.getTimeZoneInMinutes()), mContext);

        holder.tvDate.setText(DateUtils.getInstance().getFormattedDate(date, Dependencies.getDateAndTimeFormat(mContext), Dependencies.getLocale(mContext)));

    }

    @Override
    public int getItemCount() {
        return transactionList.size();
    }

    /**
     * Clears the held list, which is the caller's original, and then copies from a copy of the
     * given one, so passing that same list instance back keeps its items.
     */
    public void refreshAdapterDataSet(ArrayList<Transaction> transactionList) {
        ArrayList<Transaction> items = new ArrayList<>(transactionList);
        this.transactionList.clear();
        this.transactionList.addAll(items);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvWalletValue, tvOrderId, tvDate, tvDescriptionValue, tvRemarksValue;

        ViewHolder(View view) {
            super(view);
            tvWalletValue = view.findViewById(R.id.tvWalletValue);
            tvOrderId = view.findViewById(com.kwik.messenger.R.id.tvOrderId);
            tvDate = view.findViewById(com.kwik.messenger.R.id.tvDate);
            tvDescriptionValue = view.findViewById(R.id.tvDescriptionValue);
            tvRemarksValue = view.findViewById(R.id.tvRemarksValue);
        }
    }
}
