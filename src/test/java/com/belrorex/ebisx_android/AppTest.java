package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;



import com.belrorex.ebisx_android.cart.CartManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okio.Buffer;

import stub.Db;
import stub.StubServer;

/**
 * Base of the app's tests: the stub backend serving with fresh rows, an empty session, and the
 * helpers that drive screens the way a user does (start, sign in, wait for a reply).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startStub() throws Exception {
        StubServer.start();
    }

    @Before
    public void freshState() throws Exception {
        Db.reset();
        prefs().edit().clear().commit();
        CartManager.clearCart();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("EBISX", Context.MODE_PRIVATE);
    }

    /** Runs the main looper (where OkHttp replies are posted) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Waits until no call of the client is on its way, without running the main looper: what a
     * screen holds then is what the network threads did to it alone.
     */
    protected static void waitForCallsOffTheMainThread(OkHttpClient client) {
        long end = System.currentTimeMillis() + 15000;
        while (client.dispatcher().runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for the calls to end");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The client, with each request whose URL or body holds {@code marker} held until {@code release} opens. */
    protected static OkHttpClient holding(OkHttpClient client, String marker, CountDownLatch release) {
        return client.newBuilder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                chain.request().body().writeTo(body);
            }
            if ((chain.request().url() + " " + body.readUtf8()).contains(marker)) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return chain.proceed(chain.request());
        }).build();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that {@code from} started last, started in turn; it must be of the given type. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    /** Waits until {@code from} starts an activity, and starts it. */
    protected static <T extends Activity> T awaitStart(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitFor(expected.getSimpleName() + " to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return launch(expected, next[0]);
    }

    /**
     * From the app's start with no session: MainActivity sends the user to the login screen,
     * where the credentials are typed and sent. Answers the screen that login opens.
     */
    protected static Activity signIn(String email, String password) {
        MainActivity main = launch(MainActivity.class);
        LoginActivity login = follow(main, LoginActivity.class);
        ((TextView) login.findViewById(R.id.etEmail)).setText(email);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor("login to open the next screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return launch(type, next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A card opened with no session (a logout cleared the preferences) opens the login screen and closes. */
    protected static void goesToLoginWithNoSession(Class<? extends Activity> card, String idExtra) {
        Activity a = launch(card, new Intent(context(), card).putExtra(idExtra, ""));
        follow(a, LoginActivity.class);
        assertTrue(a.isFinishing());
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
    }

    /** A user's pull on a SwipeRefreshLayout: the spinner shows and the screen's listener runs. */
    protected static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) {
        try {
            java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            swipe.setRefreshing(true);
            ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
