/*
 * Binds each AdminUsersModel to a row_item row, reusing the row's name and price text views for a
 * user's name and email. The picture path is appended to a fixed server base and loaded with
 * Glide. The edit button opens AdminUserCardActivity with the user's id and is shown only to
 * Administrator and Standard users; the delete button is always hidden.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.AdminUserCardActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.AdminUsersModel;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

/** Rows of the admin's users list: picture, name and email, with edit for admins. */
public class AdminUsersAdapter extends RecyclerView.Adapter<AdminUsersAdapter.ViewHolder> {
    Context ctx;
    ArrayList<AdminUsersModel> list;
    /**
     * One role for the whole list; it decides edit visibility on every row.
     */
    private String userType;

    public AdminUsersAdapter(ArrayList<AdminUsersModel> list, Context ctx, String userType, String db_name) {
        this.list = list;
        this.ctx = ctx;
        this.userType = userType;
    }

    @NonNull
    @Override
    public AdminUsersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_item, parent, false);
        return new AdminUsersAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdminUsersAdapter.ViewHolder h, int position) {
        AdminUsersModel m = list.get(position);
        h.txtItemName.setText(m.getUsername());
        h.txtItemPrice.setText(m.getEmail());

        // A picture that fails to load shows ic_placeholder, which is also shown while loading.
        Glide.with(ctx)
                .load("https://api.example/" + m.getImagelocation())
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(h.imgItem);

        // The listener is set again on every bind, so a recycled row opens the user it now shows,
        // not the one it showed before.
        h.btnEdit.setOnClickListener(v -> {
            Intent i = new Intent(ctx, AdminUserCardActivity.class);
            i.putExtra("user_id", m.getUserid());
            ctx.startActivity(i);
        });
        // Users are not deleted here; Administrator and Standard users may edit
        h.btnDelete.setVisibility(View.GONE);
        // Both visibilities are set on each bind because rows are recycled. equalsIgnoreCase lets
        // "administrator" match, and a null userType hides edit.
        if ("Administrator".equalsIgnoreCase(userType) || "Standard".equalsIgnoreCase(userType)) {
            h.btnEdit.setVisibility(View.VISIBLE);
        } else {
            h.btnEdit.setVisibility(View.GONE);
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
}
