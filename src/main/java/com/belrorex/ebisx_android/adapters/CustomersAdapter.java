/*
 * Lists customers with a name, an id and an editable copy of the name in each row. When the add
 * button is pressed, the text in the edit field is written back into that row's model before the
 * model goes to the listener, so the listener sees the edited name. The adapter shares the list
 * passed to its constructor rather than copying it.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.CustomerModel;

import java.util.ArrayList;

public class CustomersAdapter extends RecyclerView.Adapter<CustomersAdapter.ViewHolder> {
    ArrayList<CustomerModel> list;
    Context ctx;
    OnItemClickListener listener;

    /**
     * Receives the customer model with its name already replaced by the text of the row's edit
     * field.
     */
    public interface OnItemClickListener {
        void onAddToCart(CustomerModel customer);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public CustomersAdapter(ArrayList<CustomerModel> list, Context ctx){
        this.list = list;
        this.ctx = ctx;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_customer, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        CustomerModel m = list.get(position);
        h.txtCustomerName.setText(m.getCustomername());
        h.txtCustomerID.setText(m.getCustomerid());
        // Each bind refills the edit field from the model, replacing any unsent text left over
        // from the previous customer of a recycled row.
        h.etCustomername.setText(m.getCustomername());

        h.btnAddToCart.setOnClickListener(v -> {
            // Writes into the shared model even when no listener is set, so the edited name stays
            // in the list and appears in the name text on the next bind.
            m.setCustomername(h.etCustomername.getText().toString());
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
        TextView txtCustomerName, txtCustomerID;
        EditText etCustomername;
        Button btnAddToCart;
        ViewHolder(@NonNull View v) {
            super(v);
            txtCustomerName = v.findViewById(R.id.txtCustomerName);
            txtCustomerID = v.findViewById(R.id.txtCustomerID);
            etCustomername = v.findViewById(R.id.etCustomername);
            btnAddToCart = v.findViewById(R.id.btnAddToCart);
        }
    }
}
