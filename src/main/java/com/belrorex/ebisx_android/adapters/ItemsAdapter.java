/*
 * Lists items as cards with the item id, price and image, each with an add-to-cart button that
 * passes the row's model to the listener set through setOnItemClickListener. Images are loaded by
 * Glide from a fixed server base joined with the model's image path, with a placeholder while
 * loading and on error. The list passed to the constructor is kept by reference, so the caller
 * must notify after changing it.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.ItemModel;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {
    ArrayList<ItemModel> list;
    Context ctx;
    OnItemClickListener listener;
    private String userType;
    private String db_name;


    public interface OnItemClickListener {
        void onAddToCart(ItemModel item);
    }



    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public ItemsAdapter(ArrayList<ItemModel> list, Context ctx, String userType, String db_name){
        this.list = list;
        this.ctx = ctx;
        this.userType=userType;
        this.db_name=db_name;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.cart_item_list, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        ItemModel m = list.get(position);
        // The name text view shows the item id.
        h.txtItemName.setText(m.getItemid());
        // toString is called on the price directly, so every item must have a non-null price.
        h.txtItemPrice.setText(m.getPrice().toString());
        Glide.with(ctx)
                .load("https://ebisx.example/"+ m.getImagelocation())
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(h.imgItem);

        // The handler is reset on every bind so a recycled card reports its current item; with no
        // listener set, the click does nothing.
        h.btnAddToCart.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddToCart(m);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView txtItemName, txtItemPrice;
        ShapeableImageView imgItem;
        ImageButton btnAddToCart;
        ViewHolder(@NonNull View v) {
            super(v);
            txtItemName = v.findViewById(R.id.txtItemName);
            txtItemPrice = v.findViewById(R.id.txtItemPrice);
            imgItem = v.findViewById(R.id.imgItem);
            btnAddToCart = v.findViewById(R.id.btnAddToCart);
        }
    }
}
