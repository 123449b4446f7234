/*
 * Shows tax records as rows of description, id and rate, with edit and delete icons whose
 * visibility depends on the user role. Edit opens TaxCardActivity with the tax id. Delete asks for
 * confirmation, then deleteTax posts a form to the server through OkHttp off the main thread. Only
 * a successful reply makes the UI-thread callback remove the row from the list and notify the
 * RecyclerView, which keeps the list and the adapter in step. The list passed in is kept by
 * reference, so its owner sees these removals.
 */
package com.belrorex.ebisx_android.adapters;

import android.annotation.SuppressLint;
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
import com.belrorex.ebisx_android.TaxCardActivity;
import com.belrorex.ebisx_android.models.TaxesModel;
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

public class TaxesAdapter
        extends RecyclerView.Adapter<TaxesAdapter.ViewHolder> {

    /**
     * Backing rows, bound by position and shrunk by deleteTax on the UI thread.
     */
    ArrayList<TaxesModel> list;
    /**
     * Used to inflate rows, start activities and show dialogs. It must be an Activity, because the
     * network callbacks cast it to post work to the UI thread.
     */
    Context ctx;
    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAddToCart(TaxesModel tax);
    }

    /**
     * Compared ignoring case to decide which row buttons show; null or any other value hides them.
     */
    private String userType;
    /**
     * Sent with every delete request as the db_name form field.
     */
    String db_name;

    public TaxesAdapter(ArrayList<TaxesModel> list,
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

        // Inflated with attachToRoot false, because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(ctx)
                .inflate(R.layout.row_cart_tender, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(
            @NonNull ViewHolder h, int position) {

        TaxesModel m = list.get(position);

        h.tenderName.setText(m.getTax_description());
        h.tenderID.setText(m.getTax_id());
        // The rate is shown in its plain String.valueOf form, with no rounding or unit added.
        h.tenderAmount.setText(String.valueOf(m.getTax_rate()));

        // Listeners are set again on every bind, because holders are reused and must act on the
        // current row's model.
        h.btnEdit.setOnClickListener(v -> {
            Intent i = new Intent(ctx, TaxCardActivity.class);
            i.putExtra("tax_id", m.getTax_id());
            ctx.startActivity(i);
        });

        h.btnDelete.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Confirmation")
                    .setMessage("Delete Tax?")
                    .setPositiveButton("Confirm",
                            (dialog, which) -> {
                                // The row is found again by its model when the reply comes, as
                                // another delete may have moved it since Confirm was pressed.
                                deleteTax(m.getTax_id(), m);
                            })
                    .setNegativeButton("Cancel",
                            (dialog, which) -> dialog.dismiss())
                    .show();
        });

        // Every branch sets both buttons, so a recycled holder never keeps an earlier row's
        // visibility. Administrator and Standard give the same result, while null or any other
        // role hides both buttons.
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

        TextView tenderName,
                tenderID,
                tenderAmount;

        ImageView btnEdit,
                btnDelete;

        ViewHolder(View v) {
            super(v);
            tenderName = v.findViewById(R.id.tenderName);
            tenderID = v.findViewById(R.id.tenderID);
            tenderAmount = v.findViewById(R.id.tenderAmount);
            btnEdit = v.findViewById(R.id.btnEdit);
            btnDelete = v.findViewById(R.id.btnDelete);
        }
    }

    private void deleteTax(String taxId, TaxesModel item) {

        // A new client is built for each delete.
        OkHttpClient client = new OkHttpClient();

        // The tax id goes under "tax_id" with record_type "tax". UnitsAdapter posts to the same
        // address with "record_id" and "unit".
        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("tax_id", taxId)
                .add("record_type", "tax")
                .build();

        Request request = new Request.Builder()
                .url("https://api.pos-service.example/android_deleterecord.php")
                .post(body)
                .build();

        // enqueue returns at once. The callbacks arrive on a background thread, so each one moves
        // to the UI thread before touching views or the list.
        client.newCall(request).enqueue(new Callback() {
            // Reached only on network or I/O errors; an HTTP error status goes to onResponse
            // instead.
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
                // The body is never read, so it is closed at once, and the status code stays
                // readable afterwards. A non-2xx reply returns here with no toast, and the row
                // stays.
                response.close();
                if (!response.isSuccessful()) return;

                ((Activity) ctx).runOnUiThread(() -> {
                    // -1 means the row is already gone, for example after the list was reloaded.
                    // Then nothing is removed, but the toast still shows.
                    int position = list.indexOf(item);
                    if (position >= 0) {
                        list.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows after the removed one, since each has moved up one
                        // place.
                        notifyItemRangeChanged(position,list.size());
                    }
                    Toast.makeText(ctx,
                            "Tax deleted",
                            Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
