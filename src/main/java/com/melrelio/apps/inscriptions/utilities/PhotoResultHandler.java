package com.melrelio.apps.inscriptions.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.Toast;

import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.MainActivity;

/**
 * Class PhotoResultHandler.
 */
public class PhotoResultHandler
{

	/** The activity. */
	MainActivity activity;

	/**
	 * Handle camera result.
	 * @param resultCode the result code
	 * @param mainActivity the main activity
	 */
	@SuppressLint("NewApi")
	public void handleCameraResult(int resultCode, MainActivity mainActivity)
	{
		// The activity is stored before the try, so showToast in the catch has a context.
		activity = mainActivity;
		try{
            if (resultCode == Activity.RESULT_OK)
            {
                    // The path comes from the shared MediaCapture, set when the capture intent was
                    // built; the result intent's data is not read.
                    String path = MediaCapture.getInstance(mainActivity).getImagePath();
                    handleImagePath(path);
            }
            else {
            	String result;
            	if (resultCode == Activity.RESULT_CANCELED)
	                {
	                    result = mainActivity.getResources().getString(R.string.cancel_photo);
	                }
	                else{
	                    result = mainActivity.getResources().getString(R.string.try_again);
	                }
	                showToast(result);
            	}
                
		}catch (Exception e) {
			// The exception text is appended directly to the try-again text with no separator.
			showToast(activity.getResources().getString(R.string.try_again)+e.getMessage());
		}
	}

	
	/**
	 * Handle image path.
	 *
	 * @param path the path
	 */
	public void handleImagePath(String path){
		try
		{
			// Without an activity there is nothing to show a message on
			if (activity == null)
				return;
			// A null or empty path is ignored with no message.
			if (path != null && path.length() > 0)
			{
				activity.onPhotoTaken(path);
			}
		}
		catch (Exception e)
		{
			showToast(activity.getResources().getString(R.string.try_again));
			e.printStackTrace();
		}
	}
	
	/**
	 * Show toast message.
	 *
	 * @param toast the toast
	 */
	public void showToast(String toast)
	{
		Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
	}

}
