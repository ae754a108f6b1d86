/*
 * Confirms a sent inscription by showing the applicant's name, the QR id and a QR image built from
 * the JSON string passed in the qrInfo extra. onCreate parses that JSON and starts QrCodeTask. The
 * task shows a progress dialog, encodes the QR content off the main thread and, if that succeeds,
 * makes the image tappable. A tap captures the screen layout, writes it as a JPEG under the public
 * Pictures folder, asks the media scanner to index it, and replaces an ongoing saving notification
 * with a finished one. exit and anotherInscription end the activity with a goToIndex flag for the
 * caller to act on.
 */
package com.melrelio.apps.inscriptions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * The Activity shown after an inscription has been sent.
 * This shows the applicant, the QR id and the QR code; tapping the QR code
 * takes a screen shot and saves it to the pictures folder.
 */

public class SentInscriptionActivity extends AppCompatActivity {
	/**
	 * The saving and finished notifications share this id, so the second replaces the first and a
	 * failed save can cancel it.
	 */
	static int NOTIFICATION_ID = 1011;
	DisplayMetrics displayMetrics;
	ImageView qrImageView;
	String applicantName;
	ProgressDialog progressDialog;
	NotificationManager notificationManager;
	Handler handler;

	/**
	 * Returning goToIndex true asks the caller to go back to its index screen; anotherInscription
	 * returns false instead.
	 */
	public void exit(View v) {
		Intent intent = new Intent();
		intent.putExtra("goToIndex", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void anotherInscription(View v) {
		Intent intent = new Intent();
		intent.putExtra("goToIndex", false);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sent_inscription);
		applicantName = getIntent().getStringExtra("applicantName");
		TextView applicantTextView = (TextView) findViewById(R.id.textApplicant);
		applicantTextView.setText(getString(R.string.applicant).concat(" ")
				.concat(applicantName));
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The screen metrics are read here because generateQrCode sizes the code from the width in
		// pixels.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.loading));
		qrImageView = (ImageView) findViewById(R.id.imageQRCode);
		String qrInfo = getIntent().getStringExtra("qrInfo");
		String idQr = "";
		String qrContent = "";
		// If qrInfo is missing or lacks a key, the error is printed. Values read before the
		// failure are kept and the rest stay empty, so the id text may be blank and the task may
		// encode an empty string.
		try {
			JSONObject qrResponseJson = new JSONObject(qrInfo);
			idQr = qrResponseJson.getString("idQR");
			qrContent = qrResponseJson.getString("qr_code");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView idQrTextView = (TextView) findViewById(R.id.textQrId);
		idQrTextView.setText(idQr);
		new QrCodeTask(qrContent).execute();

	}

	/**
	 * Only doInBackground leaves the main thread. The progress dialog is shown before encoding and
	 * dismissed afterwards, whether or not a bitmap was produced.
	 */
	private class QrCodeTask extends AsyncTask<Void, Void, Bitmap> {
		String qrContent;

		public QrCodeTask(String qrContent) {
			this.qrContent = qrContent;
		}

		@Override
		protected Bitmap doInBackground(Void... urls) {
			Bitmap bitmap = createQrBitmap(urls);
			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showQrCode(result);
		}

		/**
		 * Any exception from encoding, including WriterException, becomes a null result.
		 */
		protected Bitmap createQrBitmap(Void... params) {
			try {
				return generateQrCode(qrContent);
			} catch (Exception e) {
				return null;
			}
		}

		protected void showQrCode(Bitmap bitmap) {
			// On a null bitmap the image keeps its previous content and gets no click listener, so
			// no screen shot can be taken.
			if (bitmap != null) {
				qrImageView.setImageBitmap(bitmap);
				qrImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveScreenshot(applicantName);
					}
				});
			}
			progressDialog.dismiss();
		}
	}

	/** Utility function that print the QR code as a Bitmap. */
	private Bitmap generateQrCode(String qrString) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Level H lets a QR code still be read with about 30% of it damaged, at the cost of a
		// denser pattern. UTF-8 keeps non-ASCII characters in the content intact.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		QRCodeWriter inscripcionQRcodeWriter = new QRCodeWriter();
		// 60% of the screen width
		int qrDimension = displayMetrics.widthPixels * 60 / 100;
		BitMatrix bitMatrix = inscripcionQRcodeWriter.encode(qrString,
				BarcodeFormat.QR_CODE, qrDimension, qrDimension,
				hints);
		// The matrix is square, so its width is used for both sides of the bitmap.
		int matrixWidth = bitMatrix.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixWidth,
				Bitmap.Config.RGB_565);
		// Each matrix cell becomes one black or white pixel; RGB_565 has no alpha channel, which
		// is enough because every pixel is opaque.
		for (int i = 0; i < matrixWidth; i++) {
			for (int j = 0; j < matrixWidth; j++) {
				bitmap.setPixel(j, i, bitMatrix.get(i, j) ? Color.BLACK
						: Color.WHITE);
			}

		}
		return bitmap;
	}

	public void saveScreenshot(String applicantName) {
		// Text inside single quotes is copied literally, so only yyyyMMddhhmm is filled from the
		// current time; hh is the 12-hour field. A quote in the name is written twice to stay literal.
		String dateFormat = "'" + applicantName.replace("'", "''") + "_QRCODE_'yyyyMMddhhmm'.jpg'";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		String fileName = simpleDateFormat.format(new Date());
		// The ongoing notification goes up before the capture and the file write, both of which
		// run on the main thread.
		showSavingNotification(fileName);
		final Bitmap b = captureScreen();
		try {
			File file = saveBitmap(fileName, b);
			final File f = file;
			final Uri uri = Uri.fromFile(f);
			// Scanning makes the new file visible to gallery apps; it runs asynchronously and no
			// completion callback is given.
			MediaScannerConnection.scanFile(this,
					new String[] { file.getAbsolutePath() },
					null, null);
			handler = new Handler();
			// The finished notification is posted three seconds later on the main thread,
			// replacing the saving one under the same id.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showDownloadNotification(uri, f.getName(), b);
				}
			}, 3000);

		} catch (Exception e) {
			// Any failure while writing the file shows a toast and removes the saving
			// notification.
			e.printStackTrace();
			Toast.makeText(this, R.string.screen_shot_failed,
					Toast.LENGTH_LONG).show();
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}

	public void showSavingNotification(String fileName) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		// Indeterminate progress with zero max plus setOngoing gives a bar the user cannot swipe
		// away, titled with the file name.
		mBuilder.setContentTitle(fileName)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("").setOngoing(true)
				.setProgress(0, 0, true);
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private Bitmap captureScreen() {
		View v = findViewById(R.id.layoutScreen);
		v.setDrawingCacheEnabled(true);
		// The view is laid out at its current width and height, then its drawing cache is rendered
		// and turned into a bitmap before the cache is switched off again.
		v.layout(0, 0, v.getWidth(), v.getHeight());
		v.buildDrawingCache(true);
		Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		return bitmap;
	}

	private File saveBitmap(String fileName, Bitmap b) throws IOException {
		String state = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();
		// The file goes into an Inscripciones subfolder of the shared Pictures directory; this
		// method does not create that folder.
		String folderPath = state + File.separator + "Inscripciones";
		File file = new File(folderPath, fileName);
		FileOutputStream fos;
		fos = new FileOutputStream(file);
		try {
			// Quality 100 is the highest JPEG setting; closing in finally releases the stream even
			// when compress or flush throws.
			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return file;
	}

	private void showDownloadNotification(Uri uri, String fileName, Bitmap b) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// Tapping the notification opens the saved JPEG in a viewer app through ACTION_VIEW with
		// the image/jpeg type.
		intent.setDataAndType(uri, "image/jpeg");
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setContentTitle(fileName)
				.setContentText(getString(R.string.download_finished)).setOngoing(false)
				.setSmallIcon(android.R.drawable.stat_sys_download_done).setLargeIcon(b)
				.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(b));
		// The flags are set on the builder's notification object: insistent repeats the alert
		// until it is handled, and auto-cancel removes the notification once it is tapped.
		mBuilder.mNotification.flags = Notification.FLAG_INSISTENT
				| Notification.FLAG_AUTO_CANCEL;
		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
