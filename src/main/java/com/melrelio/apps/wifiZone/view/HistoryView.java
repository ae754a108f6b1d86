package com.melrelio.apps.wifiZone.view;

import android.content.Context;
import android.support.annotation.Keep;

import com.melrelio.apps.wifiZone.utilities.Request;
import com.melrelio.apps.wifiZone.utilities.RequestAdapter;

/**
 * Screen driven by HistoryPresenter: the sent requests, their detail and the file downloads.
 *
 * @see com.melrelio.apps.wifiZone.presenter.HistoryPresenter
 */
@Keep
public interface HistoryView {

    /**
     * Removes the download notification of a failed download.
     * @param notificationId id of the file being downloaded
     */
    void cancelNotification(int notificationId);

    /**
     * Shows a notification while the file downloads.
     * @param notificationId id of the file being downloaded
     * @param fileName file name
     */
    void createDownloadNotification(int notificationId, String fileName);

    /**
     * Replaces the download notification by one that opens the saved file.
     * @param notificationId id of the downloaded file
     * @param filePath path of the saved file
     * @param fileName file name
     */
    void createSuccessNotification(int notificationId, String filePath, String fileName);

    Context getContext();

    /**
     * @return identifier of this device, whose requests are listed
     */
    String getImei();

    int getSelectedFileId();

    int getSelectedRequest();

    void setAdapterListRequests(RequestAdapter adapter);

    void setDetailRequest(Request request);

    /**
     * @param messageId string resource id of the message
     */
    void showErrorMessage(int messageId);
}
