/*
 * Robolectric tests of EditActivity, driven through its own views as a user would drive them.
 * start writes a red photo to a temporary file, publishes it through PhotoProvider's static fields
 * under two authorities and launches the activity on a content Uri. Tests then click buttons,
 * dispatch synthetic touch events built by event and pinch, and check image matrices, drawables,
 * dialogs, toasts, started intents, files in external storage and media store inserts. Every start
 * overwrites the static fields, so each call must set all three before launching.
 */
package com.tortarel.hatsmustachephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.tortarel.hatsmustachephotoeditor.R;
import com.tortarel.hatsmustachephotoeditor.utils.TypefaceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Function;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so that a test can destroy the activity it started; the next start replaces it.
     */
    private ActivityController<EditActivity> controller;

    /** Starts the editor as its host does, on a red photo of the given size, type and orientation. */
    private EditActivity start(int width, int height, String type, int orientation) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        PhotoProvider.photo = folder.newFile();
        PhotoProvider.type = type;
        PhotoProvider.orientation = orientation;
        try (FileOutputStream out = new FileOutputStream(PhotoProvider.photo)) {
            // PNG or JPEG follows the declared type, so the file's content matches what the
            // provider reports.
            photo.compress(type.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        Robolectric.setupContentProvider(PhotoProvider.class, "photos");
        // The same provider also answers the media store's authority, so a query the activity
        // sends there reaches the same photo.
        Robolectric.setupContentProvider(PhotoProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent().putExtra("image_Uri", "content://photos/1");
        // setup runs the activity through create, start, resume and visible before the test looks
        // at it.
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * A small PNG with no rotation, for tests that do not depend on the photo.
     */
    private EditActivity start() throws Exception {
        return start(64, 48, "image/png", 0);
    }

    @Test
    public void opensThePhotoScaledToTheScreenAndTurned() throws Exception {
        // The 90-degree orientation turns the 640 by 480 photo into 480 by 640; halving that
        // brings the long side to the screen's 320 pixels, giving 240 by 320.
        EditActivity activity = start(640, 480, "image/jpeg", 90);
        Bitmap shown = bitmapOf(activity.findViewById(R.id.bottom));
        assertEquals(320, activity.getResources().getDisplayMetrics().widthPixels);
        assertEquals(240, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.HairStyleImages).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.MustacheImages).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Color_Scroll).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.color1)).getColorFilter());
        // TypefaceHelper returns its cached object, so the title must have got its font through
        // the same helper and name.
        assertEquals(TypefaceHelper.getTypeface(activity, "RockoUltraFLF"), ((TextView) activity.findViewById(R.id.titleName)).getTypeface());
    }

    @Test
    public void opensThePhotoBelowNougatToo() throws Exception {
        EditActivity activity = start();
        Bitmap first = bitmapOf(activity.findViewById(R.id.bottom));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to M through reflection to run the pre-Nougat branch of
        // checkImageRotation, and the finally block puts it back so other tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            activity.checkImageRotation(Uri.parse("content://photos/1"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Bitmap shown = bitmapOf(activity.findViewById(R.id.bottom));
        // The older branch decodes afresh: a new bitmap object with the same pixels, since this
        // photo has no rotation.
        assertNotSame(first, shown);
        assertTrue(first.sameAs(shown));
    }

    /**
     * The pointer index in the upper bits names the second finger, index 1, as the one going down;
     * SECOND_UP does the same for lifting it.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * Each event comes 20 ms after the previous one, so time always moves forward within a test.
     */
    private long time;

    /** A touch event of the given fingers, each an x, y pair; the first finger has id 0. */
    private MotionEvent event(int action, float... xy) {
        // n is the number of x, y pairs; a trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        time += 20;
        // Down time 0, no meta or button state, precision 1, device 0, no edge flags, from the
        // touchscreen.
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers on a level line through (160, 200), moved from one distance apart to another. */
    private void pinch(Function<MotionEvent, Boolean> target, float from, float to) {
        target.apply(event(MotionEvent.ACTION_DOWN, 160 - from / 2, 200));
        target.apply(event(SECOND_DOWN, 160 - from / 2, 200, 160 + from / 2, 200));
        for (int step = 1; step <= 10; step++) {
            // Ten even steps; from 180 to 300 the first step's span is 192, which puts the fingers
            // at x 64 and 256.
            float span = from + (to - from) * step / 10;
            target.apply(event(MotionEvent.ACTION_MOVE, 160 - span / 2, 200, 160 + span / 2, 200));
        }
        target.apply(event(SECOND_UP, 160 - to / 2, 200, 160 + to / 2, 200));
        target.apply(event(MotionEvent.ACTION_UP, 160 - to / 2, 200));
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        // getValues fills the nine entries row by row, the order that the MSCALE_X, MSKEW_Y and
        // MTRANS constants index.
        matrix.getValues(values);
        return values;
    }

    private static Bitmap bitmapOf(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    /** The overlay's picture, or null where it has none. */
    private static Bitmap overlayOf(EditActivity activity) {
        Drawable overlay = ((ImageView) activity.findViewById(R.id.top)).getDrawable();
        // The top view shows no drawable until a style is picked.
        return overlay == null ? null : ((BitmapDrawable) overlay).getBitmap();
    }

    private static Bitmap mipmap(EditActivity activity, int id) {
        return ((BitmapDrawable) activity.getResources().getDrawable(id)).getBitmap();
    }

    private static void click(EditActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The tool opens its strip, hiding the others, and a style there fills the overlay. */
    private void pickThroughStrip(int tool, int strip, int style, int picture) throws Exception {
        EditActivity activity = start();
        // Colours is opened first, so the check below proves that opening a tool hides the colour
        // strip.
        click(activity, R.id.Colors);
        click(activity, tool);
        assertEquals(View.VISIBLE, activity.findViewById(strip).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Color_Scroll).getVisibility());
        click(activity, style);
        assertTrue(overlayOf(activity).sameAs(mipmap(activity, picture)));
        // No dialog: a first pick has no earlier edit to confirm.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void picksAHairStyle() throws Exception {
        pickThroughStrip(R.id.selectsuitbutton, R.id.HairStyleImages, R.id.imgButton1, R.mipmap.img01_1);
    }

    @Test
    public void picksAMustache() throws Exception {
        pickThroughStrip(R.id.selectmustachebutton, R.id.MustacheImages, R.id.imgButton16, R.mipmap.img16_16);
    }

    @Test
    public void aSecondTapOnAToolHidesItsStrip() throws Exception {
        EditActivity activity = start();
        for (int[] tool : new int[][]{{R.id.selectsuitbutton, R.id.HairStyleImages},
                {R.id.selectmustachebutton, R.id.MustacheImages}, {R.id.Colors, R.id.Color_Scroll}}) {
            click(activity, tool[0]);
            click(activity, tool[0]);
            // After two taps each strip is hidden again.
            assertEquals(View.INVISIBLE, activity.findViewById(tool[1]).getVisibility());
        }
    }

    @Test
    public void dragsAndTurnsTheOverlay() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.imgButton1);
        View top = activity.findViewById(R.id.top);
        top.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        float[] before = values(((ImageView) top).getImageMatrix());
        // The first finger alone only drags, so a move of (30, 20) must add exactly that to the
        // translation.
        top.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 120));
        top.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 130, 120));
        float[] moved = values(((ImageView) top).getImageMatrix());
        assertEquals(before[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 0.01f);

        // The second finger goes a quarter round the first, clockwise on the screen.
        top.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 60, 200));
        // The fingers start 200 apart; the second then moves on a circle of radius 200 around the
        // first and ends straight below it at (60, 400).
        top.dispatchTouchEvent(event(SECOND_DOWN, 60, 200, 260, 200));
        for (int step = 1; step <= 9; step++) {
            double angle = Math.toRadians(step * 10);
            top.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 200, 60 + 200 * (float) Math.cos(angle), 200 + 200 * (float) Math.sin(angle)));
        }
        // In the matrix the turn is 90 degrees clockwise on screen, while the rotate detector
        // measured the fingers' angle going from 0 to -90.
        float[] turned = values(((ImageView) top).getImageMatrix());
        assertEquals(90, Math.toDegrees(Math.atan2(turned[Matrix.MSKEW_Y], turned[Matrix.MSCALE_X])), 0.5);
        // The span stays 200 throughout, so the turn must keep the overlay's scale length at 0.4.
        assertEquals(0.4, Math.hypot(turned[Matrix.MSCALE_X], turned[Matrix.MSKEW_Y]), 0.01);
    }

    @Test
    public void aFingerGoingDownOrUpDoesNotMoveTheOverlay() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.imgButton1);
        ImageView top = (ImageView) activity.findViewById(R.id.top);
        top.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        Matrix before = new Matrix(top.getImageMatrix());
        // The second finger shifts the mean position from (100, 100) to (150, 100); that jump must
        // not be reported as a drag.
        top.dispatchTouchEvent(event(SECOND_DOWN, 100, 100, 200, 100));
        // A move with the fingers where they were reports zero change to every detector.
        top.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        assertEquals(before, top.getImageMatrix());
        top.dispatchTouchEvent(event(SECOND_UP, 100, 100, 200, 100));
        // After the lift, the remaining finger's first move only sets a baseline.
        top.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100));
        assertEquals(before, top.getImageMatrix());
    }

    @Test
    public void pinchScalesTheOverlayBetweenATenthAndTen() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.imgButton1);
        View top = activity.findViewById(R.id.top);
        for (int i = 0; i < 20; i++) {
            // Each pinch grows the span by 300/180, five thirds, so twenty pinches would go far
            // past any bound; the asserted 10 is the ceiling, and twenty reverse pinches reach the
            // floor of 0.1.
            pinch(top::dispatchTouchEvent, 180, 300);
        }
        assertEquals(10, values(((ImageView) top).getImageMatrix())[Matrix.MSCALE_X], 0.001f);
        for (int i = 0; i < 20; i++) {
            pinch(top::dispatchTouchEvent, 300, 180);
        }
        assertEquals(0.1f, values(((ImageView) top).getImageMatrix())[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void tintsTheOverlay() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.Colors);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Color_Scroll).getVisibility());
        click(activity, R.id.color1);
        // The filter is compared by value: the same colour and the same MULTIPLY mode.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#FF8000"), PorterDuff.Mode.MULTIPLY),
                ((ImageView) activity.findViewById(R.id.top)).getColorFilter());
    }

    @Test
    public void flipsTheOverlayAndBack() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.imgButton1);
        Bitmap picture = mipmap(activity, R.mipmap.img01_1);
        click(activity, R.id.flipview);
        Bitmap flipped = overlayOf(activity);
        int w = picture.getWidth();
        // Every seventh pixel in both directions is checked; column x of the result holds column w
        // - 1 - x of the source, so with w of 100, column 0 pairs with 99.
        for (int x = 0; x < w; x += 7) {
            for (int y = 0; y < picture.getHeight(); y += 7) {
                assertEquals(picture.getPixel(w - 1 - x, y), flipped.getPixel(x, y));
            }
        }
        // Proves the source is not symmetric, so the mirror check above could fail.
        assertFalse(flipped.sameAs(picture));
        // The flip button's own image switches between flip_1 and flip_2 with each state.
        assertTrue(bitmapOf(activity.findViewById(R.id.flipview)).sameAs(mipmap(activity, R.mipmap.flip_1)));
        click(activity, R.id.flipview);
        assertTrue(overlayOf(activity).sameAs(picture));
        assertTrue(bitmapOf(activity.findViewById(R.id.flipview)).sameAs(mipmap(activity, R.mipmap.flip_2)));
    }

    @Test
    public void flipDoesNothingWithoutAnOverlayAndKnowsTwoWays() throws Exception {
        EditActivity activity = start();
        // With no overlay the flip changes nothing, and the flag stays unflipped.
        click(activity, R.id.flipview);
        assertNull(overlayOf(activity));
        assertTrue(activity.isUnflipped);
        Bitmap picture = mipmap(activity, R.mipmap.img01_1);
        // Mode 1 mirrors top to bottom: the pixel at column 5 of the top row reappears in the
        // bottom row.
        assertEquals(picture.getPixel(5, 0), activity.flip(picture, 1).getPixel(5, picture.getHeight() - 1));
        // Mode 3 is not one of the known ways, and it gives null.
        assertNull(activity.flip(picture, 3));
    }

    @Test
    public void okBakesTheOverlayAfterAnEdit() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.selectsuitbutton);
        click(activity, R.id.imgButton1);
        // Tapping the open tool again with an unconfirmed pick shows the confirm dialog.
        click(activity, R.id.selectsuitbutton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK merges the overlay into the photo at the container's size and clears the overlay.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        View container = activity.findViewById(R.id.bottom_container);
        Bitmap baked = bitmapOf(activity.findViewById(R.id.bottom));
        assertEquals(container.getWidth(), baked.getWidth());
        assertEquals(container.getHeight(), baked.getHeight());
        assertNull(overlayOf(activity));
        assertFalse(dialog.isShowing());
        // The edit is dealt with: the next tap opens the strip again.
        click(activity, R.id.selectsuitbutton);
        // No new dialog was built, so the latest one is still the old, dismissed one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void okRunsTheShareOrTheEraserThatOpenedIt() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.imgButton1);
        // Share with an unconfirmed pick asks first; OK then continues to the chooser.
        click(activity, R.id.shareimagebutton);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.imgButton1);
        click(activity, R.id.button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        // Request code 2 marks the eraser, as eraseOpensTheEraserOnTheSavedScreen confirms.
        assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelDropsTheOverlayAndMustacheAsksOnlyWhenSwitchingIn() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.selectmustachebutton);
        click(activity, R.id.imgButton16);
        // Tapping the mustache tool again with a mustache picked asks nothing.
        click(activity, R.id.selectmustachebutton);
        assertNull(ShadowDialog.getLatestDialog());
        Drawable photo = ((ImageView) activity.findViewById(R.id.bottom)).getDrawable();
        // Switching to hair styles with the mustache unconfirmed asks; Cancel drops the overlay
        // and bakes nothing, so the photo keeps its very drawable.
        click(activity, R.id.selectsuitbutton);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel).performClick();
        assertNull(overlayOf(activity));
        assertSame(photo, ((ImageView) activity.findViewById(R.id.bottom)).getDrawable());
        click(activity, R.id.flipview);
        assertNull(overlayOf(activity));
    }

    private File[] savedFiles(EditActivity activity) {
        File[] files = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.SavefolderName)).listFiles();
        // listFiles gives null when the folder does not exist or is not a folder.
        return files == null ? new File[0] : files;
    }

    @Test
    public void savesThePictureOnce() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.imgButton1);
        click(activity, R.id.SaveHair);
        File[] saved = savedFiles(activity);
        assertEquals(1, saved.length);
        // Pattern.quote makes the app name match literally, whatever characters it holds.
        assertTrue(saved[0].getName().matches(Pattern.quote(activity.getString(R.string.app_name)) + "_\\d+\\.png"));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        // PNG is lossless, so the file decodes to exactly the picture shown.
        assertTrue(written.sameAs(bitmapOf(activity.findViewById(R.id.bottom))));
        assertEquals(Uri.fromFile(saved[0]), activity.mEditActivityPresenter.savedImageUri);
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The _data column holds the saved file's absolute path, which registers the file in the
        // media store.
        assertEquals(saved[0].getAbsolutePath(), insert.getContentValues().getAsString("_data"));
        assertEquals("Image is Saved Successfully", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.SaveHair);
        assertEquals("Image is Already Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedFiles(activity).length);
        // A repeat save neither writes a file nor starts anything.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new overlay, whichever it is, lets the tick write the picture again.
        click(activity, R.id.imgButton20);
        click(activity, R.id.SaveHair);
        assertEquals("Image is Saved Successfully", ShadowToast.getTextOfLatestToast());
        // A second insert proves the new overlay cleared the saved state.
        assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNeitherCalledSavedNorSharedNorErased() throws Exception {
        EditActivity activity = start();
        // A plain file where the folder should be, so that no picture can be opened in it.
        File notAFolder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.SavefolderName));
        notAFolder.getParentFile().mkdirs();
        // createNewFile returns true only when nothing was at that path, which confirms the setup.
        assertTrue(notAFolder.createNewFile());
        click(activity, R.id.SaveHair);
        assertEquals("Image is not Saved", ShadowToast.getTextOfLatestToast());
        // No Uri is kept for a failed write, so share and erase below have nothing to send.
        assertNull(activity.mEditActivityPresenter.savedImageUri);
        click(activity, R.id.shareimagebutton);
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(activity, R.id.button);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void sharesTheSavedPicture() throws Exception {
        EditActivity activity = start();
        // Nothing has been saved yet, so share writes the picture first and sends that file.
        click(activity, R.id.shareimagebutton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(savedFiles(activity)[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sharingASavedPictureWritesNoSecondFile() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.SaveHair);
        Uri saved = activity.mEditActivityPresenter.savedImageUri;
        click(activity, R.id.shareimagebutton);
        // Still one file: share reuses the Uri of the earlier save.
        assertEquals(1, savedFiles(activity).length);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eraseOpensTheEraserOnTheSavedScreen() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.button);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(Eraser.class.getName(), started.intent.getComponent().getClassName());
        Uri uri = Uri.parse(started.intent.getStringExtra("imageToShare-uri"));
        // The eraser gets a file path in a string extra, and that file already exists.
        assertTrue(new File(uri.getPath()).isFile());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        EditActivity activity = start();
        click(activity, R.id.back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundPinchSetsAScaleBetweenATenthAndAHalf() throws Exception {
        EditActivity activity = start();
        ImageView bottom = (ImageView) activity.findViewById(R.id.bottom);
        // Each event sets the scale afresh, so two pinches give no more than one.
        pinch(activity::onTouchEvent, 180, 300);
        pinch(activity::onTouchEvent, 180, 300);
        // The pinch ends at five thirds of its starting span; the asserted 0.5 is the ceiling of
        // the background scale.
        assertEquals(0.5f, values(bottom.getImageMatrix())[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void keepsABitmapInThePreferences() throws Exception {
        EditActivity activity = start();
        // Null before anything is kept.
        assertNull(activity.RetriveData());
        Bitmap kept = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        kept.eraseColor(Color.WHITE);
        activity.SharedBitmap(kept);
        Bitmap back = activity.RetriveData();
        assertEquals(10, back.getWidth());
        assertEquals(Color.WHITE, back.getPixel(5, 4));
        // RetriveData also puts the decoded bitmap on the background view.
        assertSame(back, bitmapOf(activity.findViewById(R.id.bottom)));
    }

    @Test
    public void loadsTheInterstitialOnlyWhenOnline() throws Exception {
        EditActivity online = start();
        InterstitialAd ad = online.mEditActivityPresenter.fb_interstitial;
        // The default test device is online, so start creates the ad and loads it.
        assertTrue(ad.isAdLoaded());
        controller.destroy();
        // Destroying the activity leaves the ad no longer loaded.
        assertFalse(ad.isAdLoaded());
        ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check reports offline, so the second start creates no ad at
        // all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(start().mEditActivityPresenter.fb_interstitial);
    }
}
