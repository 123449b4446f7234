/*
 * Serves as the home dashboard and as a router that sends each kind of user to the right screen.
 * On creation it reads the saved session from the "EBISX" preferences. If the email or database
 * name is missing, it clears the session and sends the user to login. Each known user type is sent
 * on to its own screen, and both POS types must also have a center. Only an unrecognized type
 * loads dashboard counts on creation, through loadDashboardData; pull-to-refresh calls the same
 * method, which posts to the server in the background and writes the counts back on the UI thread.
 * Cards and the sell button open list screens, and the toolbar icons open two popup dropdowns.
 */
package com.belrorex.ebisx_android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    MaterialButton btnSell;
    private boolean isLoggedIn;
    private String db_name;
    private String email;
    private String usertype;
    private String username;
    private String userimage;
    private String usercenter;
    int userid;
    private TextView tvCenter;
    /**
     * A single client per activity, reused by every dashboard load, including each
     * pull-to-refresh.
     */
    private OkHttpClient client = new OkHttpClient();
    private SwipeRefreshLayout swipeRefresh;

    CardView cardOrders, cardPostedSales, cardSales, cardReceivables;
    private LinearLayout cardLogbox, cardItems, cardCategories;
    MaterialToolbar topBar;
    private TextView tvPendingOrders, tvPostedSales, tvSales, tvReceivables, tvBalance;
    private SharedPreferences sp;

    /**
     * The channel id must match between createChatNotificationChannel and the notification
     * builder, or the notification has no channel to post to.
     */
    private static final String CHAT_CHANNEL_ID = "CHAT_CHANNEL";
    /**
     * The id is fixed, so each new chat notification replaces the last one and a cancel removes
     * it.
     */
    private static final int CHAT_NOTIFICATION_ID = 1001;

    @Override
    protected int getLayoutId() {
        // onCreate looks up views right after super.onCreate, so every id it searches for must
        // exist in this layout.
        return R.layout.activity_main;
    }

    @SuppressLint({"SetTextI18n", "SuspiciousIndentation"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // This is the same preferences store that the redirect branches below clear in full.
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        tvCenter = findViewById(R.id.tvCenter);
        tvPostedSales = findViewById(R.id.tvPostedSales);
        tvPendingOrders = findViewById(R.id.tvPendingOrders);
        tvSales = findViewById(R.id.tvSales);
        tvReceivables = findViewById(R.id.tvReceivables);
        tvBalance = findViewById(R.id.tvBalance);
        topBar = findViewById(R.id.topBar);
        btnSell = findViewById(R.id.btnSell);
        cardLogbox = findViewById(R.id.cardLogbox);
        cardItems = findViewById(R.id.cardItems);
        cardCategories = findViewById(R.id.cardCategories);

        cardOrders = findViewById(R.id.cardOrders);
        cardPostedSales  = findViewById(R.id.cardPostedSales);
        cardSales        = findViewById(R.id.cardSales);
        cardReceivables  = findViewById(R.id.cardReceivables);


            email 			= sp.getString("email", "");
            db_name 		= sp.getString("db_name", "");
            username 		= sp.getString("username", "");
            usertype 		= sp.getString("usertype", "");
            usercenter 		= sp.getString("usercenter", "");
            isLoggedIn 		= sp.getBoolean("isLoggedIn", true);
            userimage 		= sp.getString("userimage", "");
            userid 			= sp.getInt("userid", 0);

            setSupportActionBar(topBar);
            tvCenter.setText( usercenter );
            // The listener is set before the session checks, so pulling to refresh works for every
            // user type that stays on this screen.
            swipeRefresh.setOnRefreshListener(this::loadDashboardData);


            // isEmpty treats whitespace as missing, so an email of "  " counts as logged out.
            // Clearing every key means the next launch also starts at login. The return skips
            // wiring the listeners on a screen that is being finished.
            if (isEmpty(email) || isEmpty(db_name)) {
                isLoggedIn = false;
                SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
                sp.edit().clear().apply();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }


             // These branches start another screen without calling finish, so this activity stays
             // underneath and Back returns to it. The dashboard counts are not loaded for these
             // types until the user pulls to refresh.
             if (Objects.equals(usertype, "Employee")) {
                 startActivity(new Intent(this, EmployeePortalActivity.class));
                              // continue loading MainActivity
             }

             else if (Objects.equals(usertype, "HR")) {
                 startActivity(new Intent(this, HRActivity.class));
             }
             else if (Objects.equals(usertype, "POS User")) {
                // Both POS types also need a non-empty center. Without one they are logged out in
                // the same way as above.
                if (isEmpty(email) || isEmpty(db_name) || isEmpty(usercenter)) {
                    isLoggedIn = false;
                    SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
                    sp.edit().clear().apply();
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    return;
                }
                 startActivity(new Intent(this, CashierMenuActivity.class));
             }
             else if (Objects.equals(usertype, "POS Supervisor")) {
                 if (isEmpty(email) || isEmpty(db_name) || isEmpty(usercenter)) {
                     isLoggedIn = false;
                     SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
                     sp.edit().clear().apply();
                     startActivity(new Intent(this, LoginActivity.class));
                     finish();
                     return;
                 }
                 startActivity(new Intent(this, SupervisorMenuActivity.class));
             }
            else if (Objects.equals(usertype, "SUPERUSER")) {
                 startActivity(new Intent(this, SuperBotAdminActivity.class));
             }
             else {
                 // Only a user type that matches none of the branches above loads the counts
                 // during creation.
                 loadDashboardData();
             }

            // This runs for every user type that was not sent to login, including those forwarded
            // to another screen.
            loadProfileImage(userimage);


        // The cart_type extra selects which list the shared list screen shows: Pending here, then
        // Posted, Today and Charge for the next three cards.
        cardOrders.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, CartListActivity.class);
            i.putExtra("cart_type", "Pending");
            startActivity(i);
        });

        cardPostedSales.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, CartListActivity.class);
            i.putExtra("cart_type", "Posted");
            startActivity(i);
        });

        cardSales.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, CartListActivity.class);
            i.putExtra("cart_type", "Today");
            startActivity(i);
        });

        cardReceivables.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, CartListActivity.class);
            i.putExtra("cart_type", "Charge");
            startActivity(i);
        });

            cardLogbox.setOnClickListener(v -> {
                animatePress(v);
                Intent i = new Intent(this, LogboxActivity.class);
                startActivity(i);
            });

            cardItems.setOnClickListener(v -> {
                animatePress(v);
                Intent i = new Intent(this, ItemsActivity.class);
                // "ALL" is passed as the category so the items screen is not limited to one
                // category.
                i.putExtra("categoryid", "ALL");
                startActivity(i);
            });

            cardCategories.setOnClickListener(v -> {
                animatePress(v);
                Intent i = new Intent(this, CategoriesActivity.class);
                startActivity(i);
            });

            btnSell.setOnClickListener(v -> {
                Intent i = new Intent(this, CustomersActivity.class);
                startActivity(i);
            });

        // This runs on every creation. Creating a channel with an id that already exists does not
        // add a second channel.
        createChatNotificationChannel();

    }



    /**
     * The view shrinks to 95% over 80 ms, and the end action scales it back to full size over
     * another 80 ms. The animation is started and then startActivity is called right away, so the
     * new screen is not delayed by it.
     */
    private void animatePress(View view) {
        view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(() ->
                        view.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(80)
                                .start()
                )
                .start();
    }



    @SuppressLint("SetTextI18n")
    private void loadDashboardData() {
        // This check repeats here because the refresh listener can call this method at any time.
        // Unlike the isEmpty helper, it does not trim whitespace.
        if (email.isEmpty() || db_name.isEmpty()) {
            // If missing credentials, redirect to login
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // Build POST request with email and database name
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .add("usercenter", usercenter)
                .build();

        Request request = new Request.Builder()
                .url("https://dashboard.example/android_dashboarddata.php")   // dashboard API URL
                .post(body)
                .build();

        // enqueue runs the callbacks on an OkHttp background thread, so every view change is
        // posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // On a network failure the spinner is stopped and the exception message is shown
                // in a toast.
                runOnUiThread(() -> {
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    Toast.makeText(MainActivity.this,
                            "Network failed: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // stop spinner always
                runOnUiThread(() -> {
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                });

                try {
                    // For a non-2xx reply, the old counts stay on screen and no message is shown.
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }

                    // string() reads the whole body and closes it, so this path needs no separate
                    // close.
                    String resBody = response.body().string();
                    JSONObject obj = new JSONObject(resBody);

                    // Keys missing from the JSON fall back to "0". For example, a reply of {}
                    // shows 0 in every count.
                    String pendingorders = obj.optString("pendingorders", "0");
                    String postedorders = obj.optString("postedorders", "0");
                    String postedsales = obj.optString("postedsales", "0");

                    // The receivables card shows the server's charge row count, not an amount.
                    String collectibles = obj.optString("chargerowcount", "0");


                    runOnUiThread(() -> {
                        tvPendingOrders.setText(pendingorders);
                        tvReceivables.setText(collectibles);

                        // An empty string shows "₱ 0", and a value of 1250 shows "₱ 1250". The
                        // sales card and the balance card always show the same figure.
                        if (!postedsales.isEmpty()) {
                            tvSales.setText("₱ " + postedsales);
                            tvBalance.setText("₱ " + postedsales);
                        } else {
                            tvSales.setText("₱ 0");
                            tvBalance.setText("₱ 0");
                        }

                        tvPostedSales.setText( postedorders );

                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showModulesDropdown(View anchor) {
        // Gravity.END lines the popup up with the end edge of the toolbar icon.
        PopupMenu popup = new PopupMenu(this, anchor,Gravity.END);
        popup.getMenuInflater().inflate(R.menu.module_dropdown, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == R.id.module_hr) {
                // Only the HR choice leaves the dashboard, and it finishes this activity. The
                // other choices only show a toast.
                startActivity( new Intent(this, HRActivity.class));
                finish();
            } else if (id == R.id.module_supply) {
                Toast.makeText(this, "Supply Chain", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.module_accounting) {
                Toast.makeText(this, "Accounting", Toast.LENGTH_SHORT).show();
            }

            return false;
        });

        popup.show();
    }

    private void showSearchDropdown(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor,Gravity.END);
        popup.getMenuInflater().inflate(R.menu.search_dropdown, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == R.id.search_invoice) {
                Toast.makeText(this, "Invoice", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.search_purchase) {
                Toast.makeText(this, "Purchase", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.search_entry) {
                Toast.makeText(this, "Journal Entry", Toast.LENGTH_SHORT).show();
            }

            return false;
        });

        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu items use an action view that contains an icon with the same id, action_icon,
        // so each lookup is scoped to its own item's view.
        getMenuInflater().inflate( R.menu.top_menu, menu);

        MenuItem moduleItem         = menu.findItem( R.id.action_module );
        MenuItem searchItem         = menu.findItem( R.id.action_search );

        ImageView moduleView        = moduleItem.getActionView().findViewById(R.id.action_icon);
        ImageView searchView        = searchItem.getActionView().findViewById(R.id.action_icon);

        searchView.setImageResource( R.drawable.ic_search );
        moduleView.setImageResource( R.drawable.ic_modules );

        int color = getResources().getColor( R.color.ebisx_purple );

        // SRC_IN replaces each icon's colors with the brand purple while keeping the icon's
        // transparency.
        searchView.setColorFilter( color, PorterDuff.Mode.SRC_IN );
        moduleView.setColorFilter( color, PorterDuff.Mode.SRC_IN );

        // Clicks are handled on the icon views themselves. onOptionsItemSelected below only defers
        // to the superclass.
        searchView.setOnClickListener( this::showSearchDropdown);
        moduleView.setOnClickListener( this::showModulesDropdown);

        return true;
    }

    private void createChatNotificationChannel() {
        // Notification channels exist only from API 26 on. On older versions this does nothing,
        // and the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHAT_CHANNEL_ID,
                    "Chat Messages",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("Unread chat messages");
            // Together with setNumber below, this lets launchers that support badges show the
            // unread count.
            channel.setShowBadge(true);

            NotificationManager manager =
                    getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    @SuppressLint("MissingPermission")
    private void showChatBadgeNotification(int unreadCount) {
        // A count of zero or less removes any chat notification that is showing, instead of
        // posting one.
        if (unreadCount <= 0) {
            NotificationManagerCompat.from(this)
                    .cancel(CHAT_NOTIFICATION_ID);
            return;
        }

        Notification notification =
                new NotificationCompat.Builder(this, CHAT_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_chat)
                        .setContentTitle("New Messages")
                        .setContentText("You have " + unreadCount + " unread messages")
                        .setNumber(unreadCount)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .build();

        // Without the notification permission the method returns silently, and the built
        // notification is thrown away.
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat.from(this)
                .notify(CHAT_NOTIFICATION_ID, notification);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Null and whitespace-only strings both count as empty. For example, " " returns true.
     */
    private boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }



}
