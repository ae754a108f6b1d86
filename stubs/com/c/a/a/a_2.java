// Stand-in for an obfuscated file-utility class (com.c.a.a): turns a picked Uri into a readable
// file path and builds the "pick a file" intent.
package com.c.a.a;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class a_2 {
    private a_2() {
    }

    /**
     * A file path for the Uri: the path of a "file" Uri; for a "content" Uri the provider's
     * "_data" column, else a copy of the content in the cache directory. Null if nothing is read.
     */
    public static String b(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) return uri.getPath();
        if (!"content".equals(scheme)) return null;

        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && !cursor.isNull(data)) {
                    String path = cursor.getString(data);
                    if (path != null && !path.isEmpty()) return path;
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && !cursor.isNull(display)) name = cursor.getString(display);
            }
        } catch (RuntimeException ignored) {
            // no usable metadata: fall back to copying the content
        }

        if (name == null || name.isEmpty()) name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) name = "file_" + System.currentTimeMillis();
        File file = new File(context.getCacheDir(), name.replace('/', '_'));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    /** An ACTION_GET_CONTENT intent for openable content of the given MIME type. */
    public static Intent c(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
