package com.tortarel.hatsmustachephotoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.hatsmustachephotoeditor.R;
import com.tortarel.hatsmustachephotoeditor.utils.TypefaceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the editor as its host does, on a red photo of the given size, type and orientation. */
    private EditActivity start(int width, int height, String type, int orientation) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        PhotoProvider.photo = folder.newFile();
        PhotoProvider.type = type;
        PhotoProvider.orientation = orientation;
        try (FileOutputStream out = new FileOutputStream(PhotoProvider.photo)) {
            photo.compress(type.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        Robolectric.setupContentProvider(PhotoProvider.class, "photos");
        Robolectric.setupContentProvider(PhotoProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent().putExtra("image_Uri", "content://photos/1");
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private EditActivity start() throws Exception {
        return start(64, 48, "image/png", 0);
    }

    @Test
    public void opensThePhotoScaledToTheScreenAndTurned() throws Exception {
        int screen = 320;
        EditActivity activity = start(640, 480, "image/jpeg", 90);
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bottom)).getDrawable()).getBitmap();
        assertEquals(screen, activity.getResources().getDisplayMetrics().widthPixels);
        assertEquals(240, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.HairStyleImages).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.MustacheImages).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Color_Scroll).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.color1)).getColorFilter());
        assertEquals(TypefaceHelper.getTypeface(activity, "RockoUltraFLF"), ((TextView) activity.findViewById(R.id.titleName)).getTypeface());
    }
}
