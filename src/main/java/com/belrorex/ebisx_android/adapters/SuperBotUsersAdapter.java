/*
 * Shows one row per subscriber and opens SuperBotUserCardActivity on tap. The email is both the
 * row's second line and the only key sent to the card, as "useremail", so rows sharing an email
 * open the same card.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.SuperBotUserCardActivity;
import com.belrorex.ebisx_android.models.SuperBotUsersModel;

import java.util.ArrayList;

/**
 * Lists subscribers with their name and email. Tapping a row opens the subscriber card for that
 * email.
 */
public class SuperBotUsersAdapter extends RecyclerView.Adapter<SuperBotUsersAdapter.ViewHolder> {
    ArrayList<SuperBotUsersModel> list;
    Context ctx;

    public SuperBotUsersAdapter(ArrayList<SuperBotUsersModel> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_superbot_user, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        SuperBotUsersModel m = list.get(position);
        // Username and last name joined by a space; a null part prints as the word "null", e.g.
        // "Ada null".
        h.tvName.setText(m.getUsername() + " " + m.getLastname());
        h.txtEmail.setText(m.getEmail());

        h.itemView.setOnClickListener(v -> {
            Intent i = new Intent(ctx, SuperBotUserCardActivity.class);
            // The card receives only this email, not the list position or the model.
            i.putExtra("useremail", m.getEmail());
            ctx.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, txtEmail;

        ViewHolder(@NonNull View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            txtEmail = v.findViewById(R.id.txtEmail);
        }
    }
}
