/*
 * Lists chat users fetched page by page from the backend endpoint with OkHttp and shows them in a
 * RecyclerView through UserAdapter, with an "Ask LIA" assistant row first. The first page loads on
 * create, scrolling down loads the next page, and the search action, search end icon, swipe
 * refresh and a two-minute poll while resumed all restart from page 1. Every path goes through
 * fetchItems, and fetchItems and parseJson share currentPage, isLoading, isLastPage and pageCall.
 * That state must only change on the UI thread. Tapping a row opens ChatActivity for that user.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.UserAdapter;
import com.belrorex.ebisx_android.models.UserModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSelectUserActivity extends BaseActivity implements UserAdapter.OnUserClickListener {
    RecyclerView recyclerView;
    ArrayList<UserModel> itemList = new ArrayList<>();
    UserAdapter itemsAdapter;
    String apiUrl = "https://backend.example/android_getchatusers.php";
    OkHttpClient client = new OkHttpClient();
    private Call pageCall;
    ProgressBar progressBar;
    String email, username, usertype, usercenter, userimage, db_name;
    boolean isLoggedIn;
    EditText searchBox;
    /**
     * currentPage is the next page to request; it starts at 1 and advances only after a non-empty
     * page has been applied.
     */
    int currentPage = 1, userid;
    /**
     * Page size sent as "limit"; it also decides the end of paging, since a page with fewer
     * entries than this is treated as the last.
     */
    private final int LIMIT = 20; // items per page
    private boolean isLoading = false, isLastPage = false;
    private SwipeRefreshLayout swipeRefresh;
    private Runnable pollRunnable;
    /**
     * Bound to the main looper, so the poll runnable runs on the UI thread, as the paging state
     * requires.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by onResume and onPause; the poll runnable checks it so a pending tick does nothing once
     * the screen is hidden.
     */
    private boolean isChatVisible = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_select_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(Looper.getMainLooper());
        recyclerView = findViewById(R.id.recyclerItems);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        searchBox = findViewById(R.id.searchBox);

        MaterialToolbar topBar = findViewById(R.id.topBar);

        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        userimage = sp.getString("userimage", null);
        userid = sp.getInt("userid", 0);

        topBar.setNavigationOnClickListener(v -> finish());

        itemsAdapter = new UserAdapter(itemList, this, this, usertype, "chat", userid);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(itemsAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy <= 0) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads the next page when the last item is on screen; e.g. 8 visible children
                // from position 12 gives 8 + 12 = 20, which reaches a total of 20 items.
                if (!isLoading && !isLastPage &&
                        (visibleItemCount + firstVisibleItemPosition >= totalItemCount)) {
                    fetchItems(searchBox.getText().toString().trim());
                }
            }
        });

        apiUrl = "https://backend.example/android_getchatusers.php?db_name=" + db_name + "&email=" + email + "&search=&page=" + currentPage + "&limit=" + LIMIT;
        // Initial load: page 1 with an empty search.
        fetchItems("");

        // A search cancels the in-flight call and clears isLoading first, since fetchItems
        // otherwise drops the request; the list is emptied at once, not when results arrive.
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = searchBox.getText().toString().trim();
                if (pageCall != null) pageCall.cancel();
                isLoading = false;
                currentPage = 1;
                itemList.clear();
                itemsAdapter.notifyDataSetChanged();
                fetchItems(query);
                return true;
            }
            return false;
        });

        TextInputLayout searchLayout = findViewById(R.id.searchLayout);
        // Same restart as the search action, but the list stays on screen until the page 1
        // response replaces it.
        searchLayout.setEndIconOnClickListener(v -> {
            String query = searchBox.getText().toString().trim();
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            fetchItems(query);
        });

        // Unlike the search paths, refresh also clears isLastPage so paging can resume, and it
        // sends the search text untrimmed.
        swipeRefresh.setOnRefreshListener(() -> {
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage = false;
            fetchItems(searchBox.getText().toString());
        });

        loadProfileImage(userimage);
    }

    /**
     * Each query value is escaped with Uri.encode, so a search of "a b" is sent as "a%20b"; page
     * and limit are plain integers.
     */
    private String getApiUrl(int page, String search) {
        return "https://backend.example/android_getchatusers.php?db_name=" + Uri.encode(db_name) + "&email=" + Uri.encode(email) + "&search=" + Uri.encode(search) + "&page=" + page + "&limit=" + LIMIT;
    }

    /**
     * Drops the call while a request is in flight; a search or a refresh cancels that request and
     * clears isLoading first. Every response path of a request not cancelled clears isLoading on
     * the UI thread, so a path that skips it would block all later loads.
     */
    private void fetchItems(String search) {
        if (isLoading) return;
        isLoading = true;

        // The refresh spinner shows only for page 1; later pages load with no indicator.
        swipeRefresh.setRefreshing(currentPage == 1);

        Request request = new Request.Builder()
                .url(getApiUrl(currentPage, search))
                .build();

        // Kept so a later search or refresh can cancel this request.
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call returns without touching the UI; the code that cancelled it has
                // already reset isLoading.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    swipeRefresh.setRefreshing(false);
                    isLoading = false;
                    Toast.makeText(ChatSelectUserActivity.this, "API Error", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread; parsing is posted to the UI
                // thread and skipped if the call was cancelled meanwhile.
                String json = response.body().string();
                Log.d("API_JSON", json);
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
                // Runs on the background thread right after posting, so the count can be from
                // before this page is applied.
                Log.d("RV_COUNT", "Users = " + itemList.size());
            }
        });
    }

    /**
     * Expects an "AllUsers" array; a missing key or bad JSON ends in the parse-error toast. An
     * empty page 1 clears the list, the assistant entry too; a short page is the last.
     */
    private void parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.getJSONArray("AllUsers");

            // parseJson already runs on the UI thread, so this runOnUiThread block runs at once;
            // an empty page stops further paging.
            if (arr.length() == 0) {
                runOnUiThread(() -> {
                    if (currentPage == 1) itemList.clear();
                    itemsAdapter.notifyDataSetChanged();
                    swipeRefresh.setRefreshing(false);
                    isLoading = false;
                    isLastPage = true;
                });
                return;
            }

            ArrayList<UserModel> newList = new ArrayList<>();

            // Always show AI first
            UserModel ai = new UserModel(0, "Ask LIA", "LIA", "",
                    "", "ASSISTANT", "./assets/img/image.jpg", "Lia",
                    "", "", 0);
            // Only page 1 gets the assistant row, so appended pages never duplicate it.
            if (currentPage == 1) newList.add(ai);

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                UserModel model;
                // opt* getters fall back to 0 or "" for missing fields, so a sparse record still
                // parses; only an entry that is not an object throws.
                model = new UserModel(o
                        .optInt("userid", 0),
                        o.optString("username", ""),
                        o.optString("firstname", ""),
                        o.optString("lastname", ""),
                        o.optString("default_dashboard", ""),
                        o.optString("userposition", ""),
                        o.optString("imagelocation", ""),
                        o.optString("email", ""),
                        o.optString("last_message", ""),
                        o.optString("last_message_time", ""),
                        o.optInt("sender_id", 0));
                newList.add(model);
            }

            runOnUiThread(() -> {
                // Page 1 replaces the list; later pages are appended to it.
                if (currentPage == 1) itemList.clear();
                itemList.addAll(newList);
                itemsAdapter.notifyDataSetChanged();
                swipeRefresh.setRefreshing(false);
                isLoading = false;
                // Counts only server entries, not the assistant row: 20 entries leave paging open,
                // 7 mark the last page.
                isLastPage = arr.length() < LIMIT;
                // Advanced after the page is applied, so the next scroll-triggered fetch asks for
                // the following page.
                currentPage++;
            });

        } catch (Exception e) {
            runOnUiThread(() -> {
                swipeRefresh.setRefreshing(false);
                isLoading = false;
                Toast.makeText(ChatSelectUserActivity.this, "JSON Parse Error", Toast.LENGTH_SHORT).show();
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isChatVisible = true;
        // startPolling posts the runnable at once, so every resume reloads page 1 immediately.
        startPolling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isChatVisible = false;
        stopPolling();
    }

    private void startPolling() {
        // Prevents a second self-rescheduling chain when one is already running.
        if (pollRunnable != null) return;

        pollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isChatVisible) return;
                refreshChatUsers();
                // Reschedules itself every POLL_INTERVAL (120000 ms, two minutes) until
                // stopPolling removes it.
                handler.postDelayed(this, POLL_INTERVAL);
            }
        };

        handler.post(pollRunnable);
    }

    private void stopPolling() {
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            // Nulled so the next onResume can start a fresh chain past the guard in startPolling.
            pollRunnable = null;
        }
    }

    /**
     * Unlike search and refresh, a poll skips rather than cancels an in-flight load; otherwise it
     * resets to page 1, so the pages loaded beyond the first are replaced by page 1.
     */
    private void refreshChatUsers() {
        if (isLoading) return;
        currentPage = 1;
        isLastPage = false;
        fetchItems(searchBox.getText().toString().trim());
    }

    private boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Puts getUserid() under the "other_email" extra and getUsername() under "other_email_name";
     * the assistant row sends userid 0.
     */
    @Override
    public void onUserClick(UserModel userModel) {
        Intent intent = new Intent(ChatSelectUserActivity.this, ChatActivity.class);
        intent.putExtra("other_email", userModel.getUserid());
        intent.putExtra("other_email_name", userModel.getUsername());
        startActivity(intent);
    }

    private static final int POLL_INTERVAL = 120000;
}
