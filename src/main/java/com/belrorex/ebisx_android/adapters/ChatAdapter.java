/*
 * Shows chat messages in a RecyclerView, choosing one of three row layouts per message: a pending
 * row for messages still being sent, a row for messages whose sender matches the id given to the
 * constructor, and a row for everyone else. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder tells the holders apart by class
 * to fill in text. The list passed to the constructor is kept by reference, so the caller must
 * call the notify methods after changing it.
 */
package com.belrorex.ebisx_android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.ChatMessage;
import com.belrorex.ebisx_android.R;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; the values
     * only need to differ from one another.
     */
    private static final int VIEW_TYPE_ME = 1;
    private static final int VIEW_TYPE_OTHER = 2;
    private static final int VIEW_TYPE_SENDING = 3;
    private List<ChatMessage> list;
    /**
     * Id of the current user; a message whose sender_id equals it is drawn as the user's own.
     */
    private int myId;

    public ChatAdapter(List<ChatMessage> list, int myId) {
        this.list = list;
        this.myId = myId;
    }

    private static final int LEFT = 0;
    private static final int RIGHT = 1;


    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = list.get(position);

        // An id of -1 marks a message that is still being sent
        if (msg.id == -1) {
            // Checked before the sender test, so even the user's own message shows the pending row
            // until it has a real id.
            return VIEW_TYPE_SENDING;
        }

        // Reached only for messages with a real id; with myId 7, a message from sender 7 gets
        // VIEW_TYPE_ME and one from sender 9 gets VIEW_TYPE_OTHER.
        if (msg.sender_id == myId) {
            return VIEW_TYPE_ME;
        } else {
            return VIEW_TYPE_OTHER;
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any type other than SENDING or ME falls through to the other-sender layout.
        if (viewType == VIEW_TYPE_SENDING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_sent, parent, false);
            return new SendingViewHolder(v);
        }

        if (viewType == VIEW_TYPE_ME) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_me, parent, false);
            return new MeViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_other, parent, false);
            return new OtherViewHolder(v);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ChatMessage msg = list.get(position);

        // Dispatch is by holder class rather than view type, which matches because each type code
        // is created with its own holder class in onCreateViewHolder.
        if (holder instanceof SendingViewHolder) {
            SendingViewHolder vh = (SendingViewHolder) holder;
            vh.txtMessage.setText(msg.getMessage());
            // Pending rows show a fixed status text where the other rows show the creation time.
            vh.txtStatus.setText("Sending\u2026");
        }

        else if (holder instanceof MeViewHolder) {
            MeViewHolder vh = (MeViewHolder) holder;
            vh.txtMessage.setText(msg.getMessage());
            vh.txtTime.setText(msg.getCreated_at());
        }

        else {
            OtherViewHolder vh = (OtherViewHolder) holder;
            vh.txtMessage.setText(msg.getMessage());
            vh.txtTime.setText(msg.getCreated_at());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // --------------------
    // VIEW HOLDERS
    // --------------------

    static class SendingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views of the pending row; onBindViewHolder sets only the message and status text.
         */
        TextView txtMessage, txtStatus;
        ImageView errorIcon;
        ProgressBar sendingProgress;

        SendingViewHolder(@NonNull View itemView) {
            super(itemView);

            txtMessage = itemView.findViewById(R.id.txtMessage);
            errorIcon = itemView.findViewById(R.id.errorIcon);
            sendingProgress = itemView.findViewById(R.id.sendingProgress);
            txtStatus = itemView.findViewById(R.id.txtStatus);
        }
    }

    static class MeViewHolder extends RecyclerView.ViewHolder {

        /**
         * The own and other holders look up the same two ids, each inside its own layout.
         */
        TextView txtMessage, txtTime;

        MeViewHolder(@NonNull View itemView) {
            super(itemView);

            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtTime = itemView.findViewById(R.id.txtTime);
        }
    }

    static class OtherViewHolder extends RecyclerView.ViewHolder {

        TextView txtMessage, txtTime;

        OtherViewHolder(@NonNull View itemView) {
            super(itemView);

            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtTime = itemView.findViewById(R.id.txtTime);
        }
    }


    static class Holder extends RecyclerView.ViewHolder {
        TextView tvMessage;
        Holder(@NonNull View itemView) {
            super(itemView);
            tvMessage = itemView.findViewById(R.id.tvMessage);
        }
    }
}
