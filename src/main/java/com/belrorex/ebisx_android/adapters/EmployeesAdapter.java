/*
 * Lists employees with name, id number and photo, and shows edit and delete buttons depending on
 * the user type given to the constructor. Edit opens the employee card screen with the employee's
 * unique id; delete asks for confirmation and then posts a delete request carrying that id and the
 * stored database name. OkHttp delivers the reply on a background thread, so list changes and
 * toasts are moved onto the UI thread of the context, which the cast requires to be an Activity.
 * The list is shared with the caller and shrinks when a delete succeeds.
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

import com.belrorex.ebisx_android.EmployeeCardActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.CustomerModel;
import com.belrorex.ebisx_android.models.EmployeesModel;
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

public class EmployeesAdapter extends RecyclerView.Adapter<EmployeesAdapter.ViewHolder> {

    OnItemClickListener listener;
    ArrayList<EmployeesModel> list;
    Context ctx;
    /**
     * Compared case-insensitively against two role names; any other value, null included, hides
     * both buttons.
     */
    private String userType;
    /**
     * Sent as the db_name field of the delete request form.
     */
    private String db_name;



    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public EmployeesAdapter(ArrayList<EmployeesModel> list, Context ctx, String userType, String db_name){
        this.list = list;
        this.ctx = ctx;
        this.userType=userType;
        this.db_name=db_name;
    }


    @NonNull
    @Override
    public EmployeesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_item, parent, false);
        return new EmployeesAdapter.ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull EmployeesAdapter.ViewHolder h, int position) {

        EmployeesModel m = list.get(position);
        // Shown as last name, one space, then first name.
        h.txtItemName.setText(m.getLastname() + " " + m.getFirstname());
        h.txtItemPrice.setText(m.getId_number());
        // The model's photo path is appended to a fixed server base; the placeholder shows while
        // loading and also when the load fails.
        Glide.with(ctx)
                .load("https://ebisx.example/"+ m.getImage_location())
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(h.imgItem);

        h.btnEdit.setOnClickListener(v -> {
            Intent i = new Intent(ctx, EmployeeCardActivity.class);
            // The card screen receives the unique id, not the displayed id number, as a string
            // extra under the key emp_id.
            i.putExtra("emp_id", String.valueOf(m.getUnique_id()));
            ctx.startActivity(i);
        });

        h.btnDelete.setOnClickListener(v -> {

            new MaterialAlertDialogBuilder(ctx)
                    .setTitle("Confirmation")
                    .setMessage("Delete Employee?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        // The row is found again by its employee when the reply comes, since rows
                        // may have moved or gone by then.
                        deleteEmployee(String.valueOf(m.getUnique_id()), m);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });



        // Visibility is set explicitly in every branch on every bind, so a recycled holder never
        // keeps the button state of its previous row.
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

    class ViewHolder extends RecyclerView.ViewHolder{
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

    public interface OnItemClickListener {
        void onAddToCart(CustomerModel customer);
    }


    // Sends a delete request for the employee record and removes the row on success
    private void deleteEmployee(String employeeId, EmployeesModel item) {
        // A new client is created for each delete call.
        OkHttpClient client = new OkHttpClient();

        // Posts db_name, the employee's id as record_id, and the fixed record_type employee.
        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("record_id", employeeId)
                .add("record_type", "employee")
                .build();

        Request request = new Request.Builder()
                .url("https://ebisx.example/android_deleterecord.php")
                .post(body)
                .build();

        // enqueue runs the request asynchronously, and both callbacks run off the main thread,
        // which is why each one hops to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            // A network failure shows a short toast and leaves the list untouched.
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) ctx).runOnUiThread(() ->
                        Toast.makeText(ctx, "Delete failed", Toast.LENGTH_SHORT).show()
                );
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A reply with a non-success status returns silently: the row stays and no toast
                // appears.
                if (!response.isSuccessful()) return;

                ((Activity) ctx).runOnUiThread(() -> {
                    // After the removal, the rows below it are rebound so their positions match
                    // the shorter list. A row already gone is left as it is.
                    int position = list.indexOf(item);
                    if (position >= 0) {
                        list.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, list.size());
                    }
                    // The success toast shows even when the row was no longer in the list.
                    Toast.makeText(ctx, "Employee deleted", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
}
