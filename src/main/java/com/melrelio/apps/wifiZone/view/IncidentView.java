package com.melrelio.apps.wifiZone.view;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * Request form driven by RequestPresenter. The presenter reads the form through these methods
 * and reports the result of sending it back.
 *
 * @see com.melrelio.apps.wifiZone.presenter.RequestPresenter
 */
@Keep
public interface IncidentView {

    /**
     * @return true when the device position is known
     */
    boolean canGetLocation();

    /**
     * @return JSON array of the uploaded files, or null before any upload
     */
    String getAttachedFiles();

    String getCategoryId();

    String getContent();

    Context getContext();

    /**
     * @return "lat;lng" of each attached file, keyed by file name
     */
    Map<String, String> getCoordinates();

    /**
     * @return identifier of this device
     */
    String getImei();

    String getLatitude();

    String getLongitude();

    /**
     * @return paths of the attached files
     */
    List<String> getPaths();

    String getSuggestion();

    /**
     * @return index of the chosen request type, 0 being a suggestion, or -1 when none is chosen
     */
    int getTypeRequest();

    /**
     * @return id of the reported zone, or null when the request is not about a zone
     */
    String getZoneId();

    void hideProgress();

    boolean isAnonymous();

    void setAttachedFiles(String attachedFiles);

    /**
     * Asks the user to turn on location.
     */
    void showDialogAskGPS();

    /**
     * Tells the user the request was sent.
     */
    void showDialogPqrSent();

    /**
     * @param messageId string resource id of the message
     */
    void showErrorMessage(int messageId);
}
