// Stand-in for the Android Image Cropper library's crop screen. It shows no UI: in onCreate it
// crops the source image right away (largest centred rectangle of the aspect ratio when that is
// fixed, then scaled down to the maximum result size), writes a JPEG into the cache directory and
// finishes with RESULT_OK, or with RESULT_CANCELED when the image cannot be read or written.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        File output = crop(request);
        if (output == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(output).toString());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private File crop(Intent request) {
        String source = request.getStringExtra(CropImage.EXTRA_SOURCE);
        if (source == null) return null;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(source))) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return null;

        int ax = request.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int ay = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        if (request.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false) && ax > 0 && ay > 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cw = w;
            int ch = h;
            if ((long) w * ay > (long) h * ax) {
                cw = (int) Math.max(1, (long) h * ax / ay);   // too wide: cut the sides
            } else {
                ch = (int) Math.max(1, (long) w * ay / ax);   // too tall: cut top and bottom
            }
            bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        }

        int maxWidth = request.getIntExtra(CropImage.EXTRA_MAX_WIDTH, 0);
        int maxHeight = request.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, 0);
        double scale = 1;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = Math.min(scale, (double) maxWidth / bitmap.getWidth());
        }
        if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            scale = Math.min(scale, (double) maxHeight / bitmap.getHeight());
        }
        if (scale < 1) {
            int w = Math.max(1, (int) Math.floor(bitmap.getWidth() * scale));
            int h = Math.max(1, (int) Math.floor(bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        boolean written;
        try (OutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            written = false;
        }
        if (!written) file.delete();
        return written ? file : null;
    }
}
