package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** What the item, tender type and customer tests share on top of the master-data gestures. */
public abstract class CatalogTest extends MasterDataTest {

    static ListAdapter dropdown(Activity card, int id) {
        return ((AutoCompleteTextView) card.findViewById(id)).getAdapter();
    }

    /** Taps the card's photo and answers the picker with a small image the test makes. */
    static void pickPhoto(Activity card) throws Exception {
        click(card, R.id.imgItem);
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File f = new File(card.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Save, Confirm, and the wait until the card shows the saved record again (the reload ends). */
    static void save(Activity card, String saved) {
        ShadowToast.reset();
        click(card, R.id.btnSave);
        confirm();
        waitFor(saved, () -> saved.equals(latestToast()) && gone(card, R.id.progressBar));
    }

    /**
     * A card whose fields the server refuses (it answers 500): the save without a photo and the one
     * with a photo each say so, and a picked photo that can't be read any more is reported; each
     * time the spinner stops.
     */
    static void refusedThenUnreadablePhoto(Activity card) throws Exception {
        save(card, "Insert Failed!");
        pickPhoto(card);
        save(card, "Insert Failed!");
        new File(card.getCacheDir(), "picked.png").delete();
        click(card, R.id.btnSave);
        confirm();
        waitFor("the message", () -> latestToast().startsWith("Image failed"));
        assertTrue(gone(card, R.id.progressBar));
    }

    /** Save with a required field left empty: the card's message, and no confirmation asked. */
    static String refusedSave(Activity card) {
        click(card, R.id.btnSave);
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked == null || !asked.isShowing());
        return latestToast();
    }
}
