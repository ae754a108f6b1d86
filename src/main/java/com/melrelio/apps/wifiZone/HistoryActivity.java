/*
 * Shows a user's sent requests and their details, and downloads the files attached to them. The
 * activity creates a HistoryPresenter with itself as the HistoryView, and swaps three fragments in
 * and out of one container. Each fragment asks the activity to load data once its view exists. The
 * presenter is driven from AsyncTasks and calls back into this class, so callbacks that touch
 * views hop to the UI thread. The selected request and file ids are stored on the activity before
 * each load, so the presenter can read them back through the getters.
 */
package com.melrelio.apps.wifiZone;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.apps.wifiZone.presenter.HistoryPresenter;
import com.melrelio.apps.wifiZone.utilities.Request;
import com.melrelio.apps.wifiZone.utilities.RequestAdapter;
import com.melrelio.apps.wifiZone.utilities.Utilities;
import com.melrelio.apps.wifiZone.view.HistoryView;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.File;
import java.util.Map;

/**
 * The fragment fields are static, so every instance of this activity shares them, and each
 * onCreate replaces them. currentFragment tracks which one is showing, so back and up navigation
 * know whether to return to the list or to close.
 */
public class HistoryActivity extends AppCompatActivity implements HistoryView {
	private int selectedRequest, selectedFileId;
	HistoryPresenter presenter;
	static HistoryFragment historyFragment;
	static SentRequestsFragment sentRequestsFragment;
	static RequestDetailFragment detailFragment;
	String imei;
	static Fragment currentFragment;
	FragmentManager fragmentManager;
	NotificationManager notificationManager;

