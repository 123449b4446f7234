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
import com.belrorex.ebisx_android.SuperBotChatRuleCardActivity;
import com.belrorex.ebisx_android.models.SuperBotUnresolvedModel;

import java.util.ArrayList;

/**
 * Lists the messages the chat assistant could not answer: sender, message and time. Tapping a row
 * opens the rule card to write a rule for that message.
 */
public class SuperBotUnresolvedAdapter extends RecyclerView.Adapter<SuperBotUnresolvedAdapter.ViewHolder> {
    ArrayList<SuperBotUnresolvedModel> list;
    Context ctx;

    public SuperBotUnresolvedAdapter(ArrayList<SuperBotUnresolvedModel> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_superbot_unresolved, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        SuperBotUnresolvedModel m = list.get(position);
        h.tvName.setText(m.getSender());
        h.txtMessage.setText(m.getChatmessage());
        h.txtTime.setText(m.getMsgdatetime());

        // The card loads the message by its id and drafts a new rule from it.
        h.itemView.setOnClickListener(v -> {
            Intent i = new Intent(ctx, SuperBotChatRuleCardActivity.class);
            i.putExtra("unique_id", m.getUnique_id());
            i.putExtra("status_type", "Unresolved");
            ctx.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, txtMessage, txtTime;

        ViewHolder(@NonNull View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            txtMessage = v.findViewById(R.id.txtMessage);
            txtTime = v.findViewById(R.id.txtTime);
        }
    }
}
