package com.melrelio.apps.inscriptions.utilities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.fragments.ApplicantFragment;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Class ImageCropper.
 */
public class ImageCropper
{

	/** The progress dialog. */
	ProgressDialog progressDialog;
	
	/** The activity. */
	private final android.support.v7.app.AppCompatActivity activity;

	/**
	 * Instantiates a new image cropper.
	 *
	 * @param activity the activity
	 */
	public ImageCropper(android.support.v7.app.AppCompatActivity activity)
	{
		this.activity = activity;
		// The dialog cannot be cancelled, so the user waits until the save task dismisses it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(activity.getString(R.string.cropping_progress));
	}

	/**
	 * Save bitmap.
	 *
	 * @param resultPath the result path
	 * @param resultUri the result uri
	 * @return true, if successful
	 */
	private boolean saveBitmap(String resultPath, Uri resultUri)
	{
		FileOutputStream fos;
		File resourceFile = new File(resultPath);
		try
		{
			fos = new FileOutputStream(resourceFile);
			try
			{
				// The cropped image is fully decoded from resultUri and rewritten as PNG at
				// resultPath. Any failure, including decoding, returns false.
				MediaStore.Images.Media.getBitmap( activity.getContentResolver(), resultUri).compress(Bitmap.CompressFormat.PNG, 90, fos);
			}
			finally
			{
				fos.close();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Crop image.
	 *
	 * @param sourceUri the source uri
	 * @param maxHeight the max height
	 * @param maxWidth the max width
	 */
	public void cropFreeform(Uri sourceUri, int maxHeight, int maxWidth)
	{
		com.theartofdev.edmodo.cropper.CropImage.activity(sourceUri).setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(false)
				.setAutoZoomEnabled(true).setBorderLineColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.textColorInscriptions))
				.setMaxCropResultSize(maxWidth, maxHeight).start(activity);
	}

	/**
	 * Crop image with aspect.
	 *
	 * @param sourceUri the source uri
	 * @param x the x
	 * @param y the y
	 * @param maxHeight the max height
	 * @param maxWidth the max width
	 */
	public void cropWithAspectRatio(Uri sourceUri, int x, int y, int maxHeight, int maxWidth)
	{
		com.theartofdev.edmodo.cropper.CropImage.activity(sourceUri).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(x, y).setFixAspectRatio(true)
				.setAutoZoomEnabled(true).setBorderLineColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.textColorInscriptions))
				.setMaxCropResultSize(maxWidth, maxHeight).start(activity);
	}

	/**
	 * Save image in background.
	 *
	 * @param resultPath the result path
	 * @param resultUri the result uri
	 * @param listener the listener
	 */
	public void saveCroppedImage(String resultPath, Uri resultUri, ApplicantFragment listener)
	{
		// The dialog is shown on the UI thread, the file is written on a worker thread, and the
		// listener is called back on the UI thread.
		new SaveBitmapTask(resultPath, resultUri, listener).execute();
	}

	private class SaveBitmapTask extends AsyncTask<Void, Void, Boolean>
	{

		/** The listener. */
		ApplicantFragment listener;
		
		/** The result uri. */
		Uri resultUri;
		
		/** The file path. */
		String filePath;

		public SaveBitmapTask(String resultPath, Uri resultUri, ApplicantFragment listener)
		{
			filePath = resultPath;
			this.resultUri = resultUri;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// This runs off the main thread, so it must not touch views.
			return saveBitmap(filePath, resultUri);
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			progressDialog.dismiss();
			// The listener is called on failure too, with result false, so it must handle both
			// outcomes.
			listener.showPhoto(result, resultUri);
		}
	}

}
