// A stand-in for the CompressHelper image compression library; not the vendor's code. It scales an image
// down so its longer side is at most 1280 px and writes it as a JPEG (quality 80) into the cache folder.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressHelper {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;
    private final Context context;

    private CompressHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CompressHelper getDefault(Context context) {
        return new CompressHelper(context);
    }

    /** Returns a new JPEG file in the cache folder; it stays unwritten when the input is no image. */
    public File compressToFile(File file) {
        File out = new File(context.getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return out;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (Math.max(w, h) > MAX_SIDE) {
            float scale = (float) MAX_SIDE / Math.max(w, h);
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        return out;
    }
}
