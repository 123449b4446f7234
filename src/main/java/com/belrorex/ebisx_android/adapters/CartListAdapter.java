/*
 * Shows one row per cart and opens CartActivity when a row is tapped. Each tap puts the cart
 * number, the cart type given at construction and the row's status into the Intent, so
 * CartActivity reads those three extras. Every row of one adapter sends the same cart type.
 */
package com.belrorex.ebisx_android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.CartActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.CartListModel;

import java.util.ArrayList;

/**
 * Cart rows (number, customer, date, total, status); a tap opens the cart in CartActivity.
 */
public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.ViewHolder> {
    ArrayList<CartListModel> list;
    /**
     * Used both to inflate rows and to start CartActivity.
     */
    Context ctx;
    /**
     * Passed unchanged as "cart_type" for every row.
     */
    String cart_type;

    public CartListAdapter(ArrayList<CartListModel> list, Context ctx, String cart_type) {
        this.list = list;
        this.ctx = ctx;
        this.cart_type = cart_type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.cart_list_item, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        CartListModel m = list.get(position);
        h.txtCartId.setText("Cart #" + m.getTransno());
        h.txtCartCustomer.setText(m.getCustomername());
        h.txtCartDate.setText(m.getTransdate());
        // A null gross total is shown as ₱0.00 instead of being formatted; any other value gets
        // two decimals.
        h.txtCartTotal.setText("₱" + String.format("%.2f", m.getGrosstotal() == null ? 0 : m.getGrosstotal()));
        h.txtStatus.setText(m.getStatus());
        h.itemView.setOnClickListener(v -> {
            Intent i = new Intent(ctx, CartActivity.class);
            // The transaction number is sent as the cart id that CartActivity opens.
            i.putExtra("cart_id", m.getTransno());
            i.putExtra("cart_type", cart_type);
            i.putExtra("cart_status", m.getStatus());
            ctx.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCartId, txtCartCustomer, txtCartDate, txtCartTotal, txtStatus;

        ViewHolder(@NonNull View v) {
            super(v);
            txtCartId = v.findViewById(R.id.txtCartId);
            txtCartCustomer = v.findViewById(R.id.txtCartCustomer);
            txtCartDate = v.findViewById(R.id.txtCartDate);
            txtCartTotal = v.findViewById(R.id.txtCartTotal);
            txtStatus = v.findViewById(R.id.txtStatus);
        }
    }
}
