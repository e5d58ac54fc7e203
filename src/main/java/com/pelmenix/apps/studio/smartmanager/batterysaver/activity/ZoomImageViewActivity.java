/*
 * Shows one image file full screen in a ZoomableImageView, taking its path from the
 * EXTRA_IMAGE_PATH string extra, and decodes it scaled down so a big photo fits in memory.
 */
package com.pelmenix.apps.studio.smartmanager.batterysaver.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.pelmenix.apps.studio.smartmanager.batterysaver.util.CommonUtils;
import com.pelmenix.apps.studio.smartmanager.batterysaver.free.R;
import com.pelmenix.apps.studio.smartmanager.batterysaver.helper.ZoomableImageView;

import java.io.File;

public class ZoomImageViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image_view);
        Intent intent = getIntent();
        if (intent != null) {
            String imagePath = intent.getStringExtra("EXTRA_IMAGE_PATH");
            CommonUtils.logCatMsg("Image Path " + imagePath);
            File file = new File(imagePath);
            // If no file exists at the path, the view stays empty. Otherwise the file is decoded
            // halved as often as it still covers the screen, so a large photo fits in memory.
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass fills only outWidth and outHeight, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                DisplayMetrics screen = getResources().getDisplayMetrics();
                options.inSampleSize = 1;
                // Only powers of two are used, as long as both halved sides still reach the
                // screen. A 4000x6000 photo on a 1080x1920 screen goes to 2, since 2000x3000
                // qualifies but 1000x1500 does not, and decodes at 2000x3000.
                while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
                        && options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
                    options.inSampleSize *= 2;
                }
                // Must be cleared, or the second decode would again return no bitmap.
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                ((ZoomableImageView) findViewById(R.id.IMAGEID)).setImageBitmap(bitmap);
            }
        } else {
            CommonUtils.logCatMsg("Intent Null");
        }
    }
}
