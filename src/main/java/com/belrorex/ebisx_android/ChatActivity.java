/*
 * Shows and sends the messages of one conversation through two form posts that carry the saved
 * email and database name. loadMessages fetches the whole conversation for the other user's id and
 * replaces the list with it. sendMessage adds the text locally at once and posts it; on success it
 * calls loadMessages again, while notSent removes the local copy on any failure. ChatAdapter gets
 * the signed-in userid from BaseActivity, and the pending message carries the same id as its
 * sender. ChatState.isChatOpen is set on resume and cleared on pause.
 */
package com.belrorex.ebisx_android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.adapters.ChatAdapter;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One conversation with the user whose id comes in the extra "other_email" (0 is the assistant,
 * "Ask LIA"). A sent message shows as sending (id -1) until the server has stored it; the
 * conversation is then loaded again, with the assistant's answer if it gave one.
 */
public class ChatActivity extends BaseActivity {
    RecyclerView recyclerChat;
    EditText txtMessage;
    Button btnSend;
    ChatAdapter chatAdapter;
    /**
     * The backing list of chatAdapter; network replies change it only inside runOnUiThread.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();
    OkHttpClient client = new OkHttpClient();
    String email, db_name, otherName;
    /**
     * A missing extra gives 0, the same value the assistant conversation uses.
     */
    int otherId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        // Empty-string defaults keep the form values from being null.
        email = sp.getString("email", "");
        db_name = sp.getString("db_name", "");

        // other_email carries the other user's int id, not an email.
        otherId = getIntent().getIntExtra("other_email", 0);
        otherName = getIntent().getStringExtra("other_email_name");

        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setTitle(otherName);
        topBar.setNavigationOnClickListener(v -> finish());

        recyclerChat = findViewById(R.id.recyclerChat);
        txtMessage = findViewById(R.id.txtMessage);
        btnSend = findViewById(R.id.btnSend);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Rows fill from the bottom, so a short conversation sits next to the input field.
        layoutManager.setStackFromEnd(true);
        recyclerChat.setLayoutManager(layoutManager);
        // userid is ready here because super.onCreate read it first.
        chatAdapter = new ChatAdapter(messages, userid);
        recyclerChat.setAdapter(chatAdapter);

        btnSend.setOnClickListener(v -> sendMessage());

        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatState.isChatOpen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatState.isChatOpen = false;
    }

    private void loadMessages() {
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .add("other_id", String.valueOf(otherId))
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_getmessages.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(ChatActivity.this,
                        "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    JSONArray arr = new JSONObject(json).getJSONArray("messages");
                    ArrayList<ChatMessage> loaded = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        loaded.add(new ChatMessage(o.optInt("id", 0), o.optInt("sender_id", 0),
                                o.optString("message", ""), o.optString("created_at", "")));
                    }
                    runOnUiThread(() -> {
                        // The server's list replaces everything, including any pending copy with
                        // id -1, so a sent message then appears once, in its stored form.
                        messages.clear();
                        messages.addAll(loaded);
                        chatAdapter.notifyDataSetChanged();
                        // An empty conversation skips the scroll, since there is no position to
                        // scroll to.
                        if (!messages.isEmpty()) recyclerChat.scrollToPosition(messages.size() - 1);
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(ChatActivity.this,
                            "JSON Parse Error", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    private void sendMessage() {
        String text = txtMessage.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        if (text.isEmpty()) return;

        // Shown at once as sending; replaced by the stored copy when the conversation reloads.
        ChatMessage pending = new ChatMessage(-1, userid, text, "");
        messages.add(pending);
        chatAdapter.notifyItemInserted(messages.size() - 1);
        // Scrolls so the new pending message is visible before the server answers.
        recyclerChat.scrollToPosition(messages.size() - 1);
        txtMessage.setText("");

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .add("receiver_id", String.valueOf(otherId))
                .add("message", text)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_sendmessage.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> notSent(pending, "Network failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    JSONObject res = new JSONObject(json);
                    if (res.optBoolean("success", false)) {
                        // The pending copy is not removed here; the reload replaces the whole
                        // list, which takes it out.
                        runOnUiThread(() -> loadMessages());
                    } else {
                        runOnUiThread(() -> notSent(pending, res.optString("message", "Message not sent")));
                    }
                } catch (Exception e) {
                    runOnUiThread(() -> notSent(pending, "JSON Parse Error"));
                }
            }
        });
    }

    /** Takes a message that failed back out of the list. */
    private void notSent(ChatMessage pending, String why) {
        // A reload may already have replaced the list, so the copy can be gone; in that case only
        // the toast is shown.
        int at = messages.indexOf(pending);
        if (at >= 0) {
            messages.remove(at);
            chatAdapter.notifyItemRemoved(at);
        }
        Toast.makeText(this, why, Toast.LENGTH_SHORT).show();
    }
}
