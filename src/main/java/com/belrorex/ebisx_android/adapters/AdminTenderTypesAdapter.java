/*
 * Lists tender types in a RecyclerView using the cart tender row layout, with the name, the id and
 * the type, plus edit and delete icons. The icons are shown only for Administrator or Standard
 * roles. Edit opens TenderCardActivity with the tender id. Delete confirms first, then
 * deleteTender posts the id to the backend delete endpoint without blocking. On a success status
 * the entry is removed from the list on the UI thread, and because the caller's list is held by
 * reference, the caller's list shrinks with it.
 */
package com.belrorex.ebisx_android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.TenderCardActivity;
import com.belrorex.ebisx_android.models.TendersModel;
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

public class AdminTenderTypesAdapter extends RecyclerView.Adapter<AdminTenderTypesAdapter.ViewHolder> {
    /**
     * Must be an Activity, because the delete callbacks cast it to use runOnUiThread.
     */
    Context ctx;
    ArrayList<TendersModel> list;
    /**
     * db_name accompanies each delete; userType chooses icon visibility on every bind.
     */
    private String db_name, userType;
    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAddToCart(TendersModel tender);
    }

    public AdminTenderTypesAdapter(ArrayList<TendersModel> list, Context ctx, String userType, String db_name) {
        this.list = list;
        this.ctx = ctx;
        this.userType = userType;
        this.db_name = db_name;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // row_cart_tender's amount field is reused to display the tender type.
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_cart_tender, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        TendersModel m = list.get(position);
        h.tenderName.setText(m.getTendername());
        h.tenderID.setText(m.getTenderid());
        h.tenderAmount.setText(m.getTendertype());

        h.btnEdit.setOnClickListener(v -> {
            Intent i = new Intent(ctx, TenderCardActivity.class);
            // The tender id keys both the edit screen extra and the record_id in the delete
            // request.
            i.putExtra("tenderid", m.getTenderid());
            ctx.startActivity(i);
        });
        // The request goes out only after Confirm; Cancel simply dismisses.
        h.btnDelete.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Confirmation")
                    .setMessage("Delete Tender?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        deleteTender(m.getTenderid(), m);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });

        // Administrator and Standard users may edit and delete
        if ("Administrator".equalsIgnoreCase(userType)) {
            // Role names match case-insensitively; a null or other role falls to the last branch,
            // hiding both icons.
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
        TextView tenderName, tenderID, tenderAmount;
        /**
         * The buttons are plain ImageViews here; click listeners work on any View.
         */
        ImageView btnDelete, btnEdit;
        ViewHolder(@NonNull View v) {
            super(v);
            tenderName = v.findViewById(R.id.tenderName);
            tenderID = v.findViewById(R.id.tenderID);
            tenderAmount = v.findViewById(R.id.tenderAmount);
            btnEdit = v.findViewById(R.id.btnEdit);
            btnDelete = v.findViewById(R.id.btnDelete);
        }
    }

    /**
     * item is passed through so that, when the reply arrives, the entry is located by value.
     */
    private void deleteTender(String tenderid, TendersModel item) {
        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("record_id", tenderid)
                .add("record_type", "tender")
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_deleterecord.php")
                .post(body)
                .build();

        // OkHttp delivers these callbacks off the main thread, so every UI and list change is
        // posted back to it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) ctx).runOnUiThread(() ->
                        Toast.makeText(ctx, "Delete failed", Toast.LENGTH_SHORT).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is read, so the body is closed first; a non-2xx reply returns
                // without a toast or list change.
                response.close();
                if (!response.isSuccessful()) return;

                ((Activity) ctx).runOnUiThread(() -> {
                    // The row is found again, as another delete may have moved it meanwhile.
                    int position = list.indexOf(item);
                    // indexOf uses TendersModel's equals, or identity if there is none; on -1 the
                    // toast still shows.
                    if (position >= 0) {
                        list.remove(position);
                        notifyItemRemoved(position);
                        // Example: 3 rows, position 2 deleted; 2 remain and
                        // notifyItemRangeChanged(2, 2) touches no existing row.
                        notifyItemRangeChanged(position, list.size());
                    }
                    Toast.makeText(ctx, "Tender Type deleted", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
