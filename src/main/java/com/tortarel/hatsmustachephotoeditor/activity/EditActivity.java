/*
 * Shows a photo, passed as a Uri string in the launching intent, in a bottom ImageView, and lets
 * the user place one of thirty hair or mustache pictures on a top ImageView over it. The user can
 * tint that overlay, mirror it, and drag, pinch and twist it. Touches on the overlay go to three
 * gesture detectors whose listeners update shared fields (focus point, scale, rotation), and
 * onTouch rebuilds the overlay matrix from those fields on every event. Saving draws a container
 * view into a bitmap, puts that bitmap back into the bottom view, writes it as a PNG to external
 * storage and registers it with MediaStore; the share and eraser flows both go through that write.
 * isEdited, index and FLAG_SAVE_IMAGE tie the buttons together: picking an overlay makes the next
 * tool switch ask through a dialog first, and a composite that is already written is not written
 * again until the overlay changes.
 */
package com.tortarel.hatsmustachephotoeditor.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.hatsmustachephotoeditor.R;
import com.tortarel.hatsmustachephotoeditor.multitouch.MoveGestureDetector;
import com.tortarel.hatsmustachephotoeditor.multitouch.RotateGestureDetector;
import com.tortarel.hatsmustachephotoeditor.multitouch.ShoveGestureDetector;
import com.tortarel.hatsmustachephotoeditor.presenter.EditActivityPresenter;
import com.tortarel.hatsmustachephotoeditor.utils.Glob;
import com.tortarel.hatsmustachephotoeditor.utils.TypefaceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Holds all editing state in fields shared by the click handlers, the gesture listeners and the
 * save helpers. There is no separate model, so the order in which onCreate fills these fields
 * matters.
 */
