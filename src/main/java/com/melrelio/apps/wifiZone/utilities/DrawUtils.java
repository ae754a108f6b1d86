/*
 * Builds downscaled preview bitmaps for image files and video thumbnails at a requested width,
 * keeping the source's aspect ratio. Images are first decoded with a coarse sample size to limit
 * memory use. Both kinds then pass through getResizedBitmap, which scales to the exact size and
 * frees the intermediate bitmap.
 */
package com.melrelio.apps.wifiZone.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.annotation.Keep;

@Keep
public class DrawUtils {
    private static Bitmap decodeSampledBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;
        // The sample size brings the height to about 700 and keeps the width to about 1000 or
        // less. Example: 3000 wide by 4000 high gives round(5.71)=6, and 3000/6=500, so 6 stays.
        // For 4000 wide by 1400 high, the height gives 2, but 4000/2=2000 is over 1000, so it
        // becomes 4.
        if (imageHeight > 700) {
            inSampleSize = Math.round((float) imageHeight / (float) 700);
        }
        if ((imageWidth / inSampleSize) > 1000) {
            inSampleSize = Math.round((float) imageWidth / (float) 1000);
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getImagePreview(String path, double width) {
        Bitmap image = decodeSampledBitmapFromFile(path);
        // The height is the width divided by the aspect ratio, truncated. Example: a 500x250 image
        // at width 300 gets a height of 150.
        return getResizedBitmap(image, (int) (width / ((double) image.getWidth() / image.getHeight())), (int) width);
    }

    private static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The input bitmap is recycled here, so callers must use only the returned bitmap.
        bm.recycle();
        return resizedBitmap;
    }

    public static Bitmap getVideoPreview(String path, double width) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        return getResizedBitmap(bitmap, (int) (width / ((double) bitmap.getWidth() / bitmap.getHeight())), (int) width);
    }
}
