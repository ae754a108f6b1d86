/*
 * Checks an incident report entered in IncidentView, uploads its attached images and then sends
 * the report through RequestService. sendPqrs is the entry point: it checks the inputs in order,
 * then either sends directly or goes through uploadFiles. uploadFiles re-encodes each image with a
 * date stamp into the cache directory and uploads the copies. It then adds each file's coordinates
 * and stores the resulting JSON back on the view before sendPqr reads it. The constructor does not
 * create the service or Utilities, so initPresenter must be called before sendPqrs.
 */
package com.melrelio.apps.wifiZone.presenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;

import com.melrelio.apps.wifiZone.model.RequestService;
import com.melrelio.apps.wifiZone.utilities.DrawUtils;
import com.melrelio.apps.wifiZone.utilities.Utilities;
import com.melrelio.apps.wifiZone.view.IncidentView;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logic business
 *
 * @see RequestService
 * @see Utilities
 * <p/>
 * Communicates the service to the view through of presenter
 */
@Keep
public class RequestPresenter {

    /**
     * service and utilities stay null until initPresenter runs; setUtilities replaces only the
     * utilities field.
     */
    private RequestService service;
    private IncidentView view;
    private Utilities utilities;

    public RequestPresenter(IncidentView view) {
        this.view = view;
    }

