/*
 * Shows unit ids in category-style rows, with edit and delete buttons gated by role and a search
 * button hidden for every role. Edit opens UnitCardActivity with the id under "unitid". Delete
 * asks for confirmation, then deleteUnit posts the id to the server asynchronously. On a
 * successful reply the matching model is removed from the list on the UI thread and the adapter is
 * notified; on a network failure only a toast appears.
 */
package com.belrorex.ebisx_android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.UnitCardActivity;
import com.belrorex.ebisx_android.models.CostCenterModel;
import com.belrorex.ebisx_android.models.UnitsModel;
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

public class UnitsAdapter extends RecyclerView.Adapter<UnitsAdapter.ViewHolder> {

    /**
     * Kept by reference; deleteUnit removes entries from it on the UI thread.
     */
    ArrayList<UnitsModel> list;
    /**
     * Must be an Activity, because the delete callbacks cast it to reach runOnUiThread.
     */
    Context ctx;
    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAddToCart(CostCenterModel costCenter);
    }

    private SharedPreferences sp;
    /**
     * Matched ignoring case; null or unknown roles hide edit and delete.
     */
    private String userType;
    /**
     * Added to every delete form as db_name.
     */
    private String db_name;

    public UnitsAdapter(ArrayList<UnitsModel> list,
                        Context ctx,
                        String userType,
                        String db_name) {
        this.list = list;
        this.ctx = ctx;
        this.userType = userType;
        this.db_name = db_name;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        // Reuses the category row layout; only its text view and three buttons are bound.
        View v = LayoutInflater.from(ctx)
                .inflate(R.layout.row_categories, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(
            @NonNull ViewHolder h, int position) {

        UnitsModel m = list.get(position);

        // The unit id itself is the displayed text.
        h.txtCategory.setText(m.getUnitid());

        // Set on each bind, so a recycled holder's buttons act on the current model.
        h.btnEdit.setOnClickListener(v -> {
            Intent i = new Intent(ctx, UnitCardActivity.class);
            i.putExtra("unitid", m.getUnitid());
            ctx.startActivity(i);
        });

        h.btnDelete.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Confirmation")
                    .setMessage("Delete Unit?")
                    .setPositiveButton("Confirm",
                            (dialog, which) -> {
                                // Passes the unit id to deleteUnit. The row is found again by its
                                // model when the reply comes, as another delete may have moved it.
                                deleteUnit(m.getUnitid(), m);
                            })
                    .setNegativeButton("Cancel",
                            (dialog, which) -> dialog.dismiss())
                    .show();
        });

        // All three branches set every button, since a recycled holder would otherwise keep its
        // old visibility; btnSearch is GONE in each branch.
        if ("Administrator".equalsIgnoreCase(userType)) {

            h.btnEdit.setVisibility(View.VISIBLE);
            h.btnDelete.setVisibility(View.VISIBLE);
            h.btnSearch.setVisibility(View.GONE);

        } else if ("Standard".equalsIgnoreCase(userType)) {
            h.btnEdit.setVisibility(View.VISIBLE);
            h.btnDelete.setVisibility(View.VISIBLE);
            h.btnSearch.setVisibility(View.GONE);

        } else {
            h.btnDelete.setVisibility(View.GONE);
            h.btnEdit.setVisibility(View.GONE);
            h.btnSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtCategory;
        ImageButton btnSearch, btnEdit, btnDelete;

        ViewHolder(View v) {
            super(v);
            txtCategory = v.findViewById(R.id.txtCategory);
            btnSearch = v.findViewById(R.id.btnSearch);
            btnEdit = v.findViewById(R.id.btnEdit);
            btnDelete = v.findViewById(R.id.btnDelete);
        }
    }

    private void deleteUnit(String unitid, UnitsModel item) {

        // A new client is built for each request.
        OkHttpClient client = new OkHttpClient();

        // The id goes under "record_id" with record_type "unit", while TaxesAdapter posts to the
        // same address with "tax_id" and "tax".
        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("record_id", unitid)
                .add("record_type", "unit")
                .build();

        Request request = new Request.Builder()
                .url("https://api.pos-service.example/android_deleterecord.php")
                .post(body)
                .build();

        // Returns at once; both callbacks run off the main thread.
        client.newCall(request).enqueue(new Callback() {
            // Only transport errors land here; an HTTP error status goes to onResponse.
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) ctx).runOnUiThread(() ->
                        Toast.makeText(ctx,
                                "Delete failed",
                                Toast.LENGTH_SHORT).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is unused, so it is closed first. isSuccessful reads the status already
                // received, so a 4xx or 5xx reply quietly leaves the row in place.
                response.close();
                if (!response.isSuccessful()) return;

                ((Activity) ctx).runOnUiThread(() -> {
                    // Looked up when the reply arrives. -1 means the unit is no longer listed, and
                    // then only the toast shows.
                    int position = list.indexOf(item);
                    if (position >= 0) {
                        list.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows that moved up after the removal.
                        notifyItemRangeChanged(position,list.size());
                    }
                    Toast.makeText(ctx,
                            "Unit deleted",
                            Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
