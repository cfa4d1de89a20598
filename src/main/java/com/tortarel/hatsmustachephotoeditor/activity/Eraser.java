/*
 * Turns one picture file into an editable bitmap and erases it under the finger. onCreate decodes
 * the file, copies it into a mutable ARGB_8888 bitmap, wraps that bitmap in a Canvas and prepares
 * a CLEAR paint. The ImageView shows that same bitmap object, so every stroke onTouch draws
 * appears once the view is invalidated. onTouch keeps lastPoint between events to join the
 * strokes, and the save button compresses the changed bitmap back over the path it came from.
 */
package com.tortarel.hatsmustachephotoeditor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tortarel.hatsmustachephotoeditor.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Eraser screen: shows the picture that EditActivity saved (the file Uri in "imageToShare-uri"),
 * clears it to transparent along the finger's path, and writes it back to that file on save.
 * Back leaves the file as it was.
 */
public class Eraser extends AppCompatActivity implements View.OnTouchListener {
    /** Width of the erased path, in picture pixels. */
    static final float BRUSH_SIZE = 20f;
    ImageView eraserImage;
    ImageButton save;
    Uri imageUri;
    Bitmap picture;
    Canvas canvas;
    Paint eraserPaint;
    /** The last point of the finger, in picture pixels. */
    float[] lastPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eraser);
        imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        // The copy is mutable, which a Canvas needs, and ARGB_8888 has an alpha channel, so
        // cleared pixels can become transparent.
        picture = BitmapFactory.decodeFile(imageUri.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(picture);
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStrokeWidth(BRUSH_SIZE);
        // Round caps give each short segment rounded ends, so the segments of one stroke meet
        // without notches.
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        eraserImage = (ImageView) findViewById(R.id.eraserImage);
        eraserImage.setImageBitmap(picture);
        eraserImage.setOnTouchListener(this);
        save = (ImageButton) findViewById(R.id.eraserSave);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FileOutputStream out = new FileOutputStream(imageUri.getPath());
                    // PNG keeps the transparency left by the eraser; the quality of 100 changes
                    // nothing for PNG, which is lossless.
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // RESULT_OK is set only after the write has succeeded; after an IOException
                    // the screen still closes, with the default result.
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The view shows the picture through its image matrix, so the touch is mapped back
        // through the inverse of that matrix into picture pixels.
        Matrix inverse = new Matrix();
        eraserImage.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // A new gesture starts at the finger itself, so it is not joined to where the last one
        // ended; its first segment has zero length.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || lastPoint == null) {
            lastPoint = point;
        }
        canvas.drawLine(lastPoint[0], lastPoint[1], point[0], point[1], eraserPaint);
        lastPoint = point;
        // The bitmap was changed in place, so the view must be told to draw it again.
        eraserImage.invalidate();
        return true;
    }
}
