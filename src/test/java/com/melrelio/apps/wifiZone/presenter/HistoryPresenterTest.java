/*
 * Checks HistoryPresenter.getFile, which finds the selected file id first in request 5's request
 * files and then in its response files. It reports the download through the view's notification
 * callbacks, which the fake view records as strings. Each presenter gets a Request planted into
 * its private utilities map. A failed download is produced by pointing the wifizone.api.url
 * property at a dead port while a presenter is built.
 */
package com.melrelio.apps.wifiZone.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZone.utilities.Request;
import com.melrelio.apps.wifiZone.utilities.RequestAdapter;
import com.melrelio.apps.wifiZone.utilities.Utilities;
import com.melrelio.apps.wifiZone.view.HistoryView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryPresenterTest {

    /**
     * Records each notification callback in call order, and the final assertion compares the whole
     * sequence.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The value getSelectedFileId returns, set before each getFile call.
     */
    private int selectedFile;

    private final HistoryView view = new HistoryView() {
        public void cancelNotification(int id) { calls.add("cancel " + id); }
        public void createDownloadNotification(int id, String name) { calls.add("download " + id + " " + name); }
        public void createSuccessNotification(int id, String path, String name) { calls.add("done " + id + " " + name); }
        // A real Robolectric application context, since getFile may need one for files or
        // notifications.
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public String getImei() { return ""; }
        public int getSelectedFileId() { return selectedFile; }
        // Always request 5, which matches the "5" key that presenter() plants.
        public int getSelectedRequest() { return 5; }
        public void setAdapterListRequests(RequestAdapter adapter) { }
        public void setDetailRequest(Request request) { }
        public void showErrorMessage(int messageId) { }
    };

    /** A presenter whose request 5 has these request and response files. */
    private HistoryPresenter presenter(List<Map<String, String>> requestFiles,
            List<Map<String, String>> responseFiles) throws Exception {
        // Either file list may be null; the last presenter gets null request files.
        Request request = new Request();
        request.setFilesRequest(requestFiles);
        request.setFilesResponse(responseFiles);
        HistoryPresenter presenter = new HistoryPresenter(view);
        // Private field read by reflection, and the name must match exactly or
        // NoSuchFieldException is thrown.
        Field utilities = HistoryPresenter.class.getDeclaredField("utilities");
        utilities.setAccessible(true);
        ((Utilities) utilities.get(presenter)).setMapRequests(Map.of("5", request));
        return presenter;
    }

    @Test
    public void getFileLooksInRequestFilesThenResponseFilesAndCancelsAFailedDownload() throws Exception {
        AppTestSupport.server();
        String path = "/uploads/1";
        // Both lists hold an id 1 with different names, so an expected pedido.txt proves that
        // request files are searched first; id 2 exists only among the responses.
        HistoryPresenter presenter = presenter(
                List.of(Map.of("id", "1", "name", "pedido.txt", "path", path)),
                List.of(Map.of("id", "1", "name", "otro.txt", "path", path),
                        Map.of("id", "2", "name", "respuesta.txt", "path", path)));
        selectedFile = 1;
        presenter.getFile();
        selectedFile = 2;
        presenter.getFile();

        // no server answers there: the download fails
        System.setProperty("wifizone.api.url", "http://127.0.0.1:1/api-be/ws/");
        try {
            // A null request list must fall through to the response files, as the expected
            // download 2 shows.
            presenter = presenter(null, List.of(Map.of("id", "2", "name", "respuesta.txt", "path", path)));
        } finally {
            // Sits in finally so whatever AppTestSupport.server sets up is back even if building
            // the presenter throws.
            AppTestSupport.server();
        }
        presenter.getFile();

        // Trace: file 1 gives a download and a done for pedido.txt, and file 2 gives the same for
        // respuesta.txt. The failing third call gives a download notice and then cancel 2 instead
        // of done.
        assertEquals(List.of("download 1 pedido.txt", "done 1 pedido.txt",
                "download 2 respuesta.txt", "done 2 respuesta.txt",
                "download 2 respuesta.txt", "cancel 2"), calls);
    }
}
