/*
 * onCreate reads the extras, fills the type spinner behind a hint entry and makes the presenter.
 * The attach buttons open FileChooserIncident, whose results come back through onActivityResult
 * and OnAttachResultIncident into addPath. Send shows the progress and runs SendRequestTask, which
 * calls presenter.sendPqrs off the UI thread. The presenter reads the form through the getters and
 * answers through showErrorMessage, showDialogAskGPS or showDialogPqrSent. paths and coordinates
 * build up over all attachments of one form and are not cleared here.
 */
package com.melrelio.apps.wifiZone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.apps.wifiZone.presenter.RequestPresenter;
import com.melrelio.apps.wifiZone.utilities.FileChooserIncident;
import com.melrelio.apps.wifiZone.utilities.GPSTracker;
import com.melrelio.apps.wifiZone.utilities.OnAttachResultIncident;
import com.melrelio.apps.wifiZone.view.IncidentView;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request form for one category. The presenter reads the form and sends it from a background
 * task, so the methods it calls back post their work to the UI thread. Once sent, the result
 * asks CategoriesActivity to close too.
 */
public class IncidentActivity extends AppCompatActivity implements IncidentView, View.OnClickListener {
	RequestPresenter presenter;
	ProgressDialog progressDialog;
	Spinner typeSpinner;
	EditText contentText, suggestionText;
	LinearLayout attachedLayout;
	/**
	 * imei is read from the intent extra named "file".
	 */
	private String categoryId, zoneId, imei, attachedFiles;
	private boolean anonymous;
	private List<String> paths = new ArrayList<>();
	/**
	 * Keyed by file name only, so two files with the same name keep just the later position.
	 */
	private Map<String, String> coordinates = new HashMap<>();

	/**
	 * Called by OnAttachResultIncident for every attached file. The position at the time of
	 * attaching is kept under the file name, when known.
	 */
	public void addPath(String path) {
		String fileName = new File(path).getName();
		paths.add(path);

		// GPSTracker gives the last known fix, possibly null, and a file attached without one gets
		// no entry.
		Location location = new GPSTracker(this).getLocation();
		if (location != null) {
			coordinates.put(fileName, location.getLatitude() + ";" + location.getLongitude());
		}

		TextView fileText = new TextView(this);
		fileText.setText(fileName);
		attachedLayout.addView(fileText);
	}

	@Override
	public boolean canGetLocation() {
		// Each location getter asks a new GPSTracker, so canGetLocation, getLatitude and
		// getLongitude can see different fixes if the device's last position changes between
		// calls.
		return new GPSTracker(this).getLocation() != null;
	}

	@Override
	public String getAttachedFiles() {
		return attachedFiles;
	}

	@Override
	public String getCategoryId() {
		return categoryId;
	}

