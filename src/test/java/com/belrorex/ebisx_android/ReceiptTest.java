/*
 * Unit-tests two things. One is ReceiptManager's receipt list, where payments for one invoice
 * merge and can be raised or lowered. The other is Utils.decodeBitmap, which turns a bitmap into
 * printer raster bytes.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrorex.ebisx_android.cart.ReceiptItem;
import com.belrorex.ebisx_android.cart.ReceiptManager;

import org.junit.After;
import org.junit.Test;

/** The receipt list's rules, and the printer's raster image bytes. */
public class ReceiptTest extends AppTest {

    @After
    public void emptyReceipt() {
        // ReceiptManager is reached through static calls, so without this clear the items from one
        // test would be seen by the next.
        ReceiptManager.clearReceipt();
    }

    @Test
    public void paymentsMergeByInvoiceAndTheTotalSumsTheAmounts() {
        ReceiptManager.addToReceipt(new ReceiptItem("INV-1", "2025-01-02", "Order 1", "R1", 500, 200));
        ReceiptManager.addToReceipt(new ReceiptItem("INV-1", "2025-01-02", "Order 1", "R1", 500, 50));
        ReceiptManager.addToReceipt(new ReceiptItem("INV-2", "2025-01-03", "Order 2", "R2", 300, -5));
        // The two INV-1 adds merge into one line with payment 200 + 50 = 250, and the negative
        // payment on INV-2 is kept as 0.
        assertEquals(2, ReceiptManager.getReceiptItems().size());
        assertEquals(250.0, ReceiptManager.getReceiptItems().get(0).getPayment(), 0);
        assertEquals(0.0, ReceiptManager.getReceiptItems().get(1).getPayment(), 0);
        // The total sums the amounts once per line, 500 + 300 = 800, not the payments.
        assertEquals(800.0, ReceiptManager.getTotalAmount(), 0);

        ReceiptManager.increaseTotal(new ReceiptItem("INV-1", "", "", "", 0, 30));
        assertEquals(280.0, ReceiptManager.getReceiptItems().get(0).getPayment(), 0);
        ReceiptManager.decreaseTotal(new ReceiptItem("INV-1", "", "", "", 0, 80));
        assertEquals(200.0, ReceiptManager.getReceiptItems().get(0).getPayment(), 0);
        // Lowering INV-1 by 200 from 200 leaves a zero payment and the line is dropped, so only
        // INV-2 remains.
        ReceiptManager.decreaseTotal(new ReceiptItem("INV-1", "", "", "", 0, 200));
        assertEquals(1, ReceiptManager.getReceiptItems().size());
        assertEquals("INV-2", ReceiptManager.getReceiptItems().get(0).getInvoiceid());
    }

    @Test
    public void aBitmapBecomesAnEscPosRasterImage() {
        Bitmap bmp = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(9, 0, Color.DKGRAY);
        bmp.setPixel(3, 1, Color.BLACK);
        bmp.setPixel(4, 1, Color.LTGRAY);
        bmp.setPixel(5, 1, Color.TRANSPARENT);
        // The expected array fixes every byte for this 10 by 2 image, so any change in how dark,
        // gray or transparent pixels are handled fails here.
        byte[] expected = {0x1D, 0x76, 0x30, 0x00, 2, 0, 2, 0, (byte) 0x80, 0x40, 0x10, 0x00};
        assertArrayEquals(expected, Utils.decodeBitmap(bmp));
    }
}