    /**
     * Add a date to the image
     * @param img Image
     * @return Bitmap image
     */
    private static Bitmap mark(Bitmap img) {
        // The month name follows the device's default locale, and the pattern gives day,
        // abbreviated month, year, hours and minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.getDefault());
        String date = sdf.format(Calendar.getInstance().getTime());

        Bitmap.Config config = img.getConfig();
        // Drawing happens on a new bitmap of the same size and config, so the bitmap passed in is
        // left unchanged.
        Bitmap bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), config);

        Canvas c = new Canvas(bitmap);
        c.drawBitmap(img, 0, 0, null);

        Paint paintShadow = new Paint();
        paintShadow.setColor(Color.BLACK);
        paintShadow.setAlpha(50);
        // A mostly transparent black box (alpha 50 of 255) from (10,10) to (280,50) sits behind
        // the text so the text stays readable on light images.
        c.drawRect(10, 10, 280, 50, paintShadow);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(155);
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The y value 40 is the text baseline, so the 30-pixel text sits inside the box that spans
        // 10 to 50.
        c.drawText(date, 10, 40, paint);

        return bitmap;
    }

    /**
     * Create a new path for the image
     *
     * @param path path of image
     * @return new path of file, or an empty string if the image could not be written
     */
    private String newImagePath(String path) {
        String newPath = path;
        // Only paths containing one of these image extensions are re-encoded; any other path is
        // returned as it is.
        if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png")) {
            try {
                // The copy keeps the original name, so /sdcard/DCIM/photo.jpg is written as
                // photo.jpg in the app cache directory, replacing any earlier file with that name.
                String imageName = path.substring(path.lastIndexOf("/") + 1);
                Bitmap resizedBitmap = mark(DrawUtils.getImagePreview(path, 720.0));
                File imagePath = new File(view.getContext().getCacheDir(), imageName);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, stream);
                byte[] byteArray = stream.toByteArray();
                FileOutputStream fos = new FileOutputStream(imagePath);
                // Closing in finally releases the file handle even if the write fails; the
                // exception still reaches the outer catch.
                try {
                    fos.write(byteArray);
                    fos.flush();
                } finally {
                    fos.close();
                }
                newPath = imagePath.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while reading, stamping or writing yields an empty path rather than
                // the original one.
                newPath = "";
            }
        }
        return newPath;
    }

    /**
     * Send the information by payload
     *
     * @see {@link RequestService#sendPqr(String, String, String, String, String, String, String, String, String, String)}
     */
    private void sendPqr() {
        Object response;
        String categoryId = view.getCategoryId();
        int idTypeRequest = view.getTypeRequest();
        // Anonymous reports send the fixed text anonymous as the email; otherwise the stored
        // userEmail preference is used, with an empty string as the default.
        String email = view.isAnonymous() ? "anonymous" : (String) utilities.getPreference(view.getContext(), "userEmail", "");
        String latitude = view.getLatitude();
        String longitude = view.getLongitude();
        String description = view.getContent();
        String suggestion = view.getSuggestion();
        String imei = view.getImei();
        String idZone = view.getZoneId();
        String jsonFiles = view.getAttachedFiles();
        response = service.sendPqr(latitude, longitude, description, suggestion, categoryId, imei, String.valueOf(idZone),
                jsonFiles, email, String.valueOf(idTypeRequest));
        System.out.println("Response SendPQR: " + response.toString());
        // A String response means the report was accepted; anything else is cast to an Integer
        // string resource id for the error message.
        if (response instanceof String) {
            view.hideProgress();
            view.showDialogPqrSent();
        } else {
            view.showErrorMessage((Integer) response);
        }
    }

    /**
     * Create a list of new paths and put the coordinates
     *
     * @see {@link RequestService#uploadFiles(List)}
     */
    private void uploadFiles() {
        Object response;
        List<String> attachFiles = view.getPaths();
        List<String> images = new ArrayList<>();
        // Each attached path is replaced by its stamped cache copy, in the order returned by
        // view.getPaths().
        for (int i = 0; i < attachFiles.size(); i++) {
            String path = newImagePath(attachFiles.get(i));
            images.add(path);
        }
        response = service.uploadFiles(images);
        if (response instanceof String) {
            try {
                JSONArray array = new JSONArray(response.toString());
                JSONArray files = new JSONArray();
                Map<String, String> coordinates = view.getCoordinates();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String key = object.getString("name");
                    // Upload results are matched to coordinates by file name. A stored position
                    // such as "4.6;-74.1" gives latitude 4.6 and longitude -74.1, and files
                    // without an entry get empty values.
                    if (coordinates.containsKey(key)) {
                        String position = coordinates.get(key);
                        String[] cord = position.split(";");
                        object.put("latitude", cord[0]);
                        object.put("longitude", cord[1]);
                    } else {
                        object.put("latitude", "");
                        object.put("longitude", "");
                    }
                    files.put(object);
                }
                // The enriched list must be stored on the view before sendPqr runs, because
                // sendPqr reads the attached files from the view.
                view.setAttachedFiles(files.toString());
                sendPqr();
            } catch (Exception e) {
                // If the reply cannot be parsed, the request is not sent and the upload error is shown.
                e.printStackTrace();
                view.showErrorMessage(R.string.pars_error_upload_file);
            }
        } else {
            view.showErrorMessage((Integer) response);
        }
    }

    /**
     * Initialize services and utilities
     *
     * @see {@link RequestService}, {@link Utilities}
     */
    public void initPresenter() {
        this.utilities = new Utilities();
        this.service = new RequestService();
        this.service.setUtilities(utilities);
    }

    /**
     * Release all resources create when initialized service
     *
     * @see {@link RequestService#onDestroy()}
     */
    public void onDestroy() {
        this.view = null;
        this.utilities = null;
        // service must be non-null here, so initPresenter has to have run.
        this.service.onDestroy();
        this.service = null;
    }

    /**
     * Send information to the server, check and show error codes
     *
     * @see #uploadFiles()
     * @see #sendPqr()
     */
    public void sendPqrs() {
        int requestType = this.view.getTypeRequest();
        // The checks stop at the first failure, in this order: type -1 (no type chosen), empty
        // content, missing suggestion for type 0, then location availability. Nothing is sent
        // unless all of them pass.
        if (requestType == -1) {
            this.view.showErrorMessage(R.string.error_type_request);
        } else if (this.view.getContent().isEmpty()) {
            this.view.showErrorMessage(R.string.error_empty_content);
        } else {
            String suggestion = this.view.getSuggestion();
            if ((requestType == 0) && suggestion.isEmpty()) {
                this.view.showErrorMessage(R.string.error_suggestion_empty);
            } else if (!this.view.canGetLocation()) {
                this.view.showDialogAskGPS();
            } else {
                List<String> paths = this.view.getPaths();
                // Without attachments the report goes straight to sendPqr; otherwise uploadFiles
                // sends it after a successful upload.
                if (paths.isEmpty())
                    sendPqr();
                else
                    uploadFiles();
            }
        }
    }

    public void setUtilities(Utilities utilities) {
        this.utilities = utilities;
    }
}
