/*
 * Lists catalogue items in a RecyclerView, with each row showing the item id, its price and an
 * image loaded by Glide. Edit and delete buttons appear only for Administrator or Standard roles.
 * Edit launches ItemCardActivity with the item id. Delete asks for confirmation, then deleteItem
 * posts the id to the backend delete endpoint asynchronously. A success status removes the entry
 * from the list on the UI thread, and since the list is the caller's own reference, the caller's
 * data changes too.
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

import com.belrorex.ebisx_android.ItemCardActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.ItemModel;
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

public class AdminItemsAdapter extends RecyclerView.Adapter<AdminItemsAdapter.ViewHolder> {
    /**
     * Must be an Activity; the network callbacks cast it to run on the UI thread.
     */
    Context ctx;
    ArrayList<ItemModel> list;
    /**
     * db_name travels with each delete request, while userType decides button visibility during
     * every bind.
     */
    private String db_name, userType;
    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAddToCart(ItemModel item);
    }
    public AdminItemsAdapter(ArrayList<ItemModel> list, Context ctx, String userType, String db_name) {
        this.list = list;
        this.ctx = ctx;
        this.userType = userType;
        this.db_name = db_name;
    }

    @NonNull
    @Override
    public AdminItemsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView adds the row itself; parent supplies the layout
        // params.
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_item, parent, false);
        return new AdminItemsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdminItemsAdapter.ViewHolder h, int position) {
        ItemModel m = list.get(position);
        // The item id, not a display name, fills the title field.
        h.txtItemName.setText(m.getItemid());
        // getPrice() is dereferenced directly, so a model with a null price throws here during
        // binding.
        h.txtItemPrice.setText(m.getPrice().toString());

        // The image path is appended to the backend base URL; the placeholder covers both loading
        // and a failed load.
        Glide.with(ctx)
                .load("https://backend.example/" + m.getImagelocation())
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(h.imgItem);

        h.btnEdit.setOnClickListener(v -> {
            Intent i = new Intent(ctx, ItemCardActivity.class);
            // The item id keys both the edit screen extra and the record_id sent on delete.
            i.putExtra("itemid", m.getItemid());
            ctx.startActivity(i);
        });
        // Deletion happens only after Confirm; Cancel closes the dialog and leaves everything
        // unchanged.
        h.btnDelete.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Confirmation")
                    .setMessage("Delete Item?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        deleteItem(m.getItemid(), m);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });

        // Administrator and Standard users may edit and delete
        if ("Administrator".equalsIgnoreCase(userType)) {
            // Role names match case-insensitively; null or any other role reaches the final branch
            // and hides both buttons.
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
        ImageButton btnEdit, btnDelete;
        ViewHolder(@NonNull View v) {
            super(v);
            txtItemName = v.findViewById(R.id.txtItemName);
            txtItemPrice = v.findViewById(R.id.txtItemPrice);
            imgItem = v.findViewById(R.id.imgItem);
            btnEdit = v.findViewById(R.id.btnEdit);
            btnDelete = v.findViewById(R.id.btnDelete);
        }
    }

    /**
     * item is kept so that, when the reply arrives, the entry is searched for by value rather than
     * by its bind-time position.
     */
    private void deleteItem(String itemId, ItemModel item) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("record_id", itemId)
                .add("record_type", "item")
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_deleterecord.php")
                .post(body)
                .build();

        // Callbacks run on an OkHttp background thread, so list edits, adapter notifications and
        // toasts are all posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) ctx).runOnUiThread(() ->
                        Toast.makeText(ctx, "Delete failed", Toast.LENGTH_SHORT).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed before the status check because only the code matters; a
                // non-2xx code returns without any feedback.
                response.close();
                if (!response.isSuccessful()) return;

                // The row is found again: a refresh may have moved or dropped it meanwhile.
                ((Activity) ctx).runOnUiThread(() -> {
                    // indexOf relies on ItemModel's equals, which falls back to identity if not
                    // overridden; -1 skips removal, yet the toast still shows.
                    int position = list.indexOf(item);
                    if (position >= 0) {
                        list.remove(position);
                        notifyItemRemoved(position);
                        // Example: 4 rows, position 0 deleted; 3 remain and
                        // notifyItemRangeChanged(0, 3) rebinds them from the top.
                        notifyItemRangeChanged(position, list.size());
                    }
                    Toast.makeText(ctx, "Item deleted", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
