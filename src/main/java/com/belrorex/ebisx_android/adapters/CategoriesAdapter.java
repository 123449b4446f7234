/*
 * Shows each category's group id as a row and, on tap, opens ItemsActivity for that category. The
 * cart id fixed at construction goes with every tap, so all categories opened from one list carry
 * the same cart. Only the list, context and cart id are kept from the constructor.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.ItemsActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.CategoriesModel;

import java.util.ArrayList;

/**
 * Lists categories for the sale; a tap opens the items of that category for the current cart.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {
    private final ArrayList<CategoriesModel> list;
    private final Context context;
    private final int currentCartId;

    public CategoriesAdapter(ArrayList<CategoriesModel> list, Context context, String usertype, int currentCartId, String db_name) {
        this.list = list;
        this.context = context;
        this.currentCartId = currentCartId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_cart_categories, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoriesModel m = list.get(position);
        // The group id itself is the label; no separate display name is used.
        holder.txtCategory.setText(m.getItemgroupid());
        holder.itemView.setOnClickListener(v -> {
            Intent i = new Intent(context, ItemsActivity.class);
            // "categoryid" carries the same group id that is shown, and "cart_id" goes as an int,
            // so the receiver must read it with getIntExtra.
            i.putExtra("categoryid", m.getItemgroupid());
            i.putExtra("cart_id", currentCartId);
            context.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCategory;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCategory = itemView.findViewById(R.id.txtCategory);
        }
    }
}
