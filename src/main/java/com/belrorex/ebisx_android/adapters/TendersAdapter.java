/*
 * Lists payment tenders with id, name and a peso amount, and lets the user change an amount
 * through a dialog that rejects empty, non-numeric and non-positive input. A valid edit updates
 * the CartTender in place, rebinds its row and calls the OnQuantityChangeListener so the host can
 * recompute totals. Separately, a static cartTenders list, with static add, clear, get and total
 * methods, holds tenders shared by all instances. It is not the tenderList given to the
 * constructor, so an edit counts in getTotalTender only when the same object sits in both lists.
 */
package com.belrorex.ebisx_android.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.cart.CartTender;

import java.util.ArrayList;
import java.util.List;

public class TendersAdapter extends RecyclerView.Adapter<TendersAdapter.ViewHolder> {

    /**
     * Rows shown; kept by reference and edited in place, never resized here.
     */
    List<CartTender> tenderList;
    /**
     * Must be non-null, because a confirmed edit calls it without a check.
     */
    OnQuantityChangeListener listener;

    public interface OnQuantityChangeListener {
        void onQuantityChanged();
    }

    public TendersAdapter(List<CartTender> tenderList, OnQuantityChangeListener listener) {
        this.tenderList = tenderList;
        this.listener = listener;
    }

    /**
     * Static, so every instance shares one list, which lasts for the whole process until
     * clearTenders.
     */
    public static ArrayList<CartTender> cartTenders = new ArrayList<>();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_cart_tender, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartTender item = tenderList.get(position);

        holder.tenderID.setText(item.getTenderId());
        holder.tenderName.setText(item.getTenderName());
        // Two decimals with a peso sign: 50.5 shows as "₱50.50".
        holder.tenderAmount.setText("₱" + String.format("%.2f", item.getTenderAmount()));

        // Hide delete button
        holder.btnDelete.setVisibility(View.GONE);

        // Edit amount
        holder.btnEdit.setOnClickListener(v -> {
            Context context = v.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Edit Amount");

            final EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // A zero amount opens an empty field, so the user types a fresh value rather than
            // deleting "0.00".
            if (item.getTenderAmount() != 0.0) {
                input.setText(String.format("%.2f", item.getTenderAmount()));
            } else {
                input.setText("");
            }
            // Places the cursor after the prefilled text.
            input.setSelection(input.getText().length());
            builder.setView(input);

            // Prevent auto-dismiss on positive click
            builder.setPositiveButton("OK", null);
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

            AlertDialog dialog = builder.create();
            // getButton returns the button only once the dialog is shown, so show() must come
            // before the OK button is wired below.
            dialog.show();

            // Force keyboard to show
            input.requestFocus();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            // Handle positive button manually to validate input
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(btn -> {
                // The checks run in order, and each failure sets an error on the field and leaves
                // the dialog open. "" fails as empty, "abc" fails to parse, "0" or "-5" fails the
                // range check, and "12.5" passes.
                String value = input.getText().toString().trim();
                if (value.isEmpty()) {
                    input.setError("Amount required");
                    return;
                }
                double newAmount;
                try {
                    newAmount = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    input.setError("Invalid number");
                    return;
                }
                if (newAmount <= 0) {
                    input.setError("Invalid Amount");
                    return;
                }

                item.setTenderamount(newAmount);
                // Uses the holder's current position, not the one from bind time, because rows may
                // have moved while the dialog was open.
                notifyItemChanged(holder.getAdapterPosition());
                listener.onQuantityChanged();

                dialog.dismiss();
            });
        });
    }

    @Override
    public int getItemCount() {
        return tenderList.size();
    }


    public static List<CartTender> getCartTenders() {
        return cartTenders;
    }

    /**
     * Sums the static list, not tenderList, and counts an amount that throws as 0. Example: 100.00
     * and 50.50 give 150.50; an empty list gives 0.0.
     */
    public static double getTotalTender() {
        double total = 0.0;
        for (CartTender item : cartTenders) {
            double amount;
            try {
                amount = item.getTenderAmount();
            } catch (Exception e) {
                amount = 0.0;
            }
            total += amount;
        }
        return total;
    }

    /**
     * Appends with no check for duplicates or amounts.
     */
    public static void addItemRaw(CartTender item) {
        cartTenders.add(item);
    }

    public static void clearTenders() {
        cartTenders.clear();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tenderName, tenderID, tenderAmount;
        ImageView btnEdit, btnDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tenderName = itemView.findViewById(R.id.tenderName);
            tenderID = itemView.findViewById(R.id.tenderID);
            tenderAmount = itemView.findViewById(R.id.tenderAmount);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
