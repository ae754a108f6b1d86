/*
 * Starts the pickers and the camera used to attach files to an incident, and remembers where a
 * captured photo or video is stored. One shared instance lives in a static field and receives the
 * current activity on every getInstance call. Because of this, a path set before the camera
 * launches is still there when OnAttachResultIncident reads it while handling the result. The
 * pickers and the PDF chooser reply with FILE_CODE and the camera with PHOTO_CODE. No method here
 * starts an activity with REC_VIDEO_CODE, and VIDEO_CODE only selects the video branch of
 * getOutputMediaFile.
 */
package com.melrelio.apps.wifiZone.utilities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;

import com.melrelio.apps.wifiZone.IncidentActivity;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
@Keep
public class FileChooserIncident extends IncidentActivity {

    public static final int FILE_CODE = 6384;
    public static final int VIDEO_CODE = 2;
    public static final int REC_VIDEO_CODE = 200;
    public static final int PHOTO_CODE = 6540;
    private static FileChooserIncident fileChooser;
    /**
     * Must equal the authority of a FileProvider declared for the app, or getUriForFile throws.
     */
    String authorities = "com.melrelio.apps.wifiZoneGratis.provider";
    private IncidentActivity activity;
    private String imgPath = "";
    private String videoPath = "";
    public Uri fileUri = null;

    private FileChooserIncident(IncidentActivity activity) {
        this.activity = activity;
    }

    /**
     * The first caller's activity creates the instance. Each later call swaps in the new activity
     * but keeps imgPath and videoPath.
     */
    public static FileChooserIncident getInstance(IncidentActivity activity) {
        fileChooser = fileChooser == null ? new FileChooserIncident(activity) : fileChooser;
        fileChooser.activity = activity;
        return fileChooser;
    }

    private void pickImage(String text) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // The image and video pickers share FILE_CODE with the PDF chooser, so the result handler
        // treats all three the same way.
        activity.startActivityForResult(Intent.createChooser(pickIntent, text), FILE_CODE);
    }

    private void pickVideo(String text) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("video/*");
        activity.startActivityForResult(Intent.createChooser(pickIntent, text), FILE_CODE);
    }

    private void showCamera(int code) {
        // The outer try catches failures while the output URI is built, such as a folder that
        // cannot be created. In that case the camera is not started and only a stack trace is
        // printed.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Building the output URI also sets imgPath, and that value is how the result handler
            // learns where the photo is.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri());

            try {
                intent.putExtra("return-data", true);
                activity.startActivityForResult(intent, code);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public String getImagePath() {
        return imgPath;
    }

    /**
     * Create a file Uri for saving a video.
     *
     * @return Uri
     */
    public Uri getOutputMediaFile(int type) {
        if (Environment.getExternalStorageState() != null) {
            // Locate the video folder in the pictures directory
            File mediaStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "ZonaWifiApp/Video");
            // Create the storage directory if it does not exist
            if (!mediaStorage.exists()) {
                if (!mediaStorage.mkdirs()) {
                    return null;
                }
            }

            // File names have one-second resolution, so two calls within the same second give the
            // same name.
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Only VIDEO_CODE yields a URI. Any other type reaches the final null after the folder
            // has been made.
            if (type == VIDEO_CODE) {
                File mediaFiles = new File(mediaStorage.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
                videoPath = mediaFiles.getAbsolutePath();
				// From Android N on, file URIs passed to other apps are rejected, so a
				// FileProvider content URI is returned on those versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					return FileProvider.getUriForFile(activity, authorities, mediaFiles);
				else
					return Uri.fromFile(mediaFiles);
            }
        }
        return null;
    }


    /**
     * Makes sure the images folder exists, then names a file IMG_<timestamp>.jpg and records its
     * absolute path in imgPath. The file itself is not created here, and null is returned when the
     * folder cannot be made.
     */
    public File getOutputImageFile() {
        // Locate the image folder in the pictures directory
        File mediaStorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "ZonaWifiApp/Images");
        // Create the storage directory if it does not exist
        if (!mediaStorage.exists()) {
            if (!mediaStorage.mkdirs()) {
                return null;
            }
        }

        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFiles = new File(mediaStorage.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        imgPath = mediaFiles.getAbsolutePath();
        return mediaFiles;
    }



    /**
     * Each branch calls getOutputImageFile once, so every call picks a new timestamped path and
     * overwrites imgPath.
     */
    public Uri getOutputMediaFileUri() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return FileProvider.getUriForFile(activity, authorities, getOutputImageFile());
		else
			return Uri.fromFile(getOutputImageFile());
    }


    public String getVideoPath() {
        return videoPath;
    }


    public void showCameraPhoto() {
        showCamera(PHOTO_CODE);
    }

    public void showFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // set MIME type for PDF documents
        i.setType("application/pdf");
        // only show results that are available locally
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        try {
            activity.startActivityForResult(Intent.createChooser(i,
                    activity.getResources().getString(R.string.select_document))
                    , FILE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showImage() {
        pickImage(activity.getResources().getString(R.string.select_image));
    }

    public void showVideo() {
        pickVideo(activity.getResources().getString(R.string.select_video));
    }

}
