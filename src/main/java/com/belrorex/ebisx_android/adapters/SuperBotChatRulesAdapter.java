/*
 * Binds each rule's search text and answer into a two-text row and, on tap, starts
 * SuperBotChatRuleCardActivity with the rule's unique id. The fixed status "All" goes with it,
 * while SuperBotUnresolvedAdapter opens the same activity with "Unresolved"; the two lists differ
 * only in that extra and the id they send.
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
import com.belrorex.ebisx_android.SuperBotChatRuleCardActivity;
import com.belrorex.ebisx_android.models.SuperBotChatRulesModel;

import java.util.ArrayList;

/**
 * Lists the chat assistant's rules with their keyword and reply. Tapping a row opens the rule
 * card in edit mode.
 */
public class SuperBotChatRulesAdapter extends RecyclerView.Adapter<SuperBotChatRulesAdapter.ViewHolder> {
    /**
     * Held by reference; binding and getItemCount read it live, so its owner must call a notify
     * method after changing it.
     */
    ArrayList<SuperBotChatRulesModel> list;
    Context ctx;

    public SuperBotChatRulesAdapter(ArrayList<SuperBotChatRulesModel> list, Context ctx) {
        this.list = list;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.row_superbot_rule, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        SuperBotChatRulesModel m = list.get(position);
        // The keyword text is the rule's search text; the reply text is its stored answer.
        h.txtKeyword.setText(m.getsearchtext());
        h.txtReply.setText(m.getai_answer());

        h.itemView.setOnClickListener(v -> {
            Intent i = new Intent(ctx, SuperBotChatRuleCardActivity.class);
            i.putExtra("unique_id", m.getUnique_id());
            i.putExtra("status_type", "All");
            ctx.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtKeyword, txtReply;

        ViewHolder(@NonNull View v) {
            super(v);
            txtKeyword = v.findViewById(R.id.txtKeyword);
            txtReply = v.findViewById(R.id.txtReply);
        }
    }
}
