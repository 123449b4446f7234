/*
 * RecyclerView adapter that shows one AccountsModel per row in the row_cart_tender layout, putting
 * the account name, description and account type into the three text views. Each row's edit icon
 * opens AccountCardActivity for that account, and userType decides whether the icon is shown.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.AccountCardActivity;
import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.AccountsModel;

import java.util.ArrayList;

public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.ViewHolder> {

    Context ctx;
    ArrayList<AccountsModel> list;
    /**
     * userType is compared case-insensitively in onBindViewHolder; a null value matches neither
     * role and hides the edit icon.
     */
    private String userType;
    AccountsAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(AccountsAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onAddToCart(AccountsModel item);

    }

    public AccountsAdapter(ArrayList<AccountsModel> list, Context ctx,String userType) {
        this.list = list;
        this.ctx = ctx;
        this.userType = userType;
    }

    @NonNull
    @Override
    public AccountsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_cart_tender, parent, false);
        return new AccountsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int position) {
        AccountsModel m = list.get(position);
        h.tenderName.setText(m.getAccountname());
        h.tenderID.setText(m.getDescription());
        h.tenderAmount.setText(m.getAccounttype());

        // Click Edit → open AccountCardActivity with the account name
        h.btnEdit.setOnClickListener(v -> {
            // The listener is replaced on every bind and captures this row's m, so a recycled view
            // opens the account it now shows.
            Intent intent = new Intent(ctx, AccountCardActivity.class);
            intent.putExtra("accountname", m.getAccountname());  // pass original account name
            ctx.startActivity(intent);
        });

        // Visibility is set in every branch because a recycled view keeps whatever state the
        // previous row left.
        if ("Administrator".equalsIgnoreCase(userType)) {
            h.btnEdit.setVisibility(View.VISIBLE);
        } else if ("Standard".equalsIgnoreCase(userType)) {
            h.btnEdit.setVisibility(View.VISIBLE);
        } else {
            h.btnEdit.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views so that each lookup by id happens once per created view, not on every
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tenderName,tenderID,tenderAmount;
        ImageView btnEdit;

        ViewHolder(View v) {
            super(v);
            tenderName = v.findViewById(R.id.tenderName);
            tenderID = v.findViewById(R.id.tenderID);
            tenderAmount = v.findViewById(R.id.tenderAmount);
            btnEdit = v.findViewById(R.id.btnEdit);
        }
    }
}
