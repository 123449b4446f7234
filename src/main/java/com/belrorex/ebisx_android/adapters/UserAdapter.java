/*
 * Lists users with avatar, name and time. In chat mode, the second line is the last message cut to
 * ten characters, with "You: " when the viewer sent it, followed by a small grey time, and tapping
 * a row passes that user to the listener. In any other mode, the second line is the email and rows
 * get no click handler. Avatars load through Glide from the server's base address joined to each
 * user's image path.
 */
package com.belrorex.ebisx_android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.R;
import com.belrorex.ebisx_android.models.UserModel;
import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    ArrayList<UserModel> list;
    private OnUserClickListener listener;
    Context ctx;
    /**
     * formType must not be null, because bind calls equals on it; only "chat" gets the message
     * line and click handling.
     */
    private String userType, formType;
    /**
     * Id of the viewing user, compared with each message's sender to decide on the "You: " prefix.
     */
    private int userid;

    public interface OnUserClickListener {
        void onUserClick(UserModel user);
    }

    public UserAdapter(ArrayList<UserModel> list,
                            OnUserClickListener listener,
                            Context ctx,
                            String userType,
                            String formType,
                            int userid) {
        this.list = list;
        this.listener = listener;
        this.ctx = ctx;
        this.userType = userType;
        this.formType = formType;
        this.userid = userid;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(ctx)
                .inflate(R.layout.item_chat_user, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(
            @NonNull ViewHolder h, int position) {

        UserModel m = list.get(position);

        h.txtName.setText(m.getUsername());
        h.txtTime.setText(m.getLastMessageTime());

        // The match is case-sensitive, so any other value, even "Chat", takes the email branch.
        if (formType.equals("chat")) {

            // Only the styled time part of ss is used in the end: formatLastMessage takes ss from
            // its newline onward and builds the message text itself.
            String message = m.getLastMessage();
            if (message == null) {
                message = "";
            }
            if (message.length() > 10) {
                message = message.substring(0, 10);
            }

            String time = m.getLastMessageTime();
            // With message "Hello ther" and time "10:30", ss is "Hello ther...\n10:30".
            SpannableString ss = new SpannableString(message + "...\n" + time);

            // Start is the message length plus one, so with 10 characters the spans begin at index
            // 11, the second dot, and cover the newline and time. Only the part from the newline
            // on is kept later.
            int start = message.length() + 1;
            int end = ss.length();

            ss.setSpan(new RelativeSizeSpan(0.75f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            h.txtLastMessage.setText(formatLastMessage(ss, m, m.getSenderid()));

            // A null listener makes taps do nothing.
            h.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onUserClick(m);
                }
            });

        } else {
            h.txtLastMessage.setText(m.getEmail());
        }

        // The image path is appended to the base address unchanged; the placeholder shows while
        // loading and when the load fails.
        Glide.with(ctx)
                .load("https://api.pos-service.example/" + m.getImagelocation())
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(h.imgAvatar);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ShapeableImageView imgAvatar;
        TextView txtName,
                txtLastMessage,
                txtTime;

        ImageButton btnAddToCart,
                btnEdit;

        ViewHolder(View v) {
            super(v);
            imgAvatar = v.findViewById(R.id.imgAvatar);
            txtName = v.findViewById(R.id.txtName);
            txtLastMessage = v.findViewById(R.id.txtLastMessage);
            txtTime = v.findViewById(R.id.txtTime);
        }
    }

    /**
     * Cuts the message to 10 characters plus "..." and adds "You: " when the current user sent it.
     * Example: "Hello there friend" from sender 7 with userid 7 gives "You: Hello ther...", then the
     * grey, small time line of ss. A message of exactly 10 characters is not cut, and a null
     * message gives "" with no prefix.
     */
    private CharSequence formatLastMessage(
            SpannableString ss,
            UserModel m,
            int senderId) {

        String msg = m.getLastMessage();
        if (msg == null) return "";

        if (msg.length() > 10) {
            msg = msg.substring(0, 10) + "...";
        }

        // subSequence of a SpannableString keeps its spans, so the time keeps its small grey style
        // while everything before the newline in ss is dropped.
        return TextUtils.concat((userid == senderId ? "You: " : "") + msg,
                ss.subSequence(ss.toString().lastIndexOf('\n'), ss.length()));
    }
}
