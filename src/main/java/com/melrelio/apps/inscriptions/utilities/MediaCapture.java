package com.melrelio.apps.inscriptions.utilities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.melrelio.apps.inscriptions.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class MediaCapture
 */
@SuppressLint("SimpleDateFormat")
public class MediaCapture
{
	
	/** The request image capture. */
	public static final int REQUEST_IMAGE_CAPTURE = 6540;
	
	/** The media type video. */
	public static final int MEDIA_TYPE_VIDEO = 2;

	/** The request gallery. */
	public static final int REQUEST_GALLERY = 1001;
	
	/** The request crop. */
	public static final int REQUEST_CROP = 1002;
	
	/** The request video. */
	public static final int REQUEST_VIDEO = 1003;
	
	/** The request file. */
	public static final int REQUEST_FILE = 1004;
	
	/** The request permission. */
	public static final int REQUEST_PERMISSION = 1005;
	
	/** The request settings. */
	public static final int REQUEST_SETTINGS = 2001;

	/** The instance. */
	private static MediaCapture instance;
	
	/** The image path and the video path. */
	private String imagePath = "", videoPath = "";
	
	/** The pending uri. */
	private Uri pendingUri = null;
	
	/** The activity. */
	private MainActivity activity;

	/** The capture uri. */
	public Uri captureUri = null;

	/**
	 * Instantiates a new media capture.
	 *
	 * @param mainActivity the main activity
	 */
	private MediaCapture(MainActivity mainActivity)
	{
		activity = mainActivity;
	}

	/**
	 * Method to get the single instance of MediaCapture.
	 *
	 * @param activity the activity
	 * @return single instance of MediaCapture
	 */
	public static MediaCapture getInstance(MainActivity activity)
	{
		// There is one shared instance. The activity is replaced on every call so it always holds
		// the latest one, while stored paths survive between calls.
		instance = instance == null ? new MediaCapture(activity) : instance;
		instance.activity = activity;
		return instance;
	}

	/**
	 * Start capture intent.
	 *
	 * @param requestCode the request code
	 * @param layoutCode the layout code
	 */
	private void startCaptureIntent(int requestCode, int layoutCode)
	{
		try
		{
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// getImageUri records imagePath, the path read back on RESULT_OK. If the folder cannot
			// be created, the file is null, Uri.fromFile throws, and the outer catch means no
			// camera is launched.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
			try
			{
				takePictureIntent.putExtra("return-data", true);
				takePictureIntent.putExtra("layout-code", layoutCode);

				activity.startActivityForResult(takePictureIntent, requestCode);
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Start chooser.
	 *
	 * @param requestCode the request code
	 * @param mimeType the mime type
	 * @param chooseTitle the choose title
	 */
	private void startChooser(int requestCode, String mimeType, String chooseTitle)
	{
		// A missing chooser target is only logged, so no result ever arrives for requestCode.
		Intent chooser = Intent.createChooser(com.c.a.a.a_2.c(mimeType), chooseTitle);
		try
		{
			activity.startActivityForResult(chooser, requestCode);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Gets the image path.
	 *
	 * @return the image path
	 */
	public String getImagePath()
	{
		return imagePath;
	}

	/**
	 * Method to call a picture request to the camera.
	 *
	 * @param layout layout
	 */
	public void launchCamera(int layout)
	{
		startCaptureIntent(REQUEST_IMAGE_CAPTURE, layout);
	}

	/**
	 * Sets the video path.
	 *
	 * @param path the new video path
	 */
	public void setVideoPath(String path)
	{
		videoPath = path;
	}

	/**
	 * Method to set the filename and location when a video request is called.
	 *
	 * @param type the type
	 * @return the uri
	 */
	@SuppressLint ("SimpleDateFormat")
	public Uri createVideoUri(int type)
	{
		String state = Environment.getExternalStorageState();
		if (state != null)
		{
			// Returns null when the folder cannot be created. Only MEDIA_TYPE_VIDEO produces a
			// uri; every other type returns null.
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SMW_VIDEO");
			if (!dir.exists())
				if (!dir.mkdirs())
					return null;
			// yyyyMMdd_HHmmss has one-second resolution, so two requests within the same second
			// get the same file name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			if (type == MEDIA_TYPE_VIDEO)
			{
				File mediaFile = new File(dir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
				videoPath = mediaFile.getAbsolutePath();
				return Uri.fromFile(mediaFile);
			}
		}
		return null;
	}

	/**
	 * Gets the video path.
	 *
	 * @return the video path
	 */
	public String getVideoPath()
	{
		return videoPath;
	}

	/**
	 * Sets the image path.
	 *
	 * @param path the new image path
	 */
	public void setImagePath(String path)
	{
		imagePath = path;
	}

	/**
	 * Method that sets the file and filename location when a image request is called.
	 *
	 * @return the image uri
	 */
	public Uri createImageUri()
	{
		// The DCIM folder is not created here. The millisecond time keeps names distinct between
		// calls.
		File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/");
		long time = new Date().getTime();
		File image = new File(imagesFolder, "image" + time + ".png");
		Uri imageUri = Uri.fromFile(image);
		instance.imagePath = image.getAbsolutePath();
		setImagePath(image.getAbsolutePath());
		return imageUri;
	}

	/**
	 * Gets the image uri.
	 *
	 * @return the image uri
	 */
	public Uri getImageUri()
	{
		return Uri.fromFile(createImageFile());
	}

	/**
	 * Creates the image file.
	 *
	 * @return the file
	 */
	public File createImageFile()
	{
		// Returns null when the folder is missing and cannot be created.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Inscripciones");
		if (!dir.exists())
			if (!dir.mkdirs())
				return null;
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		// Each call overwrites imagePath, so only the latest capture's path is remembered.
		imagePath = mediaFile.getAbsolutePath();
		return mediaFile;
	}

}