	@Override
	public String getContent() {
		return contentText.getText().toString();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Map<String, String> getCoordinates() {
		return coordinates;
	}

	@Override
	public String getImei() {
		return imei;
	}

	@Override
	public String getLatitude() {
		Location location = new GPSTracker(this).getLocation();
		return location == null ? null : String.valueOf(location.getLatitude());
	}

	@Override
	public String getLongitude() {
		Location location = new GPSTracker(this).getLocation();
		return location == null ? null : String.valueOf(location.getLongitude());
	}

	@Override
	public List<String> getPaths() {
		return paths;
	}

	@Override
	public String getSuggestion() {
		return suggestionText.getText().toString();
	}

	/**
	 * The spinner's first entry is the hint, so the types start at position 1.
	 */
	@Override
	public int getTypeRequest() {
		int position = typeSpinner.getSelectedItemPosition();
		// Worked example: position 0, the hint, gives -1; position 3 gives index 2.
		return position <= 0 ? -1 : position - 1;
	}

	@Override
	public String getZoneId() {
		return zoneId;
	}

	@Override
	public void hideProgress() {
		// Posted to the UI thread because the presenter may call it from SendRequestTask's
		// background thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public boolean isAnonymous() {
		return anonymous;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request and result code is handed on, cancels included; OnAttachResultIncident
		// decides what counts as an attachment.
		new OnAttachResultIncident().init(requestCode, resultCode, data, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_attach_photo:
				FileChooserIncident.getInstance(this).showCameraPhoto();
				break;
			case R.id.btn_attach_image:
				FileChooserIncident.getInstance(this).showImage();
				break;
			case R.id.btn_attach_video:
				FileChooserIncident.getInstance(this).showVideo();
				break;
			case R.id.btn_attach_document:
				FileChooserIncident.getInstance(this).showFile();
				break;
			case R.id.btn_send:
				// Shown before the task starts; onPostExecute hides it, and the error and GPS
				// dialogs close it earlier.
				progressDialog.show();
				new SendRequestTask().execute();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incident);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Intent intent = getIntent();
		if (intent.getStringExtra("description") != null) {
			setTitle(intent.getStringExtra("description"));
		}
		// With no idCategory extra the id becomes the text "-5".
		categoryId = String.valueOf(intent.getIntExtra("idCategory", -5));
		anonymous = intent.getBooleanExtra("anonymous", false);
		// Null when the caller passed no zoneId.
		zoneId = intent.getStringExtra("zoneId");
		imei = intent.getStringExtra("file");

		typeSpinner = (Spinner) findViewById(R.id.spinner_request_type);
		contentText = (EditText) findViewById(R.id.edit_content);
		suggestionText = (EditText) findViewById(R.id.edit_suggestion);
		attachedLayout = (LinearLayout) findViewById(R.id.layout_attached_files);

		List<String> types = new ArrayList<>();
		// The hint takes position 0, which getTypeRequest accounts for by subtracting one.
		types.add(getString(R.string.request_type_hint));
		types.addAll(Arrays.asList(getResources().getStringArray(R.array.request_types)));
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);

		findViewById(R.id.btn_attach_photo).setOnClickListener(this);
		findViewById(R.id.btn_attach_image).setOnClickListener(this);
		findViewById(R.id.btn_attach_video).setOnClickListener(this);
		findViewById(R.id.btn_attach_document).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		// Not cancelable, so back or an outside touch cannot close it while the task runs.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.loading));

		// Made after every view is bound, so getters used by the presenter find their fields set.
		presenter = new RequestPresenter(this);
		presenter.initPresenter();
	}

	@Override
	protected void onDestroy() {
		// Dismissed first so the dialog's window does not outlive the activity.
		progressDialog.dismiss();
		presenter.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishes with no result, so the caller receives no goToIndex.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setAttachedFiles(String attachedFiles) {
		this.attachedFiles = attachedFiles;
	}

	@Override
	public void showDialogAskGPS() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The progress is closed first so it does not cover the question.
				progressDialog.dismiss();
				new AlertDialog.Builder(IncidentActivity.this, R.style.IncidentAlertDialogStyle)
						.setTitle(R.string.ask_gps_title)
						.setMessage(R.string.ask_gps_message)
						.setPositiveButton(R.string.ask_gps_settings, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Only opens the system location settings; the form keeps its
								// contents when the user returns.
								startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
			}
		});
	}

	/**
	 * Its only button closes the form, and the result tells CategoriesActivity to go back to the
	 * index as well.
	 */
	@Override
	public void showDialogPqrSent() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(IncidentActivity.this, R.style.IncidentAlertDialogStyle)
						.setTitle(R.string.sent_title)
						.setMessage(R.string.sent_message)
						.setCancelable(false)
						.setPositiveButton(R.string.sign_up_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent resultIntent = new Intent();
								// RESULT_OK with goToIndex true is what the caller checks in order
								// to close in turn.
								resultIntent.putExtra("goToIndex", true);
								setResult(Activity.RESULT_OK, resultIntent);
								finish();
							}
						})
						.show();
			}
		});
	}

	@Override
	public void showErrorMessage(final int messageId) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				// messageId is a string resource id, resolved by Toast on the UI thread.
				Toast.makeText(IncidentActivity.this, messageId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sends the form off the UI thread. The progress is hidden once the task ends, also when the
	 * presenter reported nothing.
	 */
	private class SendRequestTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread, so every view method the presenter calls from here must
			// post to the UI thread.
			presenter.sendPqrs();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after sendPqrs returns, even if the presenter had already
			// closed the progress.
			hideProgress();
		}
	}
}
