/*
 * Lists chatbot messages from the backend in pages of 20, in one of two modes chosen by the
 * status_type extra. "All" shows rule rows through SuperBotChatRulesAdapter, and "Unresolved"
 * shows unresolved rows through SuperBotUnresolvedAdapter; any other value sets no adapter and
 * fetches nothing. Each mode has a fetch method that GETs one page and a parse method that appends
 * the rows to an accumulated list, copies it into the adapter's list and advances currentPage. The
 * search action, the search icon, scrolling to the end and swipe refresh all drive the same fetch.
 * They share currentPage, isLoading, isLastPage and pageCall, which only the UI thread changes.
 * The New button opens SuperBotChatRuleCardActivity in add mode.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.SuperBotChatRulesAdapter;
import com.belrorex.ebisx_android.adapters.SuperBotUnresolvedAdapter;
import com.belrorex.ebisx_android.models.SuperBotChatRulesModel;
import com.belrorex.ebisx_android.models.SuperBotUnresolvedModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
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

public class SuperBotChatRulesActivity extends BaseActivity {
    SwipeRefreshLayout swipeRefresh;
    MaterialButton btnNew;
    String apiUrl = "https://backend.example/android_getbotrules.php?db_name=DBNAME&usecenter=CENTER";
    OkHttpClient client = new OkHttpClient();
    /**
     * Holds the page request enqueued most recently. Search and refresh cancel it, and its
     * callbacks check isCanceled so a cancelled page neither adds rows nor clears isLoading.
     */
    private Call pageCall;
    String email, db_name, usercenter, username, usertype, userimage;
    boolean isLoggedIn;
    private SuperBotChatRulesAdapter itemsAdapter;
    private SuperBotUnresolvedAdapter unresolved_itemsAdapter;
    ProgressBar progressBar;
    String status_type;
    /**
     * Gathers every page fetched since the last reset. filteredList is the list the adapter holds,
     * and after each page it is refilled from this one.
     */
    private ArrayList<SuperBotChatRulesModel> itemList = new ArrayList<>();
    private ArrayList<SuperBotChatRulesModel> filteredList = new ArrayList<>();
    /**
     * The unresolved counterparts of itemList and filteredList, used in the same way.
     */
    private ArrayList<SuperBotUnresolvedModel> unresolved_itemList = new ArrayList<>();
    private ArrayList<SuperBotUnresolvedModel> unresolved_filteredList = new ArrayList<>();
    RecyclerView recyclerView;
    EditText searchBox;
    /**
     * The next page to request, starting at 1. It advances only after a page has parsed.
     */
    private int currentPage = 1;
    /**
     * Sent as the limit query value, so each page asks for 20 rows.
     */
    private final int LIMIT = 20;
    /**
     * True from the start of a fetch until its result is handled. The scroll listener starts no
     * fetch while it is set, so at most one page is in flight.
     */
    private boolean isLoading = false;
    /**
     * This becomes true once a page comes back empty. A new search or a swipe refresh sets it back
     * to false.
     */
    private boolean isLastPage = false;
    SharedPreferences sp;
    int userid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_super_bot_chat_rules;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        // Decides the mode and the title below, for example "Unresolved Messages".
        status_type = getIntent().getStringExtra("status_type");

        recyclerView = findViewById(R.id.recyclerCarts);
        progressBar = findViewById(R.id.progressBar);
        btnNew = findViewById(R.id.btnNew);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchBox = findViewById(R.id.searchBox);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        TextInputLayout searchLayout = findViewById(R.id.searchLayout);

        // Load user info

        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        userimage = sp.getString("userimage", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);

        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setTitle(status_type+" Messages");
        topBar.setNavigationOnClickListener(v -> finish());

        // Both adapters get the filtered lists, and those lists are only changed in place and then
        // notified. Replacing them with new lists would leave the adapters showing stale data.
        itemsAdapter = new SuperBotChatRulesAdapter(filteredList, this);
        unresolved_itemsAdapter = new SuperBotUnresolvedAdapter(unresolved_filteredList, this);

        if(status_type.equals("All")){
            recyclerView.setAdapter(itemsAdapter);

            apiUrl = "https://backend.example/android_getbotrules.php?status_type="+status_type;

            // Page 1 with an empty search fills the list when the screen opens.
            fetchItems("");

            // A search cancels the page still on its way, restarts at page 1 and clears itemList,
            // so parseJson rebuilds filteredList from the new results only.
            searchBox.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchBox.getText().toString().trim();
                    if (pageCall != null) pageCall.cancel();
                    isLoading = false;
                    currentPage = 1;
                    isLastPage = false;
                    itemList.clear();
                    itemsAdapter.notifyDataSetChanged();
                    fetchItems(query);
                    return true;
                }
                return false;
            });

            // The search icon performs the same reset and fetch as the keyboard's search action.
            searchLayout.setEndIconOnClickListener(v -> {
                String query = searchBox.getText().toString().trim();
                if (pageCall != null) pageCall.cancel();
                isLoading = false;
                currentPage = 1;
                isLastPage = false;
                itemList.clear();
                itemsAdapter.notifyDataSetChanged();
                fetchItems(query);
            });

            // The scroll listener reads its counts from this manager, so it must be the one
            // attached to the RecyclerView.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);

                    // Example: 8 visible rows starting at position 12 gives 8 + 12 = 20, which is
                    // at least the total of 20, so the next page is fetched.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if (!isLoading && !isLastPage) {
                        // findFirstVisibleItemPosition returns -1 when nothing is shown, and the
                        // >= 0 test keeps an empty list from triggering a fetch.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0) {
                            // The next page uses the current search text, so results that are
                            // appended keep matching the query on screen.
                            fetchItems(searchBox.getText().toString().trim());
                        }
                    }
                }
            });

            // Unlike search, refresh also clears the shown list before refetching. Both cancel the
            // page still on its way, so it never lands in the cleared list.
            swipeRefresh.setOnRefreshListener(() -> {
                if (pageCall != null) pageCall.cancel();
                isLoading = false;
                currentPage = 1;
                isLastPage = false;
                itemList.clear();
                filteredList.clear();
                itemsAdapter.notifyDataSetChanged();
                fetchItems(searchBox.getText().toString().trim());
            });
        } else if(status_type.equals("Unresolved")){
            // Unresolved mode repeats the same search, scroll and refresh wiring, but on the
            // unresolved lists and fetch method.
            recyclerView.setAdapter(unresolved_itemsAdapter);

            apiUrl = "https://backend.example/android_getbotrules.php?status_type="+status_type;

            fetchItemsUnresolved("");

            searchBox.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchBox.getText().toString().trim();
                    if (pageCall != null) pageCall.cancel();
                    isLoading = false;
                    currentPage = 1;
                    isLastPage = false;
                    unresolved_itemList.clear();
                    unresolved_itemsAdapter.notifyDataSetChanged();
                    fetchItemsUnresolved(query);
                    return true;
                }
                return false;
            });

            searchLayout.setEndIconOnClickListener(v -> {
                String query = searchBox.getText().toString().trim();
                if (pageCall != null) pageCall.cancel();
                isLoading = false;
                currentPage = 1;
                isLastPage = false;
                unresolved_itemList.clear();
                unresolved_itemsAdapter.notifyDataSetChanged();
                fetchItemsUnresolved(query);
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if (!isLoading && !isLastPage) {
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0) {
                            fetchItemsUnresolved(searchBox.getText().toString().trim());
                        }
                    }
                }
            });

            swipeRefresh.setOnRefreshListener(() -> {
                if (pageCall != null) pageCall.cancel();
                isLoading = false;
                currentPage = 1;
                isLastPage = false;
                unresolved_itemList.clear();
                unresolved_filteredList.clear();
                unresolved_itemsAdapter.notifyDataSetChanged();
                fetchItemsUnresolved(searchBox.getText().toString().trim());
            });
        }

        // The card always opens in add mode with status "All", whichever mode this list is in.
        btnNew.setOnClickListener(v -> {
            Intent i = new Intent(SuperBotChatRulesActivity.this, SuperBotChatRuleCardActivity.class);
            i.putExtra("unique_id",0);
            i.putExtra("status_type","All");
            startActivity(i);
        });

        loadProfileImage(userimage);
    }
    private String getApiUrl(int page) {
        return "https://backend.example/android_getbotrules.php?status_type=" + status_type + "&page=" + page + "&limit=" + LIMIT + "&search=" + Uri.encode(searchBox.getText().toString().trim());
    }
    /**
     * Builds the GET URL from status_type, currentPage, LIMIT and the trimmed search box text
     * encoded with Uri.encode. For example, page 2 with "hi there" ends in
     * &page=2&limit=20&search=hi%20there.
     */
    private void fetchItems(String search) {
        isLoading = true;

        String url = "https://backend.example/android_getbotrules.php?status_type=" + status_type
                + "&page=" + currentPage
                + "&limit=" + LIMIT
                + "&search=" + Uri.encode(searchBox.getText().toString().trim());

        Request request = new Request.Builder().url(url).build();

        // The call is stored before it is enqueued, so a reset that happens while the request is
        // still pending can cancel it.
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call fails after the reset has already started a new fetch. Clearing
                // isLoading here would let scrolling start a second request alongside it.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    swipeRefresh.setRefreshing(false);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) return;

                    String json = response.body().string();
                    // Cancellation is checked again on the UI thread, because a cancel can land
                    // between reading the body and this runnable running.
                    runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });

                } finally {
                    // The finally block closes the response on every path, including the early
                    // return.
                    response.close();
                }
            }
        });
    }

    /**
     * Runs on the UI thread, which owns the lists, the adapter and the page counter; a cancelled
     * page never gets here.
     */
    private void parseJson(String json) {
        // Expects a top-level "AllUsers" array; a missing key throws and goes to the catch.
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("AllUsers");

            // An empty page marks the end, after which the scroll listener stops asking for more.
            if (arr.length() == 0) isLastPage = true;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                // Missing keys become 0 for unique_id and an empty string for the text fields
                // instead of failing the page.
                itemList.add(new SuperBotChatRulesModel(
                        o.optInt("unique_id"),
                        o.optString("searchtext"),
                        o.optString("ai_answer"),
                        o.optString("ai_action"),
                        o.optString("ai_no_action"),
                        o.optString("sender"),
                        o.optString("msgdatetime")
                ));
            }

            // parseJson already runs on the UI thread, so runOnUiThread executes this block at
            // once, in order.
            runOnUiThread(() -> {
                filteredList.clear();
                // The whole accumulated list is copied each time, so after two full pages
                // filteredList holds 40 rows.
                filteredList.addAll(itemList);
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                itemsAdapter.notifyDataSetChanged();
                // The counter advances even after an empty page, and isLastPage then prevents any
                // further fetch.
                currentPage++;
            });

        } catch (Exception e) {
            // On malformed JSON isLoading is cleared but currentPage is not advanced, so the next
            // scroll retries the same page.
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
            });
        }
    }
    /**
     * Same URL, cancel handling and response closing as fetchItems, but the page is handed to
     * parseJsonUnresolved.
     */
    private void fetchItemsUnresolved(String search) {
        isLoading = true;

        String url = "https://backend.example/android_getbotrules.php?status_type=" + status_type
                + "&page=" + currentPage
                + "&limit=" + LIMIT
                + "&search=" + Uri.encode(searchBox.getText().toString().trim());

        Request request = new Request.Builder().url(url).build();

        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    swipeRefresh.setRefreshing(false);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) return;

                    String json = response.body().string();
                    // As in fetchItems, a page whose call was cancelled in the meantime is dropped
                    // here.
                    runOnUiThread(() -> { if (!call.isCanceled()) parseJsonUnresolved(json); });

                } finally {
                    response.close();
                }
            }
        });
    }
    /**
     * Reads the same "AllUsers" array as parseJson but maps unresolved-message fields. It appends
     * them to unresolved_itemList with the same end-of-list, copy and page-advance rules.
     */
    private void parseJsonUnresolved(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("AllUsers");

            if (arr.length() == 0) isLastPage = true;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                unresolved_itemList.add(new SuperBotUnresolvedModel(
                        o.optInt("unique_id"),
                        o.optString("sender"),
                        o.optString("msgdatetime"),
                        o.optString("chatmessage"),
                        o.optString("origsender"),
                        o.optString("ticket_id"),
                        o.optString("ticket_status"),
                        o.optString("origmessage")
                ));
            }

            // Copies every unresolved row gathered so far into the adapter's list, then clears the
            // loading and refresh states and advances the page.
            runOnUiThread(() -> {
                unresolved_filteredList.clear();
                unresolved_filteredList.addAll(unresolved_itemList);
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                unresolved_itemsAdapter.notifyDataSetChanged();
                currentPage++;
            });

        } catch (Exception e) {
            // A parse failure leaves the rows and currentPage unchanged and only clears the
            // loading and refresh indicators.
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
            });
        }
    }
}
