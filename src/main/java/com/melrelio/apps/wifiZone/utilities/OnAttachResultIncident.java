/*
 * Turns results of the FileChooserIncident launches into file paths that are added to an
 * IncidentActivity. init picks a branch by request code. Camera results read the path stored
 * earlier in the shared FileChooserIncident. Picker results read one URI or several from the
 * returned intent, hand each URI to com.c.a.a.a_2.b, and pass on its result. Every path goes
 * through returnGUIText, which drops null or empty paths.
 */
package com.melrelio.apps.wifiZone.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.widget.Toast;

import com.melrelio.apps.wifiZone.IncidentActivity;
import com.melrelio.apps.wifiZoneGratis.R;

@Keep
public class OnAttachResultIncident {

    private IncidentActivity activity;

    private void message(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    private void returnGUIText(String text) {
        try {
            if (activity == null) {
                Toast.makeText(null,
                        R.string.try_again, Toast.LENGTH_SHORT).show();
                return;
            }
            // Null or empty paths are ignored, so a lookup that yields nothing adds no entry.
            if (text != null && text.length() > 0) {
                activity.addPath(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void init(int requestCode, int resultCode, final Intent intent, IncidentActivity activity) {
        // The activity is stored before any branch runs, so message and returnGUIText use the
        // activity for this result.
        this.activity = activity;
        switch (requestCode) {
        case FileChooserIncident.PHOTO_CODE:
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the path set when the camera intent was built, so the shared instance
                    // must have lived since that launch.
                    String path = FileChooserIncident.getInstance(activity).getImagePath();
                    returnGUIText(path);
                } else {
                    // A canceled result shows the cancel text, and any other non-OK code shows the
                    // retry text.
                    message(resultCode == Activity.RESULT_CANCELED ? activity.getResources().getString(R.string.cancel_photo)
                    : activity.getResources().getString(R.string.try_again));
                }
            } catch (Exception e) {
                message(activity.getResources().getString(R.string.try_again) + e.getMessage());
            }
            break;
        case FileChooserIncident.REC_VIDEO_CODE:
            try {
                if (resultCode == Activity.RESULT_OK) {
                    String path = FileChooserIncident.getInstance(activity).getVideoPath();
                    returnGUIText(path);
                }else if (resultCode == Activity.RESULT_CANCELED){
                    message( activity.getResources().getString(R.string.cancel_video));
                }
            } catch (Exception e) {
                message(activity.getResources().getString(R.string.try_again));
            }
            break;
        case FileChooserIncident.FILE_CODE:
            if(resultCode == Activity.RESULT_OK && intent != null) {
                Uri imagesUri = intent.getData();
                // Example: choosing two files with no single data URI returns clip data with two
                // items and leads to two addPath calls. Items whose URI is null are skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && imagesUri == null) {
                    // Multiple selection arrives as clip data
                    ClipData clip = intent.getClipData();
                    if (clip != null) {
                        int count = clip.getItemCount();
                        for (int i = 0; i < count; i++) {
                            Uri uri = clip.getItemAt(i).getUri();
                            if (uri != null) {
                                String path = com.c.a.a.a_2.b(activity, uri);
                                returnGUIText(path);
                            }
                        }
                    }
                } else if (imagesUri != null) {
                    try {
                        String path = com.c.a.a.a_2.b(activity, imagesUri);
                        returnGUIText(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }

}
