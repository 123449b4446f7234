/*
 * Binds each cart line to a row showing description, unit price, quantity and line total, and
 * wires the row's plus and minus buttons. A button hands the bound CartItem to CartManager, then
 * redraws every row and calls the listener so the host screen can recompute its totals. The list
 * is held by reference, not copied, and getItemCount reads its size at each layout, so rows show
 * whatever that same list holds after each change.
 */
package com.belrorex.ebisx_android.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.cart.CartItem;
import com.belrorex.ebisx_android.cart.CartManager;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Cart lines with quantity, price and line total; + and - change the quantity through CartManager
 * (a line at 0 goes) and tell the listener so the screen can show the new total.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    /**
     * Not copied: additions or removals made to this list object elsewhere show up on the next
     * notify.
     */
    List<CartItem> list;
    /**
     * Called after every quantity change with no null check, so it must be non-null.
     */
    OnQuantityChangeListener listener;

    public interface OnQuantityChangeListener {
        void onQuantityChanged();
    }

    public CartAdapter(List<CartItem> list, OnQuantityChangeListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart_item, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        CartItem item = list.get(position);
        h.cartName.setText(item.getDescription());
        // Two decimals with a peso sign, e.g. 12.5 shows as ₱12.50; String.format uses the default
        // locale, so the decimal separator follows it.
        h.cartPrice.setText("₱" + String.format("%.2f", item.getPrice()));
        // Drops trailing zeros and keeps at most two decimals: 3 shows as 3 and 1.25 as 1.25.
        h.cartQty.setText(new DecimalFormat("#.##").format(item.getQty()));
        h.cartTotalPrice.setText("₱" + String.format("%.2f", item.getTotal()));

        // The lambda captures the item object bound here, not the position, so a click acts on the
        // item this row was last bound to.
        h.btnPlus.setOnClickListener(v -> {
            CartManager.increaseQuantity(item);
            // Redraws every row rather than one, so quantity and total texts match whatever the
            // change did to the list, including shifted positions.
            notifyDataSetChanged();
            listener.onQuantityChanged();
        });
        h.btnMinus.setOnClickListener(v -> {
            CartManager.decreaseQuantity(item);
            notifyDataSetChanged();
            listener.onQuantityChanged();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView cartName, cartPrice, cartQty, cartTotalPrice;
        ImageButton btnPlus, btnMinus;

        ViewHolder(@NonNull View v) {
            super(v);
            cartName = v.findViewById(R.id.cartName);
            cartPrice = v.findViewById(R.id.cartPrice);
            cartQty = v.findViewById(R.id.cartQty);
            cartTotalPrice = v.findViewById(R.id.cartTotalPrice);
            btnPlus = v.findViewById(R.id.btnPlus);
            btnMinus = v.findViewById(R.id.btnMinus);
        }
    }
}
