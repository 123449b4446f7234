/*
 * Lists cost centers, one row per entry showing its name with an add button. Pressing the button
 * hands that row's model to the listener set through setOnItemClickListener. The list given to the
 * constructor is used as is, so changes to it need a notify call before they show.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.CostCenterModel;

import java.util.ArrayList;

public class CostCenterAdapter extends RecyclerView.Adapter<CostCenterAdapter.ViewHolder> {
    ArrayList<CostCenterModel> list;
    Context ctx;
    OnItemClickListener listener;

    /**
     * Callback for a row's add button; it receives the model that was bound to that row when the
     * button was pressed.
     */
    public interface OnItemClickListener {
        void onAddToCart(CostCenterModel costCenter);
    }



    /**
     * The click handler reads this field at click time rather than at bind time, so it may be set
     * before or after rows are bound; while it is null, clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public CostCenterAdapter(ArrayList<CostCenterModel> list, Context ctx){
        this.list = list;
        this.ctx = ctx;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_centers, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        CostCenterModel m = list.get(position);
        h.txtCenterName.setText(m.getCostCenter());


        // The handler is replaced on each bind, so a recycled row always reports the model at its
        // current position.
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
        TextView txtCenterName;
        Button btnAddToCart;
        ViewHolder(@NonNull View v) {
            super(v);
            txtCenterName = v.findViewById(R.id.txtCenterName);
            btnAddToCart = v.findViewById(R.id.btnAddToCart);
        }
    }
}
