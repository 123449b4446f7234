/*
 * Lists attendance records for the signed-in email, loaded page by page from a JSON endpoint that
 * also does the searching. onCreate reads stored settings, binds views, attaches listeners and
 * then requests page 1. Scrolling down to the end requests the next page. The keyboard search
 * action, the search field's end icon and pull-to-refresh each cancel the pending call, clear
 * itemList and restart from page 1 with the current search text. Replies are parsed on the UI
 * thread, and finishLoading closes every request path that was not cancelled.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.AttendanceAdapter;
import com.belrorex.ebisx_android.models.AttendanceModel;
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

public class AttendanceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attendance;
    }

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private AttendanceAdapter adapter;
    /**
     * The adapter's backing list; resets clear it in place so the adapter keeps the same
     * reference.
     */
    private final ArrayList<AttendanceModel> itemList = new ArrayList<>();

    private EditText searchBox;
    private MaterialButton btnNew;
    /**
     * Read by getApiUrl and advanced by parseJson only when a full page arrives.
     */
    private int currentPage = 1;
    private final int LIMIT = 20;

    private boolean isLoading = false;
    private boolean isLastPage = false;

    private String email, db_name, username, usertype, userimage, usercenter;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Latest enqueued call, kept so a reset can cancel it.
     */
    private Call pageCall;

    private SharedPreferences sp;
    private SwipeRefreshLayout swipeRefresh;
    String attendancedate;
    int userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPreferences();
        // Must run before the setup methods, which attach listeners to the views it assigns;
        // setupRecycler in turn must precede fetchItems, whose parse notifies the adapter.
        initViews();
        setupNewButton();
        setupToolbar();
        setupRecycler();
        setupSearch();
        setupSwipeRefresh();
        setupBottomBar();

        fetchItems();
    }

    /* ---------------- INIT ---------------- */

    private void initPreferences() {
        attendancedate = getIntent().getStringExtra("attendancedate");
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email     = sp.getString("email", null);
        db_name   = sp.getString("db_name", null);
        username  = sp.getString("username", null);
        usertype  = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        userimage = sp.getString("userimage", null);
        userid = sp.getInt("userid", 0);

    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerCarts);
        progressBar  = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        searchBox    = findViewById(R.id.searchBox);
        btnNew       = findViewById(R.id.btnNew);
    }
    private void setupNewButton() {
        btnNew.setOnClickListener(v -> {

            Intent i = new Intent(this, LogboxActivity.class);
            startActivity(i);
        });
    }

    private void setupToolbar() {
        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setTitle("Attendance");
        topBar.setNavigationOnClickListener(v -> finish());
    }

    /* ---------------- RECYCLER ---------------- */

    private void setupRecycler() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);

        adapter = new AttendanceAdapter(itemList, this, usertype);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls can trigger a load.
                if (dy <= 0) return;

                int visible = lm.getChildCount();
                int total   = lm.getItemCount();
                int first   = lm.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    // With 20 rows loaded, first visible 14 and 6 visible, 14 + 6 = 20 reaches the
                    // total and the next page is requested.
                    if (visible + first >= total) {
                        fetchItems();
                    }
                }
            }
        });
    }

    /* ---------------- SEARCH ---------------- */

    private void setupSearch() {
        TextInputLayout searchLayout = findViewById(R.id.searchLayout);

        // Only the search action or the end icon restarts the query; typing alone sends nothing.
        searchBox.setOnEditorActionListener((v, actionId, e) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                resetAndSearch();
                return true;
            }
            return false;
        });

        searchLayout.setEndIconOnClickListener(v -> resetAndSearch());
    }

    private void resetAndSearch() {
        // isLoading is forced false because a cancelled call never reaches finishLoading, and
        // fetchItems would otherwise refuse to start.
        if (pageCall != null) pageCall.cancel();
        isLoading = false;
        currentPage = 1;
        isLastPage  = false;
        itemList.clear();
        adapter.notifyDataSetChanged();
        fetchItems();
    }
    private void setupSwipeRefresh() {
        // Same reset as resetAndSearch, so a refresh keeps the current search text, which
        // getApiUrl reads again.
        swipeRefresh.setOnRefreshListener(() -> {
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage  = false;

            itemList.clear();
            adapter.notifyDataSetChanged();

            fetchItems();
        });
    }
    private void setupBottomBar() {
        loadProfileImage(userimage);
    }

    /* ---------------- API ---------------- */

    private String getApiUrl() {
        // The trimmed text is percent-encoded so spaces and symbols stay one query value; an empty
        // box sends an empty search.
        String keyword = Uri.encode(searchBox.getText().toString().trim());
        return "https://api.example/android_getattendance.php?email=" + email
                + "&search=" + keyword
                + "&page=" + currentPage
                + "&limit=" + LIMIT;
    }

    private void fetchItems() {
        if (isLoading || isLastPage) return;

        isLoading = true;
        // The full-screen progress bar appears only for page 1; later pages load behind the list.
        if (currentPage == 1) progressBar.setVisibility(View.VISIBLE);

        Request request = new Request.Builder().url(getApiUrl()).build();

        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is dropped because the reset already restored the flags and
                // list.
                if (call.isCanceled()) return;
                runOnUiThread(() -> finishLoading());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status ends loading and leaves currentPage unchanged, so the next
                // scroll retries that page.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> finishLoading());
                    return;
                }
                String json = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
            }
        });
    }

    private void parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.getJSONArray("AllUsers");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                // getString throws on any missing field, which ends parsing at that record without
                // advancing the page. Names read "lastname, firstname", and both image names get
                // an uploads/ prefix.
                itemList.add(new AttendanceModel(obj.getString("dtr_date"),obj.getString("unique_id"),obj.getString("lastname") + ", " + obj.getString("firstname"), "uploads/" + obj.getString("filename"),"uploads/" + obj.getString("clockoutimage"),obj.getString("dtr_in"),obj.getString("dtr_out")));
            }

            // A short page is taken as the last: 20 rows move to the next page, while 13 rows set
            // isLastPage and stop scroll loads until a reset.
            if (arr.length() < LIMIT) isLastPage = true;
            else currentPage++;

            runOnUiThread(() -> {
                finishLoading();
                // The adapter is notified once per page after all rows are added.
                adapter.notifyDataSetChanged();
            });

        } catch (Exception e) {
            runOnUiThread(this::finishLoading);
        }
    }

    /**
     * Every non-cancelled completion ends here; it clears isLoading so the next scroll or reset
     * can fetch, and hides both indicators.
     */
    private void finishLoading() {
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }
}
