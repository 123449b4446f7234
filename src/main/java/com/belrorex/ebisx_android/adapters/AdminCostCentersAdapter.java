/*
 * Shows cost centers as RecyclerView rows, each with an edit and a delete button whose visibility
 * follows the user's role. Binding a row sets edit to open CostCenterCardActivity and delete to
 * open a confirmation dialog that calls deleteCostCenter. That method posts the record to the
 * backend delete endpoint without blocking. On a success status it removes the model from the list
 * on the UI thread. The constructor keeps the caller's list by reference, so a removal here also
 * changes that list.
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

import com.belrorex.ebisx_android.CostCenterCardActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.CostCenterModel;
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

public class AdminCostCentersAdapter extends RecyclerView.Adapter<AdminCostCentersAdapter.ViewHolder> {
    /**
     * Must be an Activity: the delete callbacks cast it to reach runOnUiThread, and it also
     * inflates rows and starts the edit screen.
     */
    Context ctx;
    ArrayList<CostCenterModel> list;
    /**
     * db_name goes into every delete request; userType picks which row buttons are visible.
     */
    private String db_name, userType;
    private SharedPreferences sp;
    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAddToCart(CostCenterModel costCenter);
    }

    public AdminCostCentersAdapter(ArrayList<CostCenterModel> list, Context ctx, String userType, String db_name) {
        this.list = list;
        this.ctx = ctx;
        this.userType = userType;
        this.db_name = db_name;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_categories, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        CostCenterModel m = list.get(position);
        h.txtCategory.setText(m.getCostCenter());

        // The cost center string itself is the id handed to the edit screen and sent as record_id
        // on delete.
        h.btnEdit.setOnClickListener(v -> {
            Intent i = new Intent(ctx, CostCenterCardActivity.class);
            i.putExtra("costcenter_id", m.getCostCenter());
            ctx.startActivity(i);
        });
        // Nothing is sent until Confirm is pressed; Cancel only closes the dialog.
        h.btnDelete.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Confirmation")
                    .setMessage("Delete Center?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        deleteCostCenter(m.getCostCenter(), m);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });

        // Administrator and Standard users may edit and delete; search is always hidden
        if ("Administrator".equalsIgnoreCase(userType)) {
            // Role names match case-insensitively; a null or unknown role falls through to the
            // last branch, which hides all three buttons.
            h.btnEdit.setVisibility(View.VISIBLE);
            h.btnDelete.setVisibility(View.VISIBLE);
            h.btnSearch.setVisibility(View.GONE);
        } else if ("Standard".equalsIgnoreCase(userType)) {
            h.btnEdit.setVisibility(View.VISIBLE);
            h.btnDelete.setVisibility(View.VISIBLE);
            h.btnSearch.setVisibility(View.GONE);
        } else {
            // Any other role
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
        ImageButton btnEdit, btnDelete, btnSearch;

        ViewHolder(@NonNull View v) {
            super(v);
            txtCategory = v.findViewById(R.id.txtCategory);
            btnSearch = v.findViewById(R.id.btnSearch);
            btnEdit = v.findViewById(R.id.btnEdit);
            btnDelete = v.findViewById(R.id.btnDelete);
        }
    }

    /**
     * item is passed along so the row can be found again once the server answers, instead of
     * relying on the position it had when the dialog opened.
     */
    private void deleteCostCenter(String costCenterId, CostCenterModel item) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("record_id", costCenterId)
                .add("record_type", "costcenter")
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_deleterecord.php")
                .post(body)
                .build();

        // enqueue returns at once and OkHttp runs the callbacks on a background thread, so every
        // list and view change below is posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) ctx).runOnUiThread(() ->
                        Toast.makeText(ctx, "Delete failed", Toast.LENGTH_SHORT).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code is used, so the body is closed first; a non-2xx status
                // returns with no toast and no list change.
                response.close();
                if (!response.isSuccessful()) return;

                // The row is found again: a refresh may have moved or dropped it meanwhile.
                ((Activity) ctx).runOnUiThread(() -> {
                    // indexOf compares with the model's equals, which is identity unless
                    // CostCenterModel overrides it; on -1 nothing is removed, but the success
                    // toast still shows.
                    int position = list.indexOf(item);
                    if (position >= 0) {
                        list.remove(position);
                        notifyItemRemoved(position);
                        // Example: with 5 rows and position 1, row 1 is removed, the list drops to
                        // 4, and notifyItemRangeChanged(1, 4) asks the rows from 1 on to rebind.
                        notifyItemRangeChanged(position, list.size());
                    }
                    Toast.makeText(ctx, "Center deleted", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
