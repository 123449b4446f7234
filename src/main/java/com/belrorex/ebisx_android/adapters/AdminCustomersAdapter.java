/*
 * Lists customers in a RecyclerView using the shared item row layout, with the name, the customer
 * id, an image loaded by Glide, and edit and delete buttons. The buttons are shown only for
 * Administrator or Standard roles. Edit opens CustomerCardActivity with the customer id. Delete
 * asks for confirmation and then runs deleteCustomer, which posts the id to the backend delete
 * endpoint without blocking. Once the server reports success, it removes the matching entry on the
 * UI thread, and because the constructor keeps the caller's list by reference, the caller sees the
 * removal.
 */
package com.belrorex.ebisx_android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.CustomerCardActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.CustomerModel;
import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AdminCustomersAdapter extends RecyclerView.Adapter<AdminCustomersAdapter.ViewHolder> {
    /**
     * Must be an Activity, since the delete callbacks cast it to post work to the UI thread.
     */
    Context ctx;
    ArrayList<CustomerModel> list;
    /**
     * db_name is sent with each delete; userType controls button visibility on every bind.
     */
    private String db_name, userType;
    AdminCustomersAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(AdminCustomersAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAddToCart(CustomerModel customer);
    }
    public AdminCustomersAdapter(ArrayList<CustomerModel> list, Context ctx, String userType, String db_name) {
        this.list = list;
        this.ctx = ctx;
        this.userType = userType;
        this.db_name = db_name;
    }

    @NonNull
    @Override
    public AdminCustomersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // row_item is the same layout the item adapter uses, so its field names refer to items,
        // not customers.
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_item, parent, false);
        return new AdminCustomersAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdminCustomersAdapter.ViewHolder h, int position) {
        CustomerModel m = list.get(position);
        h.txtItemName.setText(m.getCustomername());
        // The layout's price field is reused here to show the customer id.
        h.txtItemPrice.setText(m.getCustomerid());

        // The stored image path is appended to the backend base URL; the placeholder shows while
        // loading and stays if the load fails.
        Glide.with(ctx)
                .load("https://backend.example/" + m.getCustomerimage())
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(h.imgItem);

        h.btnEdit.setOnClickListener(v -> {
            Intent i = new Intent(ctx, CustomerCardActivity.class);
            // The customer id is the key for both the edit screen extra and the delete request's
            // record_id.
            i.putExtra("customerid", m.getCustomerid());
            ctx.startActivity(i);
        });
        // The request is only sent after Confirm; Cancel just dismisses the dialog.
        h.btnDelete.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Confirmation")
                    .setMessage("Delete Customer?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        deleteCustomer(m.getCustomerid(), m);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });

        // Administrator and Standard users may edit and delete
        if ("Administrator".equalsIgnoreCase(userType)) {
            // Role names match case-insensitively; a null or unrecognised role falls through to
            // the last branch, which hides both buttons.
            h.btnEdit.setVisibility(View.VISIBLE);
            h.btnDelete.setVisibility(View.VISIBLE);
        } else if ("Standard".equalsIgnoreCase(userType)) {
            h.btnEdit.setVisibility(View.VISIBLE);
            h.btnDelete.setVisibility(View.VISIBLE);
        } else {
            // Any other role
            h.btnEdit.setVisibility(View.GONE);
            h.btnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtItemName, txtItemPrice;
        ShapeableImageView imgItem;
        ImageButton btnDelete, btnEdit;
        ViewHolder(@NonNull View v) {
            super(v);
            txtItemName = v.findViewById(R.id.txtItemName);
            txtItemPrice = v.findViewById(R.id.txtItemPrice);
            imgItem = v.findViewById(R.id.imgItem);
            btnDelete = v.findViewById(R.id.btnDelete);
            btnEdit = v.findViewById(R.id.btnEdit);
        }
    }

    /**
     * item is carried into the callback so the row is located by value after the response, not by
     * the position it had when bound.
     */
    private void deleteCustomer(String customerId, CustomerModel item) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("record_id", customerId)
                .add("record_type", "customer")
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_deleterecord.php")
                .post(body)
                .build();

        // OkHttp calls back on a background thread, which is why both outcomes hop to the UI
        // thread before touching toasts, the list or the adapter.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) ctx).runOnUiThread(() ->
                        Toast.makeText(ctx, "Delete failed", Toast.LENGTH_SHORT).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is needed, so the body is closed before the check; a non-2xx
                // reply ends here silently with the list unchanged.
                response.close();
                if (!response.isSuccessful()) return;

                // The row is found again: a refresh may have moved or dropped it meanwhile.
                ((Activity) ctx).runOnUiThread(() -> {
                    // indexOf uses CustomerModel's equals, or identity if it defines none; a
                    // result of -1 skips the removal but the toast still appears.
                    int position = list.indexOf(item);
                    if (position >= 0) {
                        list.remove(position);
                        notifyItemRemoved(position);
                        // Example: deleting position 2 of 6 leaves 5 entries;
                        // notifyItemRangeChanged(2, 5) marks the rows from 2 onward for rebinding.
                        notifyItemRangeChanged(position, list.size());
                    }
                    Toast.makeText(ctx, "Customer deleted", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
