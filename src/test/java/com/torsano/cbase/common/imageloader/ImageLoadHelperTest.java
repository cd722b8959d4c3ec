/*
 * Tests ImageLoadHelper in two ways. An empty URL must put the default mipmap on the ImageView.
 * loadImageToPath must write the image to the target path and broadcast a media-scanner intent for
 * it. The save test uses the first toast as its completion signal and polls the main looper for up
 * to 250 × 20 ms, about 5 s.
 */
package com.torsano.cbase.common.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.torsano.cbase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emptyUrlShowsTheDefaultImage() {
        ImageView view = new ImageView(app);
        ImageLoadHelper.loadImage(app, view, "");
        // getCreatedFromResId reports which resource the drawable was loaded from, so this checks
        // the default image rather than just any drawable.
        assertEquals(R.mipmap.iv_default_image, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void savedImageIsAnnouncedToTheGallery() throws Exception {
        File source = File.createTempFile("source", ".png");
        FileOutputStream out = new FileOutputStream(source);
        // A real 4×4 PNG, so the loader has a decodable file to copy.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Sits next to the source in the temp directory with a "saved-" prefix, so it cannot
        // overwrite the source.
        File target = new File(source.getParentFile(), "saved-" + source.getName());

        // "prefix#a,b" loads prefix + a
        String url = Uri.fromFile(source.getParentFile()) + "/#" + source.getName() + ",missing.png";
        ImageLoadHelper.loadImageToPath(app, target.getPath(), url);
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // A non-empty target shows the image really was written.
        assertTrue(target.length() > 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so earlier broadcasts do not matter.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals(Uri.fromFile(target), sent.get(sent.size() - 1).getData());
    }
}
