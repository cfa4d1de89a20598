/*
 * Holds the editor state that lasts across clicks, savedImageUri and FLAG_OPEN_SHARE_PAGE, and
 * turns the share action into an ad followed by the system chooser. showFbInterstitial either
 * shows the loaded ad or opens the share page at once. When the ad is shown, its dismissal
 * listener opens the page while the flag is set. openSharePage sends whatever savedImageUri holds,
 * so the image must be saved before sharing.
 */
package com.tortarel.hatsmustachephotoeditor.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tortarel.hatsmustachephotoeditor.activity.EditActivity;

import java.io.IOException;

/**
 * Work of the editor screen that is not about its views: the photo's decode, the saved image's
 * Uri, the interstitial ad and the share page that follows it.
 */
public class EditActivityPresenter {
    private final EditActivity activity;
    /** The file that saveBitmap wrote last; the share page sends it. */
    public Uri savedImageUri;
    /** Set by saveImage so that the share page opens once the interstitial is gone. */
    public boolean FLAG_OPEN_SHARE_PAGE;
    /** Null until loadFbInterstitial, which onCreate only calls when online. */
    public InterstitialAd fb_interstitial;

    public EditActivityPresenter(EditActivity activity) {
        this.activity = activity;
    }

    /** The activity's scaled and rotated decode, with its IOException unchecked. */
    public Bitmap scaleImageBitmap(Uri uri) {
        try {
            return activity.scaleImage(activity, uri);
        } catch (IOException e) {
            // A decode failure reaches the caller as an IllegalStateException that carries the
            // original IOException.
            throw new IllegalStateException(e);
        }
    }

    public void loadFbInterstitial() {
        fb_interstitial = new InterstitialAd(activity);
        fb_interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(InterstitialAd ad) {
                // The flag keeps the dismissal of an ad shown for any other reason from opening
                // the share page.
                if (FLAG_OPEN_SHARE_PAGE) {
                    openSharePage();
                }
            }
        });
        fb_interstitial.loadAd();
    }

    /** Shows the loaded interstitial, whose dismissal opens the share page; with none, opens it now. */
    public void showFbInterstitial() {
        if (fb_interstitial != null && fb_interstitial.isAdLoaded()) {
            fb_interstitial.show();
        } else {
            openSharePage();
        }
    }

    private void openSharePage() {
        // Cleared first, so a later dismissal does not open the page a second time.
        FLAG_OPEN_SHARE_PAGE = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, savedImageUri);
        // The chooser wraps the send intent, which a test reads back through EXTRA_INTENT.
        activity.startActivity(Intent.createChooser(share, "Share Image"));
    }
}
