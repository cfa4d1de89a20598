/*
 * Checks that the eraser clears the pixels a finger drags over and writes the result back to the
 * file it opened. A solid red PNG goes to a temporary file whose URI is passed to Eraser. A stroke
 * given in bitmap coordinates is mapped into touch positions and dispatched, then save is clicked
 * and the file is decoded and checked.
 */
package com.tortarel.hatsmustachephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tortarel.hatsmustachephotoeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void erasesAlongTheFingerAndSavesToTheFile() throws Exception {
        File file = folder.newFile("saved.png");
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and keeps alpha, so the red compares exactly and the saved
            // transparency survives decoding.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("imageToShare-uri", Uri.fromFile(file).toString());
        // setup() carries the activity through to visible, so the view is laid out and its image
        // matrix is set before it is read.
        Eraser eraser = Robolectric.buildActivity(Eraser.class, intent).setup().get();

        // A stroke across the middle of the picture, given where the view shows those points.
        ImageView view = (ImageView) eraser.findViewById(R.id.eraserImage);
        Matrix shown = view.getImageMatrix();
        // A non-identity matrix means touch and bitmap coordinates differ, so the stroke below
        // really tests the conversion between them.
        assertFalse(shown.isIdentity());
        // Bitmap points (10,50), (50,50) and (90,50) form a horizontal line along row 50.
        float[] stroke = {10, 50, 50, 50, 90, 50};
        // Maps the points in place into view coordinates, the space that touch events carry.
        shown.mapPoints(stroke);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stroke[0], stroke[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, stroke[2], stroke[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, stroke[4], stroke[5], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stroke[4], stroke[5], 0));
        eraser.findViewById(R.id.eraserSave).performClick();

        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        // (30,50) lies between two touch points, so the gap between samples must be erased too;
        // (70,52) is two rows off the line, so the stroke is wider than one pixel.
        assertEquals(Color.TRANSPARENT, written.getPixel(30, 50));
        assertEquals(Color.TRANSPARENT, written.getPixel(70, 52));
        // Points 30 rows above the line, and left of and below its start, stay red, so erasing
        // stays near the stroke.
        assertEquals(Color.RED, written.getPixel(50, 20));
        assertEquals(Color.RED, written.getPixel(5, 90));
    }
}