public class EditActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Overlay view (R.id.top). It gets the picked picture, the tint, the flip and the touch
     * matrix, and it is cleared to an empty bitmap after each dialog choice.
     */
    ImageView HairMustache;
    ImageView selectedImageView;
    ImageButton back;
    ImageButton Hair;
    ImageButton Tic;
    /**
     * Selects what the dialog's OK button does: 1 and 2 bake the composite for the hair and
     * mustache rows, 3 starts the eraser, 4 shares. Each button sets it just before calling
     * DialogBoxClass.
     */
    int index;
    ImageButton share;
    ImageButton color;
    HorizontalScrollView HairScroll;
    HorizontalScrollView MustacheScroll;
    HorizontalScrollView Color_Scroll;
    Uri selectedImage;
    /**
     * Last composite taken from the screen. It is overwritten by every save path, and the bottom
     * view is always given the same bitmap.
     */
    Bitmap bim;
    /**
     * True while the overlay shows myLogo as loaded, false while it shows the left-right mirrored
     * copy. Only the flip button changes it.
     */
    Boolean isUnflipped;
    ImageButton erase;
    ImageButton flipview1;

    public boolean flagSave;
    /**
     * Matrix used only by ScaleLitener for the bottom view. It is separate from mMatrix, which
     * drives the overlay.
     */
    Matrix matrix;
    ScaleGestureDetector scaleGestureDetector;
    int D_height, D_width;
    private RelativeLayout mrootRelative;
    ImageButton mustacheButton;
    /**
     * Unmirrored bitmap of the last picked overlay picture. The flip button always derives its
     * mirrored image from this value, never from what the view currently shows.
     */
    Bitmap myLogo;
    /**
     * Screen width in pixels, set in onCreate. scaleImage reads it as the bound on the longer
     * rotated side.
     */
    int MAX_IMAGE_DIMENSION;
    boolean isAdShown;
    /**
     * Set by any overlay pick in onClick and cleared by either dialog button. While true, the
     * hair, mustache, erase and share buttons route through DialogBoxClass instead of acting
     * directly.
     */
    Boolean isEdited;
    final Context context = this;
    int fCount;


    /**
     * Overlay alpha in the 0 to 255 range. onTouch applies it on every event, and only
     * ShoveListener changes it.
     */
    private int mAlpha;
    /**
     * mFocusX and mFocusY are the screen point where the overlay centre is drawn.
     * RotatePanZoomHair starts them at the display centre, and MoveListener adds each finger delta
     * to them.
     */
    private float mFocusX;
    private float mFocusY;
    private int mImageHeight;
    private int mImageWidth;
    /**
     * Accumulated rotation in degrees. RotateListener subtracts each delta, and onTouch rotates
     * about the scaled image centre by this amount.
     */
    private float mRotationDegrees;
    /**
     * Cumulative overlay scale. onCreate starts it at 0.4, and ScaleListener multiplies it per
     * event and holds it between 0.1 and 10.
     */
    private float mScaleFactor;

    /**
     * Overlay matrix. RotatePanZoomHair gives it a first value, then onTouch resets and rebuilds
     * it on every event, so no earlier transform carries over.
     */
    private Matrix mMatrix;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ScaleGestureDetector mScaleDetector;
    private TextView txt_title;
    /**
     * True only after Tic's write succeeds. Every overlay pick, flip, tint or tint setup resets
     * it, so the next Tic or share writes a new file.
     */
    private boolean FLAG_SAVE_IMAGE = false;

    public int Request_Code = 200;


    /**
     * Pinch listener for touches that reach the activity itself rather than a view. It drives the
     * bottom view, not the overlay.
     */
    public class ScaleLitener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The per-event factor is clamped, not accumulated. A typical event factor near 1.0
            // becomes 0.5, and one of 0.05 becomes 0.1, so the view never goes past half size.
            float mScaleFactor = Math.max(0.1f, Math.min(detector.getScaleFactor(), 0.5f));
            // setScale replaces the whole matrix, so any earlier scale on the bottom view is
            // dropped rather than compounded.
            matrix.setScale(mScaleFactor, mScaleFactor);
            selectedImageView.setImageMatrix(matrix);
            return true;
        }
    }


    /**
     * Puts the picked photo into the bottom view. On Android N and later it takes the presenter's
     * scaled bitmap directly; on older versions it also reads the EXIF orientation through the
     * path-based constructor.
     */
    public void checkImageRotation(Uri uri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Bitmap bm = mEditActivityPresenter.scaleImageBitmap(uri);
            selectedImageView.setImageBitmap(bm);
        } else {
            ExifInterface ei = null;
            try {
                // uri.toString() is passed as a file path, so the constructor can throw
                // IOException; ei then stays null and the orientation falls back to UNDEFINED.
                ei = new ExifInterface(uri.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }

            int orientation = ei == null ? ExifInterface.ORIENTATION_UNDEFINED : ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // If the presenter throws while decoding, the view loads the raw Uri instead, unscaled
            // and unrotated.
            try {
                Bitmap bm = mEditActivityPresenter.scaleImageBitmap(uri);
                selectedImageView.setImageBitmap(bm);
            } catch (Exception e) {
                selectedImageView.setImageURI(uri);
            }
        }

    }

    /*.........................................Flip Image Code.........................................*/
    public Bitmap flip(Bitmap src, int type) {
        Bitmap flipped = null;
        Matrix matrix1 = new Matrix();
        // type selects the axis; the negative factor in preScale mirrors across the bitmap's own
        // origin, and createBitmap with a matrix re-bases the result so it keeps the source's
        // size.
        if (type == 1) {
            // Vertical flip
            matrix1.preScale(1.0f, -1.0f);
        } else if (type == 2) {
            // Horizontal flip
            matrix1.preScale(-1.0f, 1.0f);
        } else {
            // Any type other than 1 or 2 returns null without reading src, so callers passing that
            // result to setImageBitmap clear the view.
            return flipped;
        }

        if (src != null) {
            // createBitmap returns a new bitmap and leaves src untouched. That is why the flip
            // button can always return to myLogo unflipped.
            flipped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix1, true);
        }
        return flipped;
    }

    // Reads the orientation column of the image, or -1 when the query does not return exactly one row
    private int getOrientation(EditActivity activity, Uri uri) {
        // Asks the content provider for the single orientation column of this Uri; the result
        // depends on the provider supporting that column.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"orientation"}, null, null, null);
        int orientation;
        // Anything other than exactly one row gives -1. That value fails the 90/270 test and the
        // later orientation > 0 test, so the image is used as stored.
        if (cursor.getCount() != 1) {
            orientation = -1;
        } else {
            cursor.moveToFirst();
            orientation = cursor.getInt(0);
        }
        return orientation;
    }

    // Decodes the image down-sampled to MAX_IMAGE_DIMENSION and rotated by its stored orientation
    public Bitmap scaleImage(EditActivity activity, Uri uri) throws IOException {
        // First pass reads only the bounds (inJustDecodeBounds), so no pixels are allocated; the
        // stream is then closed and reopened because the decode consumed it.
        InputStream is = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int orientation = getOrientation(activity, uri);
        int rotatedWidth;
        int rotatedHeight;
        // For 90 and 270 degree orientations width and height swap, so the size check runs on the
        // image as it will be shown. For example, a 4000x3000 image at 90 degrees is checked as
        // 3000x4000.
        if (orientation != 90 && orientation != 270) {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        } else {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        }

        is = activity.getContentResolver().openInputStream(uri);
        Bitmap srcBitmap;
        if (rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION) {
            // The ratio is the larger side's overshoot. With MAX_IMAGE_DIMENSION 1080 and
            // 3000x4000, it is max(2.78, 3.70) = 3.70. The int cast truncates it to 3, so the
            // decoded side is not held under the bound exactly.
            float ratio = Math.max((float) rotatedWidth / MAX_IMAGE_DIMENSION, (float) rotatedHeight / MAX_IMAGE_DIMENSION);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) ratio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            // Images within the bound on both sides are decoded at full size with no options.
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        // Rotation happens after down-sampling, so the matrix works on the smaller bitmap; a 0 or
        // -1 orientation skips it.
        if (orientation > 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(orientation);
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), rotation, true);
        }

        // The bitmap is re-encoded by MIME type and decoded again. For any type other than PNG or
        // JPEG nothing is written to baos, and decoding the zero-length array returns null.
        String type = activity.getContentResolver().getType(uri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (type.equals("image/png")) {
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else if (type.equals("image/jpg") || type.equals("image/jpeg")) {
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        byte[] bMapArray = baos.toByteArray();
        baos.close();
        return BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
    }

    /*.........................................Apply the selected tint color to the overlay.........................................*/
    public void ApplyColors(View view) {
        // Any tint change counts as an edit of the composite, so a later Tic writes a new file.
        FLAG_SAVE_IMAGE = false;
        // MULTIPLY scales each overlay pixel by the chosen colour, so light areas take the colour
        // and dark areas stay dark. Each id uses the same hex value as the matching button in
        // SetTintforButton, and the two lists must be kept in step.
        switch (view.getId()) {
            case R.id.color1:
                HairMustache.setColorFilter(Color.parseColor("#FF8000"), PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color2:
                HairMustache.setColorFilter(Color.parseColor("#F0E68C"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color3:
                HairMustache.setColorFilter(Color.parseColor("#00EEEE"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color4:
                HairMustache.setColorFilter(Color.parseColor("#FF83FA"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color5:
                HairMustache.setColorFilter(Color.parseColor("#E6CEA8"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color6:
                HairMustache.setColorFilter(Color.parseColor("#A56B46"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color7:
                HairMustache.setColorFilter(Color.parseColor("#B55239"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color8:
                HairMustache.setColorFilter(Color.parseColor("#FFAEB9"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color9:
                HairMustache.setColorFilter(Color.parseColor("#8D4A43"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color10:
                HairMustache.setColorFilter(Color.parseColor("#EEE9E9"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color11:
                HairMustache.setColorFilter(Color.parseColor("#91553D"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color12:
                HairMustache.setColorFilter(Color.parseColor("#EEE0E5"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color13:
                HairMustache.setColorFilter(Color.parseColor("#FF4040"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color14:
                HairMustache.setColorFilter(Color.parseColor("#D02090"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color15:
                HairMustache.setColorFilter(Color.parseColor("#8E8E38"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color16:
                HairMustache.setColorFilter(Color.parseColor("#71635A"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color17:
                HairMustache.setColorFilter(Color.parseColor("#D8BFD8"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color18:
                HairMustache.setColorFilter(Color.parseColor("#71C671"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color19:
                HairMustache.setColorFilter(Color.parseColor("#977961"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color20:
                HairMustache.setColorFilter(Color.parseColor("#7D9EC0"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color21:
                HairMustache.setColorFilter(Color.parseColor("#AB82FF"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color22:
                HairMustache.setColorFilter(Color.parseColor("#FFB90F"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color23:
                HairMustache.setColorFilter(Color.parseColor("#FFF5E1"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color24:
                HairMustache.setColorFilter(Color.parseColor("#4876FF"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color25:
                HairMustache.setColorFilter(Color.parseColor("#FFA07A"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color26:
                HairMustache.setColorFilter(Color.parseColor("#BCD2EE"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color27:
                HairMustache.setColorFilter(Color.parseColor("#7171C6"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color28:
                HairMustache.setColorFilter(Color.parseColor("#C1FFC1"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color29:
                HairMustache.setColorFilter(Color.parseColor("#B7A69E"), PorterDuff.Mode.MULTIPLY);
                break;
            case R.id.color30:
                HairMustache.setColorFilter(Color.parseColor("#BCEE68"), PorterDuff.Mode.MULTIPLY);
                break;

        }

    }

    /*.........................................DialogBox Class........................................*/
    public void DialogBoxClass() {
        // Asks whether to keep the current overlay before switching tool. Both buttons clear
        // isEdited and the overlay, so the tapped tool button must be tapped again to open its
        // row.
        final Dialog dialog = new Dialog(context, R.style.Theme_IAPTheme);
        dialog.setContentView(R.layout.dialogbox1);

        Button cancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        Button ok = (Button) dialog.findViewById(R.id.dialogButtonOK);

        // Cancel drops the overlay without baking it into the photo.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
                isEdited = false;
                HairMustache.setImageBitmap(null);
            }
        });

        // OK first keeps the overlay according to index, then clears the overlay view. The order
        // matters, because the capture must still see the overlay.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdited = false;

                dialog.cancel();

                // Cases 1 and 2 only bake the composite into the bottom view; 3 bakes and writes a
                // file before opening the eraser; 4 bakes, writes if needed and shares. Any other
                // index only clears.
                switch (index) {
                    case 1:
                        saveImageSaveHair();
                        break;
                    case 2:
                        saveImageSaveHair();
                        break;
                    case 3:
                        saveImageEraser(null);
                        break;
                    case 4:
                        saveImage();
                        break;
                }
                // Runs after every branch. For case 3 saveImageEraser has already cleared the
                // overlay, so this repeats it harmlessly.
                HairMustache.setImageBitmap(null);
            }
        });
        dialog.show();
    }

    /**
     * Sets the overlay's starting transform and creates the three detectors that onTouch feeds. It
     * must run after mMatrix and mScaleFactor are set and before any touch, or onTouch finds null
     * detectors.
     */
    public void RotatePanZoomHair() {
        Display display = getWindowManager().getDefaultDisplay();
        // Starts the focus at the display centre, for example 540, 960 on a 1080x1920 screen.
        mFocusX = display.getWidth() / 2f;
        mFocusY = display.getHeight() / 2f;

        ImageView view = (ImageView) findViewById(R.id.top);
        view.setOnTouchListener(this);
        // Sizes come from the bottom view's drawable, because the overlay may still be empty at
        // this point; onTouch replaces them with the overlay's own size.
        Drawable bitmap = selectedImageView.getDrawable();
        mImageHeight = bitmap.getIntrinsicHeight();
        mImageWidth = bitmap.getIntrinsicWidth();
        // Half the scaled size is the offset from the image's top-left to its centre. For a
        // 500x500 drawable at scale 0.4 the offset is 100,100, so the translate is 440, 860 and
        // the centre lands on the display centre.
        final float adjustedImageCenterX = (mImageWidth * mScaleFactor) / 2;
        final float adjustedImageCenterY = (mImageHeight * mScaleFactor) / 2;
        // postScale and postTranslate build on mMatrix's current value, so this relies on mMatrix
        // being fresh when called.
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(mFocusX - adjustedImageCenterX, mFocusY - adjustedImageCenterY);

        view.setImageMatrix(mMatrix);
        // The detectors get the application context and write only to this activity's fields
        // through the inner listeners.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector =  new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
    }

    /**
     * Gives each of the thirty colour buttons the tint it applies to the overlay in ApplyColors,
     * so the row previews the result. Called once at the end of onCreate.
     */
    public void SetTintforButton() {
        FLAG_SAVE_IMAGE = false;
        ImageButton color1 = (ImageButton) findViewById(R.id.color1);
        color1.setColorFilter(Color.parseColor("#FF8000"), PorterDuff.Mode.MULTIPLY);
        ImageButton color2 = (ImageButton) findViewById(R.id.color2);
        color2.setColorFilter(Color.parseColor("#F0E68C"), PorterDuff.Mode.MULTIPLY);
        ImageButton color3 = (ImageButton) findViewById(R.id.color3);
        color3.setColorFilter(Color.parseColor("#00EEEE"), PorterDuff.Mode.MULTIPLY);
        ImageButton color4 = (ImageButton) findViewById(R.id.color4);
        color4.setColorFilter(Color.parseColor("#FF83FA"), PorterDuff.Mode.MULTIPLY);
        ImageButton color5 = (ImageButton) findViewById(R.id.color5);
        color5.setColorFilter(Color.parseColor("#E6CEA8"), PorterDuff.Mode.MULTIPLY);
        ImageButton color6 = (ImageButton) findViewById(R.id.color6);
        color6.setColorFilter(Color.parseColor("#A56B46"), PorterDuff.Mode.MULTIPLY);
        ImageButton color7 = (ImageButton) findViewById(R.id.color7);
        color7.setColorFilter(Color.parseColor("#B55239"), PorterDuff.Mode.MULTIPLY);
        ImageButton color8 = (ImageButton) findViewById(R.id.color8);
        color8.setColorFilter(Color.parseColor("#FFAEB9"), PorterDuff.Mode.MULTIPLY);
        ImageButton color9 = (ImageButton) findViewById(R.id.color9);
        color9.setColorFilter(Color.parseColor("#8D4A43"), PorterDuff.Mode.MULTIPLY);
        ImageButton color10 = (ImageButton) findViewById(R.id.color10);
        color10.setColorFilter(Color.parseColor("#EEE9E9"), PorterDuff.Mode.MULTIPLY);
        ImageButton color11 = (ImageButton) findViewById(R.id.color11);
        color11.setColorFilter(Color.parseColor("#91553D"), PorterDuff.Mode.MULTIPLY);
        ImageButton color12 = (ImageButton) findViewById(R.id.color12);
        color12.setColorFilter(Color.parseColor("#EEE0E5"), PorterDuff.Mode.MULTIPLY);
        ImageButton color13 = (ImageButton) findViewById(R.id.color13);
        color13.setColorFilter(Color.parseColor("#FF4040"), PorterDuff.Mode.MULTIPLY);
        ImageButton color14 = (ImageButton) findViewById(R.id.color14);
        color14.setColorFilter(Color.parseColor("#D02090"), PorterDuff.Mode.MULTIPLY);
        ImageButton color15 = (ImageButton) findViewById(R.id.color15);
        color15.setColorFilter(Color.parseColor("#8E8E38"), PorterDuff.Mode.MULTIPLY);
        ImageButton color16 = (ImageButton) findViewById(R.id.color16);
        color16.setColorFilter(Color.parseColor("#71635A"), PorterDuff.Mode.MULTIPLY);
        ImageButton color17 = (ImageButton) findViewById(R.id.color17);
        color17.setColorFilter(Color.parseColor("#D8BFD8"), PorterDuff.Mode.MULTIPLY);
        ImageButton color18 = (ImageButton) findViewById(R.id.color18);
        color18.setColorFilter(Color.parseColor("#71C671"), PorterDuff.Mode.MULTIPLY);
        ImageButton color19 = (ImageButton) findViewById(R.id.color19);
        color19.setColorFilter(Color.parseColor("#977961"), PorterDuff.Mode.MULTIPLY);
        ImageButton color20 = (ImageButton) findViewById(R.id.color20);
        color20.setColorFilter(Color.parseColor("#7D9EC0"), PorterDuff.Mode.MULTIPLY);
        ImageButton color21 = (ImageButton) findViewById(R.id.color21);
        color21.setColorFilter(Color.parseColor("#AB82FF"), PorterDuff.Mode.MULTIPLY);
        ImageButton color22 = (ImageButton) findViewById(R.id.color22);
        color22.setColorFilter(Color.parseColor("#FFB90F"), PorterDuff.Mode.MULTIPLY);
        ImageButton color23 = (ImageButton) findViewById(R.id.color23);
        color23.setColorFilter(Color.parseColor("#FFF5E1"), PorterDuff.Mode.MULTIPLY);
        ImageButton color24 = (ImageButton) findViewById(R.id.color24);
        color24.setColorFilter(Color.parseColor("#4876FF"), PorterDuff.Mode.MULTIPLY);
        ImageButton color25 = (ImageButton) findViewById(R.id.color25);
        color25.setColorFilter(Color.parseColor("#FFA07A"), PorterDuff.Mode.MULTIPLY);
        ImageButton color26 = (ImageButton) findViewById(R.id.color26);
        color26.setColorFilter(Color.parseColor("#BCD2EE"), PorterDuff.Mode.MULTIPLY);
        ImageButton color27 = (ImageButton) findViewById(R.id.color27);
        color27.setColorFilter(Color.parseColor("#7171C6"), PorterDuff.Mode.MULTIPLY);
        ImageButton color28 = (ImageButton) findViewById(R.id.color28);
        color28.setColorFilter(Color.parseColor("#C1FFC1"), PorterDuff.Mode.MULTIPLY);
        ImageButton color29 = (ImageButton) findViewById(R.id.color29);
        color29.setColorFilter(Color.parseColor("#B7A69E"), PorterDuff.Mode.MULTIPLY);
        ImageButton color30 = (ImageButton) findViewById(R.id.color30);
        color30.setColorFilter(Color.parseColor("#BCEE68"), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Stores the bitmap in default SharedPreferences as Base64 text of a quality-100 JPEG under
     * the key image_data, which RetriveData reads back.
     */
    public void SharedBitmap(Bitmap bm) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG drops any alpha channel, so transparent areas do not survive this round trip.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("image_data", encodedImage);
        // commit writes synchronously and blocks the calling thread until the preferences file is
        // written.
        editor.commit();

    }

    /**
     * Decodes the image_data preference and, when one is stored, puts it into the bottom view as
     * well as returning it. With nothing stored it returns null and leaves the view unchanged.
     */
    public Bitmap RetriveData() {

        ImageView imageView = (ImageView) findViewById(R.id.bottom);
        Bitmap b = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String imageEncoded = prefs.getString("image_data", "");

        // The missing-key default is compared case-insensitively, which for this value is the same
        // as an equality test.
        if (!imageEncoded.equalsIgnoreCase("")) {

            byte[] imageAsBytes = Base64.decode(imageEncoded, Base64.DEFAULT);
            b = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            imageView.setImageBitmap(b);
        }
        return b;

    }

    /**
     * Draws the whole rootRelative layout into a new ARGB bitmap at its measured size. The eraser
     * uses this; Tic, share and the dialog's bake use bottom_container instead.
     */
    public Bitmap getScreenShot() {

        Bitmap b = null;
        try {
            RelativeLayout root = (RelativeLayout) findViewById(R.id.rootRelative);

            // The white background is set on the live view and stays after the capture, so
            // transparent parts of the photo show white on screen and in the file.
            root.setBackgroundColor(Color.WHITE);
            // Before layout the measured size is 0, createBitmap then throws, and the catch below
            // returns null. saveBitmap treats that null as a failed save.
            b = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            root.draw(c);

        } catch (Exception e) {
            // Failures are only logged; callers receive null.
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());

        }
        return b;
    }

    /**
     * Same capture as getScreenShot, but of bottom_container, which produces the composite written
     * by Tic and share and baked by the dialog's hair and mustache options.
     */
    public Bitmap getFinalScreenShot() {

        Bitmap b = null;
        try {
            // The white background stays on this container after the capture as well.
            RelativeLayout root = (RelativeLayout) findViewById(R.id.bottom_container);

            root.setBackgroundColor(Color.WHITE);
            b = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(b);
            root.draw(c);

        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());

        }
        return b;
    }

    /**
     * Handles the thirty overlay picture buttons; each loads its mipmap into myLogo and shows it
     * on the overlay.
     */
    @Override
    public void onClick(View v) {
        // Set before the switch, so any view routed here counts as an edit, even one whose id has
        // no case.
        isEdited = true;
        switch (v.getId()) {
            case R.id.imgButton1:
                FLAG_SAVE_IMAGE = false;
                // myLogo keeps the unflipped bitmap that the flip button works from. The cast
                // needs the mipmap to load as a BitmapDrawable. isUnflipped is not reset, so a pick
                // made while isUnflipped is false is shown unflipped, and the next flip tap sets
                // isUnflipped true without changing the image.
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img01_1)).getBitmap();
                HairMustache.setImageBitmap(myLogo);
                break;

            case R.id.imgButton2:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img02_2)).getBitmap();
                HairMustache.setImageBitmap(myLogo);
                break;

            case R.id.imgButton3:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img03_3)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;
            case R.id.imgButton4:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img04_4)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;
            case R.id.imgButton5:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img05_5)).getBitmap();
                HairMustache.setImageBitmap(myLogo);
                break;
            case R.id.imgButton6:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img06_6)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;
            case R.id.imgButton7:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img07_7)).getBitmap();
                HairMustache.setImageBitmap(myLogo);
                break;
            case R.id.imgButton8:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img08_8)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;
            case R.id.imgButton9:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img09_9)).getBitmap();
                HairMustache.setImageBitmap(myLogo);
                break;
            case R.id.imgButton10:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img10_10)).getBitmap();
                HairMustache.setImageBitmap(myLogo);


                break;

            case R.id.imgButton11:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img11_11)).getBitmap();
                HairMustache.setImageBitmap(myLogo);


                break;

            case R.id.imgButton12:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img12_12)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton13:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img13_13)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton14:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img14_14)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton15:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img15_15)).getBitmap();
                HairMustache.setImageBitmap(myLogo);
                break;

            case R.id.imgButton16:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img16_16)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton17:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img17_17)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton18:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img18_18)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton19:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img19_19)).getBitmap();
                HairMustache.setImageBitmap(myLogo);
                break;

            case R.id.imgButton20:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img20_20)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton21:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img21_21)).getBitmap();
                HairMustache.setImageBitmap(myLogo);


                break;

            case R.id.imgButton22:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img22_22)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;
            case R.id.imgButton23:
                FLAG_SAVE_IMAGE = false;

                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img23_23)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton24:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img24_24)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;


            case R.id.imgButton25:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img25_25)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton26:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img26_26)).getBitmap();
                HairMustache.setImageBitmap(myLogo);
                break;

            case R.id.imgButton27:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img27_27)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton28:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img28_28)).getBitmap();
                HairMustache.setImageBitmap(myLogo);


                break;

            case R.id.imgButton29:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img29_29)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

            case R.id.imgButton30:
                FLAG_SAVE_IMAGE = false;
                myLogo = ((BitmapDrawable) getResources().getDrawable(R.mipmap.img30_30)).getBitmap();
                HairMustache.setImageBitmap(myLogo);

                break;

        }
    }

    /**
     * Created in onCreate before anything else uses it. It owns the interstitial and
     * savedImageUri, and the save and share paths read and write both.
     */
    EditActivityPresenter mEditActivityPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editactivity);
        // The presenter must exist before the network check and before checkImageRotation, which
        // both call into it.
        mEditActivityPresenter = new EditActivityPresenter(this);
        // The interstitial is requested only when Glob.isNetworkConnected reports true; otherwise
        // fb_interstitial is left as the presenter sets it, and Tic and onDestroy check it for
        // null.
        if (Glob.isNetworkConnected(this))
            mEditActivityPresenter.loadFbInterstitial();

        // Makes the window full screen, which changes the display size read by RotatePanZoomHair.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isUnflipped = true;
        isEdited = false;

        // These start values must be set before RotatePanZoomHair below, which reads mMatrix and
        // mScaleFactor.
        mMatrix = new Matrix();
        mScaleFactor = 0.4f;
        mRotationDegrees = 0.f;
        mFocusX = 0.f;
        mFocusY = 0.f;
        mAlpha = 255;

        isAdShown = false;
        selectedImage = null;

        flagSave = true;

        // In the layout the eraser button is R.id.button.
        erase = (ImageButton) findViewById(R.id.button);
        flipview1 = (ImageButton) findViewById(R.id.flipview);

        // Mirrors the overlay picture left to right and back; the button icon switches between the
        // two flip images to show the current state.
        flipview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no overlay is shown. Each flip starts from myLogo, so repeated
                // taps toggle between two states instead of compounding. A cleared overlay keeps an
                // empty BitmapDrawable (setImageBitmap(null)), so its bitmap is checked too.
                if (HairMustache.getDrawable() != null && ((BitmapDrawable) HairMustache.getDrawable()).getBitmap() != null) {
                    if (isUnflipped) {
                        isUnflipped = false;
                        FLAG_SAVE_IMAGE = false;
                        HairMustache.setImageBitmap(flip(myLogo, 2));
                        flipview1.setImageResource(R.mipmap.flip_1);

                    } else {
                        isUnflipped = true;
                        FLAG_SAVE_IMAGE = false;
                        HairMustache.setImageBitmap(myLogo);
                        flipview1.setImageResource(R.mipmap.flip_2);
                    }
                }

            }
        });

        mrootRelative = (RelativeLayout) findViewById(R.id.rootRelative);

        txt_title = (TextView) findViewById(R.id.titleName);
        txt_title.setTypeface(TypefaceHelper.getTypeface(this, "RockoUltraFLF"));

        selectedImageView = (ImageView) findViewById(R.id.bottom);
        HairMustache = (ImageView) findViewById(R.id.top);

        Hair = (ImageButton) findViewById(R.id.selectsuitbutton);
        mustacheButton = (ImageButton) findViewById(R.id.selectmustachebutton);
        share = (ImageButton) findViewById(R.id.shareimagebutton);
        Tic = (ImageButton) findViewById(R.id.SaveHair);
        color = (ImageButton) findViewById(R.id.Colors);
        back = (ImageButton) findViewById(R.id.back);

        HairScroll = (HorizontalScrollView) findViewById(R.id.HairStyleImages);
        MustacheScroll = (HorizontalScrollView) findViewById(R.id.MustacheImages);
        Color_Scroll = (HorizontalScrollView) findViewById(R.id.Color_Scroll);

        // Runs before the photo is decoded, so its size reading uses whatever the bottom view
        // holds from the layout.
        RotatePanZoomHair();
        matrix = new Matrix();
        // Pairs the bottom-view matrix with its pinch detector, which onTouchEvent feeds.
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleLitener());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in pixels is the bound scaleImage uses for decoding.
        MAX_IMAGE_DIMENSION = metrics.widthPixels;
        // The launching intent must carry image_Uri, because Uri.parse throws on null. saveImage
        // parses the same extra again.
        String imageUri = getIntent().getStringExtra("image_Uri");
        selectedImage = Uri.parse(imageUri);
        checkImageRotation(selectedImage);
        // All three rows start hidden; the hair, mustache and colour buttons toggle them.
        HairScroll.setVisibility(View.INVISIBLE);
        MustacheScroll.setVisibility(View.INVISIBLE);
        Color_Scroll.setVisibility(View.INVISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens or closes the hair row. If an overlay has been picked, it asks through the dialog
        // with index 1 first.
        Hair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdited) {
                    index = 1;
                    DialogBoxClass();

                } else {
                    // Removes any tint so a new hair pick starts untinted, hides the other two
                    // rows and makes sure the overlay is visible.
                    HairMustache.clearColorFilter();
                    MustacheScroll.setVisibility(View.INVISIBLE);
                    Color_Scroll.setVisibility(View.INVISIBLE);
                    HairMustache.setVisibility(View.VISIBLE);

                    if (HairScroll.getVisibility() == View.VISIBLE)
                        HairScroll.setVisibility(View.INVISIBLE);
                    else
                        HairScroll.setVisibility(View.VISIBLE);
                }

            }
        });

        // Like the hair button, with index 2. While edited and with the mustache row already open,
        // a tap does nothing, so the user can keep choosing mustaches without being asked.
        mustacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdited) {
                    if (MustacheScroll.getVisibility() != View.VISIBLE) {
                        index = 2;
                        DialogBoxClass();
                    }
                } else {
                    HairMustache.clearColorFilter();
                    HairScroll.setVisibility(View.INVISIBLE);
                    Color_Scroll.setVisibility(View.INVISIBLE);
                    HairMustache.setVisibility(View.VISIBLE);

                    if (MustacheScroll.getVisibility() == View.VISIBLE)
                        MustacheScroll.setVisibility(View.INVISIBLE);
                    else
                        MustacheScroll.setVisibility(View.VISIBLE);
                }
            }
        });
        // Toggles the colour row without checking isEdited, so tinting never opens the dialog.
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MustacheScroll.setVisibility(View.INVISIBLE);
                HairScroll.setVisibility(View.INVISIBLE);
                // Compares only against INVISIBLE; the rows here are only ever set to VISIBLE or
                // INVISIBLE, so the two branches cover every state.
                if (Color_Scroll.getVisibility() == View.INVISIBLE) {
                    Color_Scroll.setVisibility(View.VISIBLE);
                } else {
                    Color_Scroll.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Goes to the eraser; with a pending overlay the dialog's OK (index 3) does the same,
        // after confirmation.
        erase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdited) {
                    index = 3;
                    DialogBoxClass();
                } else {

                    saveImageEraser(null);
                }

            }
        });

        // Shares; with a pending overlay the dialog's OK (index 4) calls saveImage instead.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdited) {
                    index = 4;
                    DialogBoxClass();
                } else {
                    saveImage();
                }
            }
        });

        // Bakes and writes the composite. The interstitial is shown on every tap when loaded,
        // before the save check.
        Tic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditActivityPresenter.fb_interstitial != null) {
                    mEditActivityPresenter.fb_interstitial.show();
                }
                // The composite is baked into the bottom view and written once. Later taps only
                // show a toast until an overlay change clears the flag, which a failed write also
                // leaves clear. The overlay view is not cleared here.
                if (!FLAG_SAVE_IMAGE) {
                    bim = getFinalScreenShot();
                    selectedImageView.setImageBitmap(bim);
                    FLAG_SAVE_IMAGE = saveBitmap(bim);
                    Toast.makeText(getApplicationContext(), FLAG_SAVE_IMAGE ? "Image is Saved Successfully" : "Image is not Saved", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Image is Already Saved", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs last so it resets FLAG_SAVE_IMAGE again after every other setup step.
        SetTintforButton();

    }

    /**
     * These lifecycle overrides and onBackPressed only call the superclass; editing state lives in
     * the fields above.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Writes the bitmap as PNG to a folder at the root of external storage, registers it with
     * MediaStore through the _data column, and records its file Uri in the presenter. Null or
     * recycled bitmaps, and files that cannot be written, are skipped with false, and
     * savedImageUri keeps its old value.
     */
    public boolean saveBitmap(Bitmap bitmap) {

        // A null bitmap, such as a failed capture, and a recycled one both skip straight to false
        // without touching storage.
        if (bitmap != null && !bitmap.isRecycled()) {
            FileOutputStream out = null;

            // The folder sits at the external storage root and is named by the SavefolderName
            // string; mkdirs runs only when it is missing.
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.SavefolderName));

            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The file name ends in a random number from 0 to 999, for example app_name_42.png, so
            // saves can reuse an existing name.
            int imageNumber = new Random().nextInt(1000);

            File file = new File(folder, String.format("%s_%d.png", getResources().getString(R.string.app_name), imageNumber));
            // An existing file of that name is deleted and recreated empty; FileOutputStream below
            // would also truncate it, so the image replaces the old one either way.
            if (file.exists() && file.delete()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Quality 100 is passed, but PNG is lossless. An IOException from opening or writing
            // returns false before MediaStore or savedImageUri are touched.
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // Three columns are registered: title, MIME type and the absolute path in the _data
            // column.
            ContentValues image = new ContentValues(3);
            image.put("title", getResources().getString(R.string.app_name));
            image.put("mime_type", "image/png");
            image.put("_data", file.getAbsolutePath());

            // Set before the insert, so the eraser and share flows see this file's Uri even if the
            // MediaStore insert does not return a row.
            mEditActivityPresenter.savedImageUri = Uri.fromFile(file.getAbsoluteFile());

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            return true;
        }
        return false;
    }

    /**
     * Always bakes the current composite into the bottom view. The file is only written when Tic
     * has not already saved it, and nothing is shared when that write fails.
     */
    public void saveImage() {
        bim = getFinalScreenShot();
        selectedImageView.setImageBitmap(bim);
        // Short-circuit: when FLAG_SAVE_IMAGE is true saveBitmap is not called, and savedImageUri
        // keeps the Uri of the last successful save.
        if (!FLAG_SAVE_IMAGE && !saveBitmap(bim)) {
            return;
        }
        // selectedImage is reset to the original photo's Uri from the intent, not the composite's.
        String imageUri = getIntent().getStringExtra("image_Uri");
        selectedImage = Uri.parse(imageUri);
        // The flag is set before the show call, so anything reading it during that call sees true.
        mEditActivityPresenter.FLAG_OPEN_SHARE_PAGE = true;
        mEditActivityPresenter.showFbInterstitial();
    }

    /**
     * Captures rootRelative, not bottom_container, and always writes a file, whatever
     * FLAG_SAVE_IMAGE says. The eraser receives savedImageUri, which comes from this save, and
     * is not started when the save fails. Started with request code 2.
     */
    public void saveImageEraser(View v) {

        // Captures the whole root layout, overlay included, so the file the eraser opens holds the
        // current composite.
        bim = getScreenShot();
        boolean saved = saveBitmap(bim);
        selectedImageView.setImageBitmap(bim);
        // The overlay is cleared even when the write fails, because its picture is now baked into
        // the bottom view and would otherwise be drawn twice.
        HairMustache.setImageBitmap(null);
        if (!saved) {
            return;
        }
        // The eraser gets the saved file's Uri as a string extra under imageToShare-uri.
        Intent in = new Intent(this, Eraser.class);
        in.putExtra("imageToShare-uri", mEditActivityPresenter.savedImageUri.toString());
        startActivityForResult(in, 2);
    }

    /**
     * Bakes the overlay into the bottom view without writing a file. The overlay itself stays
     * until the dialog clears it.
     */
    public void saveImageSaveHair() {

        bim = getFinalScreenShot();
        selectedImageView.setImageBitmap(bim);
    }

    /**
     * Every touch on the overlay runs all three detectors; their listeners update the shared
     * fields, and the matrix is then rebuilt from them, whichever detector fired.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        System.out.println("****"+view);
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        // The centre is the overlay's own; RotatePanZoomHair could only take the photo's size.
        Drawable overlay = ((ImageView) view).getDrawable();
        if (overlay != null) {
            mImageWidth = overlay.getIntrinsicWidth();
            mImageHeight = overlay.getIntrinsicHeight();
        }
        // Half the scaled size is the overlay centre in its scaled space. For 300x200 at scale 0.5
        // this is 75, 50.
        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;
        // Reset first, so the fields alone set the transform and per-event changes never stack
        // inside the matrix.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        // Rotating about the scaled centre keeps the picture spinning in place rather than around
        // its top-left corner.
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        // This moves the centre onto the focus. With focus 540, 960 and centre 75, 50 the
        // translate is 465, 910.
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
        ImageView view1 = (ImageView) view;
        view1.setImageMatrix(mMatrix);
        // Applies mAlpha on every event; with only the starting 255 the overlay stays fully
        // opaque.
        view1.setAlpha(mAlpha);
        // Returning true keeps the event stream coming to this view, which the multi-finger
        // detectors need to track a gesture.
        return true;
    }

    /**
     * Subtracts each rotation delta so the overlay turns with the fingers in the screen's
     * coordinate direction.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * Adds the focus movement of each move event, so dragging shifts the overlay centre by the
     * same number of pixels.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // getFocusDelta is the change since the previous event, so summing the deltas tracks
            // the whole drag.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }


    /**
     * Changes mAlpha by the vertical shove distance, clamped to the 0 to 255 range.
     */
    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            // For example, 250 plus a delta of 20 gives 270, which is clamped to 255; 10 minus 30
            // gives -20, which becomes 0.
            mAlpha += detector.getShovePixelsDelta();
            if (mAlpha > 255)
                mAlpha = 255;
            else if (mAlpha < 0)
                mAlpha = 0;
            return true;
        }

    }

    /**
     * Receives only touches that no view consumed; they feed the bottom-view pinch detector. The
     * return value is true whatever the detector does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        scaleGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Overlay pinch listener; onTouch reads the result on the same event.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Multiplying makes pinches cumulative: at 0.4, a 1.5 step gives 0.6. The 0.1 to 10
            // clamp is applied to the product.
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }


    /**
     * The interstitial is destroyed before super.onDestroy; the null check covers the case where
     * it was never loaded.
     */
    @Override
    protected void onDestroy() {
        if (mEditActivityPresenter.fb_interstitial != null)
            mEditActivityPresenter.fb_interstitial.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
