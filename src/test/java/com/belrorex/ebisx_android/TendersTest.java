/*
 * Runs a pending cart through tendering. A paired Bluetooth printer is set up through Robolectric
 * shadows, with its socket output piped into a stream the test reads. The tenders screen is built
 * with its first reply held, an amount is entered, a senior discount is chosen, and the cart is
 * posted. Afterwards the test checks the stored cart, its tenders, the emptied cart manager and
 * that no printer write ran on the main thread. It also checks the receipt text and the bytes it
 * ends with.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.adapters.TendersAdapter;
import com.belrorex.ebisx_android.cart.CartManager;
import com.belrorex.ebisx_android.db.SettingsDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import stub.Db;

/** Tenders, the discount and change, posting, and the receipt on the paired printer. */
public class TendersTest extends PosTest {

    /**
     * Set by each write to the printer's stream; writes can come from a thread other than the
     * test's, hence volatile, and |= keeps it true once any write has run on the main thread.
     */
    private static volatile boolean printedOnTheMainThread;

    /** The paired printer named in Settings; answers what reaches its socket. */
    private static PipedInputStream printer() throws Exception {
        // Reset here, so a value left by an earlier printer setup cannot carry over.
        printedOnTheMainThread = false;
        // Stores "EBISX Store", which the receipt is checked to contain, and the same name that
        // the paired device is given below.
        new SettingsDatabase(context()).saveSetting("EBISX Store", "PT-210");
        // Grants BLUETOOTH_CONNECT, so the app can connect to the device.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("PT-210");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Overriding the array write records the thread of each write before the bytes reach the
        // pipe.
        PipedOutputStream out = new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                printedOnTheMainThread |= Looper.getMainLooper().isCurrentThread();
                super.write(b, off, len);
            }
        };
        // 1 << 16 gives a 65536-byte buffer. Nothing reads paper until the end, and a piped writer
        // blocks when the buffer is full, so the whole receipt must fit.
        PipedInputStream paper = new PipedInputStream(out, 1 << 16);
        // Sets the shadow socket's output to the pipe the receipt is read from at the end.
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).setOutputStream(out);
        return paper;
    }

    @Test
    public void tendersWithASeniorDiscountPostTheCartAndPrintTheReceipt() throws Exception {
        PipedInputStream paper = printer();
        CartActivity cart = openPendingCart(1001);
        click(cart, R.id.btnTender);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture an effectively final local.
        waitFor("the tenders screen", () -> (next[0] = shadowOf(cart).getNextStartedActivity()) != null);
        // The screen is built by hand from that intent, rather than followed, so that its client
        // can be swapped before setup runs.
        ActivityController<TendersActivity> screen = Robolectric.buildActivity(TendersActivity.class, next[0]);
        CountDownLatch reply = new CountDownLatch(1);
        // The reply to the call matching "cart_id" is held until the latch opens.
        screen.get().client = holding(screen.get().client, "cart_id", reply);
        // TendersAdapter holds its tenders in static state, so they are cleared before the screen
        // starts.
        TendersAdapter.clearTenders();
        TendersActivity tenders = screen.setup().get();
        reply.countDown();
        waitForCallsOffTheMainThread(tenders.client);
        // After the held call ends off the main thread, the tenders must still be empty, because
        // they may change only on the main thread.
        assertEquals("tenders changed off the main thread", 0, TendersAdapter.getCartTenders().size());
        waitForRows(tenders, R.id.recyclerTenders, 2);

        row(list(tenders, R.id.recyclerTenders), 0).findViewById(R.id.btnEdit).performClick();
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(amount).getView();
        // An amount of 0 is refused with an error on the field.
        input.setText("0");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Invalid Amount", input.getError().toString());
        input.setText("150");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 150 tendered against a due of 140 gives change of 10.
        assertEquals("TOTAL TENDER: ₱150.00", text(tenders, R.id.txtTotalTender));
        assertEquals("CHANGE: ₱10.00", text(tenders, R.id.txtTotalChange));

        ((Spinner) tenders.findViewById(R.id.spinnerDiscount)).setSelection(2);
        waitFor("the senior discount", () -> text(tenders, R.id.txtTotalChange).equals("CHANGE: ₱50.00"));

        click(tenders, R.id.btnSaveTender);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Posting ends on the cart list, opened for posted carts.
        CartListActivity posted = awaitStart(tenders, CartListActivity.class);
        assertEquals("Posted", posted.getIntent().getStringExtra("cart_type"));

        JSONObject row = Db.row("SELECT status, discount_type, discount_amount, totalchange FROM carts WHERE cart_id = ?", 1001);
        assertEquals("Posted", row.getString("status"));
        assertEquals("SENIOR", row.getString("discount_type"));
        assertEquals(40.0, row.getDouble("discount_amount"), 0.001);
        assertEquals(50.0, row.getDouble("totalchange"), 0.001);
        assertEquals(150.0, ((Number) Db.scalar("SELECT SUM(tenderamount) FROM cart_tenders WHERE cart_id = ?", 1001)).doubleValue(), 0.001);
        // The cart manager's items are emptied after posting.
        assertTrue(CartManager.getCartItems().isEmpty());
        assertFalse("the printer was reached on the main thread", printedOnTheMainThread);

        byte[] bytes = paper.readAllBytes();
        // ISO-8859-1 maps each byte to one char, so the text checks see the bytes as they were
        // sent.
        String receipt = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(receipt, receipt.contains("EBISX Store\n"));
        // The date line uses LocalDate.toString, the ISO year-month-day form.
        assertTrue(receipt, receipt.contains("Customer: Juan Dela Cruz\nDate: " + LocalDate.now() + "\nOrder #: 1001\n"));
        assertTrue(receipt, receipt.contains("Iced coffee, 16 oz\n"));
        assertTrue(receipt, receipt.contains("NET: 100.00\nPAYMENT: 150.00\nCHANGE: 50.00\n"));
        // The receipt must end with exactly these five bytes.
        assertArrayEquals(new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA}, Arrays.copyOfRange(bytes, bytes.length - 5, bytes.length));
    }
}
