/*
 * RecyclerView adapter for category rows. Each row shows its itemgroupid with edit and delete
 * icons, and both icons appear only for Administrator and Standard users. Edit opens
 * CategoryCardActivity for that id. Delete asks for confirmation; deleteCategory then posts the
 * removal to the server and, on a successful status, drops the row from the list on the UI thread.
 * Because the callbacks cast ctx to Activity, the adapter must be built with an Activity context.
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

import com.belrorex.ebisx_android.CategoryCardActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.CategoriesModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AdminCategoriesAdapter extends RecyclerView.Adapter<AdminCategoriesAdapter.ViewHolder>{

    Context ctx;
    ArrayList<CategoriesModel> list;
    private String userType;
    /**
     * Sent as db_name with every delete request.
     */
    private String db_name;
    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAddToCart(CategoriesModel item);
    }

    public AdminCategoriesAdapter(ArrayList<CategoriesModel> list, Context ctx, String userType, String db_name) {
        this.list = list;
        this.ctx = ctx;
        this.userType = userType;
        this.db_name = db_name;
    }

    @NonNull
    @Override
    public AdminCategoriesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_categories, parent, false);
        return new AdminCategoriesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        CategoriesModel m = list.get(position);
        h.txtCategory.setText(m.getItemgroupid());
        // Both listeners are replaced on each bind and capture this row's m, so a recycled view
        // acts on the category it currently shows.
        h.btnEdit.setOnClickListener(v -> {
            Intent intent = new Intent(ctx, CategoryCardActivity.class);
            intent.putExtra("itemgroupid", m.getItemgroupid());
            ctx.startActivity(intent);
        });
        h.btnDelete.setOnClickListener(v -> {

            new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Confirmation")
                    .setMessage("Delete Category?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        // The model itself is passed along, not the position, because the position
                        // can change before the server answers.
                        deleteCategory(m.getItemgroupid(), m);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .show();
        });


        // The match is case-insensitive; null or any other role hides both icons, and every branch
        // sets both icons because views are recycled.
        if ("Administrator".equalsIgnoreCase(userType)) {
            h.btnEdit.setVisibility(View.VISIBLE);
            h.btnDelete.setVisibility(View.VISIBLE);
        } else if ("Standard".equalsIgnoreCase(userType)) {
            h.btnEdit.setVisibility(View.VISIBLE);
            h.btnDelete.setVisibility(View.VISIBLE);
        } else {
            h.btnEdit.setVisibility(View.GONE);
            h.btnDelete.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCategory;
        ImageButton  btnEdit,btnDelete;

        ViewHolder(View v) {
            super(v);
            txtCategory = v.findViewById(R.id.txtCategory);
            btnEdit = v.findViewById(R.id.btnEdit);
            btnDelete = v.findViewById(R.id.btnDelete);
        }
    }

    private void deleteCategory(String itemgroupid, CategoriesModel item) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("record_id", itemgroupid)
                .add("record_type", "category")
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_deleterecord.php")
                .post(body)
                .build();

        // A failed call shows Delete failed, while a non-2xx answer shows nothing and leaves the
        // row in place.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                ((Activity) ctx).runOnUiThread(() ->
                        Toast.makeText(ctx, "Delete failed", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only the status code is used, and it stays readable after close, so the body is
                // released at once.
                response.close();
                if (response.isSuccessful()) {
                    ((Activity) ctx).runOnUiThread(() -> {
                        // The row is found again, as another delete may have moved it meanwhile.
                        int position = list.indexOf(item);
                        // indexOf uses equals, so the row is matched by identity unless
                        // CategoriesModel overrides equals. A result of -1 means the row is
                        // already gone and nothing is removed, though the toast still shows.
                        if (position >= 0) {
                            list.remove(position);
                            notifyItemRemoved(position);
                            // Example: deleting the second of three rows removes index 1, then
                            // rebinds from index 1 onward so the rows that moved up refresh their
                            // bound position.
                            notifyItemRangeChanged(position, list.size());
                        }
                        Toast.makeText(ctx, "Category deleted", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
}