	public Intent buildFileIntent(String filePath) {
		Uri uri;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filePath));
		} else {
			uri = Uri.fromFile(new File(filePath));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "*/*";
		if (filePath.contains(".doc") || filePath.contains(".docx")) {
			// Word document
			type = "application/msword";
		} else if (filePath.contains(".pdf")) {
			// PDF file
			type = "application/pdf";
		} else if (filePath.contains(".ppt") || filePath.contains(".pptx")) {
			// Powerpoint file
			type = "application/vnd.ms-powerpoint";
		} else if (filePath.contains(".xls") || filePath.contains(".xlsx")) {
			// Excel file
			type = "application/vnd.ms-excel";
		} else if (filePath.contains(".zip") || filePath.contains(".rar")) {
			// ZIP or RAR archive
			type = "application/zip";
		} else if (filePath.contains(".rtf")) {
			// RTF file
			type = "application/rtf";
		} else if (filePath.contains(".wav") || filePath.contains(".mp3")) {
			// WAV audio file
			type = "audio/x-wav";
		} else if (filePath.contains(".gif")) {
			// GIF file
			type = "image/gif";
		} else if (filePath.contains(".jpg") || filePath.contains(".jpeg") || filePath.contains(".png")) {
			// JPG file
			type = "image/jpeg";
		} else if (filePath.contains(".txt")) {
			// Text file
			type = "text/plain";
		} else if (filePath.contains(".3gp") || filePath.contains(".mpg") || filePath.contains(".mpeg")
				|| filePath.contains(".mpe") || filePath.contains(".mp4") || filePath.contains(".avi")
				|| filePath.contains(".mov")) {
			// Video files
			type = "video/*";
		}

		/**
		 * set intent's file and MIME type
		 */
		intent.setDataAndType(uri, type);
		// The intent is launched from a notification's PendingIntent rather than from an activity,
		// so it needs NEW_TASK, and it lets the viewer read the provider's Uri.
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * Passes action 1, which LoadRequestsTask's switch does not handle, so the task finishes
	 * without calling the presenter.
	 */
	public void loadRequests() {
		new LoadRequestsTask(presenter).execute(1);
	}

	/**
	 * The id is stored before the transaction is committed, so getSelectedRequest already returns
	 * it when the detail fragment starts and asks the presenter for the request.
	 */
	public void showRequestDetail(int requestId) {
		selectedRequest = requestId;
		fragmentManager.beginTransaction().replace(R.id.historyContainer, detailFragment).commit();
		currentFragment = detailFragment;
	}

	/**
	 * Only action 2 makes the task call presenter.getRequests, and only when SplashActivity
	 * reports a connection. Offline, the user gets a toast, and the list keeps no adapter.
	 */
	public void loadRequestsIfOnline() {
		boolean isOnline = SplashActivity.isOnline(this);

		if (isOnline) {
			new LoadRequestsTask(presenter).execute(2);
		} else {
			Toast.makeText(this, R.string.turn_on_internet, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The id is stored first because LoadFileTask passes nothing to presenter.getFile, so the id
	 * is only reachable through getSelectedFileId.
	 */
	public void downloadFile(int fileId) {
		selectedFileId = fileId;
		new LoadFileTask().execute();
	}

	public HistoryPresenter getPresenter() {
		return presenter;
	}

	public void showToast(int toastMessage) {
		Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Can be called from the presenter's background thread, so the notification is removed and the
	 * failure toast shown on the UI thread.
	 */
	@Override
	public void cancelNotification(final int notificationId) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notificationManager.cancel(notificationId);
				showToast(R.string.download_failed);
			}
		});
	}

	@Override
	public void createDownloadNotification(int notificationId, String fileName) {
		// An ongoing notification with indeterminate progress (0, 0, true), which the user cannot
		// swipe away. It is replaced or removed by notifying or cancelling with the same
		// notificationId.
		NotificationCompat.Builder mBuilder;
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(fileName).setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOngoing(true).setProgress(0, 0,
				true);
		notificationManager.notify(notificationId, mBuilder.build());
	}

	@Override
	public void createSuccessNotification(int notificationId, String filePath, String fileName) {
		Intent intent = buildFileIntent(filePath);

		NotificationCompat.Builder mBuilder;
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(fileName)
				.setContentText(getString(R.string.download_finished)).setOngoing(false).setSmallIcon(android.R.drawable.stat_sys_download_done);
		// Sets the flags field directly, replacing any flags already held there: auto-cancel
		// removes the notification when tapped, and insistent repeats its alert.
		mBuilder.mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
		notificationManager.notify(notificationId, mBuilder.build());
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getImei() {
		// The stored value is returned only while READ_PHONE_STATE is granted. Otherwise the
		// caller gets an empty string.
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			return imei;
		} else {
			return "";
		}
	}

	@Override
	public int getSelectedFileId() {
		return selectedFileId;
	}

	@Override
	public int getSelectedRequest() {
		return selectedRequest;
	}

	@Override
	public void onBackPressed() {
		// From the detail view, back returns to the sent-requests list. From either list, back
		// closes the activity.
		if (currentFragment instanceof RequestDetailFragment) {
			fragmentManager.beginTransaction().replace(R.id.historyContainer, sentRequestsFragment).commit();
			currentFragment = sentRequestsFragment;
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int categoryId;

		// Read from the "file" extra before super.onCreate. The value may be null if the extra is
		// missing.
		imei = getIntent().getStringExtra("file");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		presenter = new HistoryPresenter(this);
		historyFragment = new HistoryFragment();
		sentRequestsFragment = new SentRequestsFragment();
		detailFragment = new RequestDetailFragment();
		// Defaults to -5 when the extra is absent. Only 2 opens HistoryFragment, and every other
		// value opens the sent-requests list.
		categoryId = getIntent().getIntExtra("categoryId", -5);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		fragmentManager = getSupportFragmentManager();

		if (categoryId == 2) {
			currentFragment = historyFragment;
			fragmentManager.beginTransaction().add(R.id.historyContainer, historyFragment).commit();
		} else {
			currentFragment = sentRequestsFragment;
			fragmentManager.beginTransaction().add(R.id.historyContainer, sentRequestsFragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Mirrors onBackPressed for the action-bar up arrow. super is still called after the
			// transaction or finish.
			if (currentFragment instanceof RequestDetailFragment) {
				fragmentManager.beginTransaction().replace(R.id.historyContainer, sentRequestsFragment).commit();
				currentFragment = sentRequestsFragment;
			} else {
				finish();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The presenter delivers the adapter off the main thread, so setting it on the ListView is
	 * posted to the UI thread.
	 */
	@Override
	public void setAdapterListRequests(final RequestAdapter adapter) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sentRequestsFragment.showRequests(adapter);
			}
		});
	}

	@Override
	public void setDetailRequest(final Request request) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				detailFragment.showRequest(request);
			}
		});
	}

	@Override
	public void showErrorMessage(final int messageId) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(messageId);
			}
		});
	}

	/**
	 * Runs the download off the main thread. Results and failures come back through the
	 * notification callbacks rather than onPostExecute.
	 */
	private class LoadFileTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			presenter.getFile();
			return null;
		}
	}

	/**
	 * Holds its own presenter reference. params[0] selects the action, and only 2 triggers
	 * getRequests.
	 */
	private class LoadRequestsTask extends AsyncTask<Integer, Void, Void> {
		private int action;
		private HistoryPresenter presenter;

		LoadRequestsTask(HistoryPresenter presenterParam) {
			presenter = presenterParam;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			action = params[0];

			switch (action) {
				case 2:
					presenter.getRequests();
					break;
			}
			return null;
		}
	}

	/**
	 * Its list is looked up but never given an adapter here. Starting it calls loadRequests, which
	 * does no loading.
	 */
	public static class HistoryFragment extends Fragment {
		ListView listView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_history, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			getActivity().setTitle(R.string.history_title);
			// onActivityCreated runs after onCreateView, so the inflated list is already attached
			// and the activity-wide findViewById can find it.
			listView = (ListView) getActivity().findViewById(R.id.listHistory);
			((HistoryActivity) getActivity()).loadRequests();
		}
	}

	public static class SentRequestsFragment extends Fragment {
		ListView listView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_sent_request, container, false);
		}

		/**
		 * An empty adapter shows an information dialog whose OK button closes the whole activity.
		 * Otherwise, tapping a row opens its detail, using the row view's id as the request id.
		 */
		public void showRequests(RequestAdapter adapter) {
			listView.setAdapter(adapter);

			if (adapter.isEmpty()) {
				final AppCompatActivity activity = (AppCompatActivity) getActivity();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity(), R.style.IncidentAlertDialogStyle);
				builder.setTitle(R.string.information);
				builder.setMessage(R.string.no_incidents);
				builder.setPositiveButton(R.string.sign_up_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						activity.finish();
					}
				});
				builder.show();
			} else {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						((HistoryActivity) getActivity()).showRequestDetail(view.getId());
					}
				});
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			getActivity().setTitle(R.string.sending_title_bar);
			listView = (ListView) getActivity().findViewById(R.id.listSentRequest);
			((HistoryActivity) getActivity()).loadRequestsIfOnline();
		}
	}

	public static class RequestDetailFragment extends Fragment {
		private LinearLayout requestFilesLayout, responseFilesLayout;
		private ImageView statusImage;
		private TextView bodyText, responseBodyText, dateText, responseDateText, idText,
				responseStatusText;

		/**
		 * Inflates one attachment row into the request files layout. The row's TextView id is set
		 * to the parsed file id so onFileClick can read it back. A non-numeric or null id makes
		 * Integer.parseInt throw NumberFormatException.
		 */
		private void addRequestFile(String id, String name) {
			RelativeLayout file;
			TextView fileName;

			file = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_attach, requestFilesLayout, false);
			fileName = (TextView) file.findViewById(R.id.text_file_name);
			fileName.setId(Integer.parseInt(id));
			fileName.setText(name);
			fileName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFileClick(v);
				}
			});
			requestFilesLayout.addView(file);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_detail_request, container, false);
		}

		/**
		 * Fills the detail views from the request's maps. Attachment rows are appended without
		 * clearing, so each call adds to whatever rows the layout already holds. A null response
		 * map shows the pending state. Otherwise the completion date is wrapped in parentheses,
		 * for example "(value)", and concat throws if "dateCompleted" is missing.
		 */
		public void showRequest(Request request) {
			idText.setText(request.getRequest().get("numberRadicated"));
			dateText.setText(
					Utilities.parseDate(request.getRequest().get("dateCreation")));
			bodyText.setText(request.getRequest().get("content"));

			if (request.getFilesRequest() != null) {
				for (Map<String, String> file : request.getFilesRequest()) {
					addRequestFile(file.get("id"), file.get("name"));
				}
			}

			if (request.getResponse() == null) {
				responseStatusText.setText(R.string.detail_text_pending_response);
				responseStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorCategories));
				statusImage.setImageResource(R.drawable.pqrs_check_off);
			} else {
				responseStatusText.setText(R.string.detail_text_received_response);
				responseStatusText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
				statusImage.setImageResource(R.drawable.pqrs_check_on);
				responseDateText
						.setText("(".concat(request.getResponse().get("dateCompleted")).concat(")"));
				responseBodyText.setText(request.getResponse().get("response"));
			}

			if (request.getFilesResponse() != null) {
				for (Map<String, String> file : request.getFilesResponse()) {
					addResponseFile(file.get("id"), file.get("name"));
				}
			}
		}

		/**
		 * Same as addRequestFile, but adds the row to the response files layout.
		 */
		public void addResponseFile(String id, String name) {
			RelativeLayout file;
			TextView fileName;

			file = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_attach, responseFilesLayout, false);
			fileName = (TextView) file.findViewById(R.id.text_file_name);
			fileName.setId(Integer.parseInt(id));
			fileName.setText(name);
			fileName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFileClick(v);
				}
			});
			responseFilesLayout.addView(file);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			idText = (TextView) getActivity().findViewById(R.id.text_id_request);
			dateText = (TextView) getActivity().findViewById(R.id.text_date_request);
			bodyText = (TextView) getActivity().findViewById(R.id.text_body_request);
			requestFilesLayout = (LinearLayout) getActivity().findViewById(R.id.attached_request);

			statusImage = (ImageView) getActivity().findViewById(R.id.image_response);
			responseStatusText = (TextView) getActivity().findViewById(R.id.text_response_request);
			responseDateText = (TextView) getActivity().findViewById(R.id.text_date_response);
			responseBodyText = (TextView) getActivity().findViewById(R.id.text_body_response_request);
			responseFilesLayout = (LinearLayout) getActivity().findViewById(R.id.attached_response);
			((HistoryActivity) getActivity()).getPresenter().setDetailRequest();
		}

		/**
		 * The clicked view's id is the numeric file id set in addRequestFile or addResponseFile.
		 */
		public void onFileClick(View v) {
			((HistoryActivity) getActivity()).downloadFile(v.getId());
		}
	}
}
