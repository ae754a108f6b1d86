/*
 * Hosts an inscription form split over three ViewPager tabs (request, applicant and guardian
 * fragments) with a slide-out side menu, and serves as the InscriptionView of an
 * InscriptionPresenter. Loading form data, loading schools and submitting run inside ActionTask on
 * a background thread, chosen by an integer action code. The view callbacks post their UI work
 * through runOnUiThread, while the getters read form state back out of the fragments. Leaving the
 * screen means finishing with RESULT_OK and a boolean extra that names where the caller should go.
 */
package com.melrelio.apps.inscriptions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.apps.inscriptions.fragments.ApplicantFragment;
import com.melrelio.apps.inscriptions.fragments.GuardianFragment;
import com.melrelio.apps.inscriptions.fragments.RequestFragment;
import com.melrelio.apps.inscriptions.presenters.InscriptionPresenter;
import com.melrelio.apps.inscriptions.utilities.AppSettings;
import com.melrelio.apps.inscriptions.utilities.ItemData;
import com.melrelio.apps.inscriptions.utilities.ItemState;
import com.melrelio.apps.inscriptions.utilities.MediaCapture;
import com.melrelio.apps.inscriptions.utilities.PhotoResultHandler;
import com.melrelio.apps.inscriptions.utilities.SectionsAdapter;
import com.melrelio.apps.inscriptions.utilities.SlidingTabLayout;
import com.melrelio.apps.inscriptions.views.InscriptionView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.List;
import java.util.Map;

import me.tangke.slidemenu.SlideMenu;

/**
 * OnItemSelectedListener is implemented with empty callbacks; OnClickListener serves the three
 * side-menu entries wired in onCreate.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, InscriptionView {

    Toolbar toolBar;

    ViewPager viewPager;

    SectionsAdapter pagerAdapter;

    SlidingTabLayout slidingTabs;

    CharSequence titles[];

    /**
     * Page count handed to SectionsAdapter together with the titles array.
     */
    int tabCount = 3;

    /**
     * Assigned in onCreateOptionsMenu; enableSendMenu and disableSendMenu read it, so they need
     * the options menu to exist first.
     */
    Menu menu;

    /**
     * Static, so the fragments are shared by every MainActivity instance; each onCreate replaces
     * all three, and the presenter callbacks reach the forms through these fields.
     */
    static RequestFragment requestFragment;

    static ApplicantFragment applicantFragment;

    static GuardianFragment guardianFragment;

    SchoolDetailDialog schoolDetailDialog;

    SlideMenu slideMenu;

    TextView incidentsText;

    TextView formalitiesText;

    TextView logoutText;

    /**
     * Created with this activity as its view in onCreate and detached in onDestroy.
     */
    InscriptionPresenter presenter;

    PhotoResultHandler activityResultHandler;

    /**
     * Non-cancelable dialog; showProgress and hideProgress2 check isShowing, so repeated show or
     * hide calls are harmless.
     */
    private ProgressDialog progressDialog;

    /**
     * Milliseconds within which a second back press leaves the screen.
     */
    private final static int BACK_PRESS_INTERVAL = 2000;

    /**
     * Starts at 0, so the first back press always falls outside the window and only shows the
     * toast.
     */
    private long lastBackPressTime;

    static final int STATE_ONE = 1;

    static final int STATE_TWO = 2;

    static final int STATE_THREE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_slide);
        slideMenu = (SlideMenu) findViewById(R.id.slideMenu);
        slideMenu.setSlideMode(1);
        slideMenu.setSecondaryShadowWidth(20);
        // Inflated against slideMenu for layout params but not attached, because it is added below
        // with explicit SlideMenu.LayoutParams.
        View sideMenu = getLayoutInflater().inflate(R.layout.layout_side_menu,slideMenu,false);
        // Measuring with spec 0 (UNSPECIFIED) gives the view's natural width, which becomes the
        // side menu width on the next line.
        sideMenu.measure(0,0);
        slideMenu.addView(sideMenu, new SlideMenu.LayoutParams(sideMenu.getMeasuredWidth(), ViewGroup.LayoutParams.MATCH_PARENT, 2));
        // The fragments are created before presenter.start() so the static fields already point at
        // this instance's forms when the presenter begins.
        requestFragment = new RequestFragment();
        applicantFragment = new ApplicantFragment();
        guardianFragment = new GuardianFragment();
        presenter = new InscriptionPresenter(this);
        presenter.start();
        activityResultHandler = new PhotoResultHandler();
        toolBar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        titles = this.getResources().getStringArray(R.array.titles);
        pagerAdapter = new SectionsAdapter(getSupportFragmentManager(), titles, tabCount, this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every page alive from any position, so callbacks
        // can fill spinners on tabs that are not visible.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.tabs);
        slidingTabs.setDistributeEvenly(true);
        // The same indicator color is returned for every tab position.
        slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(MainActivity.this, R.color.tabsScrollColorInscriptions);
            }
        });
        slidingTabs.setViewPager(viewPager);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot dismiss the sending dialog.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getResources().getString(R.string.sending));
        schoolDetailDialog = new SchoolDetailDialog(this);
        schoolDetailDialog.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                schoolDetailDialog.dismiss();
            }
        });
        incidentsText = (TextView) sideMenu.findViewById(R.id.textIncidents);
        formalitiesText = (TextView) sideMenu.findViewById(R.id.textFormalities);
        logoutText = (TextView) sideMenu.findViewById(R.id.textLogout);
        incidentsText.setOnClickListener(this);
        formalitiesText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        // Runs last, after every view and listener is wired, and starts ActionTask action 1 (load
        // form data) in the background.
        loadInitialData();
    }

    public AppSettings getAppSettings() {
        return presenter.getDataParser();
    }

    /**
     * Builds a spinner adapter whose last element is a hint. The items are added first, then the
     * hint string, and getCount reports one fewer so the drop-down never lists the hint. Example:
     * itemData [A, B] gives the backing list [A, B, Hint] and getCount() returns 2; calling
     * setSelection(2) then shows "Hint" in hint style. Callers pass adapter.getCount() to
     * setSelection to start on the hint.
     */
    public ArrayAdapter<String> createSpinnerAdapter(List<String> itemData, int hintId) {

        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_view) {
            // the last item is the hint, so it is hidden from the list
            @Override
            public int getCount() {
                return super.getCount() - 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                // Visible rows run from 0 to getCount()-1, so only the hint's index reaches this
                // branch; it clears the text and shows the hint string as the TextView hint.
                if (position == getCount()) {
                    ((TextView)itemView.findViewById(R.id.spinner_item_text_view)).setText("");
                    ((TextView)itemView.findViewById(R.id.spinner_item_text_view)).setHint(getItem(getCount()));
                }

                return itemView;
            }
        };

        for (String item: itemData) {
            spinnerAdapter.add(item);
        }

        // Appended after all items so the hint always sits at index itemData.size().
        spinnerAdapter.add(this.getResources().getString(hintId));
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        return spinnerAdapter;
    }

    /**
     * Returns RESULT_OK with "logout" set to true and closes the screen; the caller acts on the
     * extra.
     */
    public void finishWithLogout() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("logout",true);
        setResult(RESULT_OK,returnIntent);
        this.finish();
    }

    @Override
    public void showErrorCode(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResourceToast(errorCode);
            }
        });
    }


    @Override
    public void showSchool(final ItemData item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showData(item);
            }
        });
    }

    @Override
    public void showSchoolList(final ItemState result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestFragment.showSchools(result);
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorToast(message);
            }
        });
    }

    @Override
    public void showSavedFile(final String QrCode, final String studentNames) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applicantFragment.resetForm();
                requestFragment.reset();
                guardianFragment.disableForm();
                Intent sentIntent = new Intent(MainActivity.this, SentInscriptionActivity.class);
                sentIntent.putExtra("qrInfo",QrCode);
                sentIntent.putExtra("applicantName",studentNames);
                startActivityForResult(sentIntent,1001);
                hideProgress();
            }
        });
    }

    @Override
    public void showGrades(List<String> result) {
        final ArrayAdapter<String> adapter = this.createSpinnerAdapter(result, R.string.hint_spinner_degree);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestFragment.setDegreeAdapter(adapter);
            }
        });
    }

    public void finishWithIncidents() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("gotoincidents",true);
        setResult(RESULT_OK,returnIntent);
        this.finish();
    }

    public void showData(ItemData result) {
        schoolDetailDialog.showSchool(result);
        schoolDetailDialog.show();
    }

    public void showErrorToast(String errorMessage) {
        hideProgress2();
        Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGuardianDocumentTypes(List<String> result) {
        final ArrayAdapter<String> adapter = this.createSpinnerAdapter(result, R.string.hint_spinner_identification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guardianFragment.identificationTypeSpinner.setAdapter(adapter);
                guardianFragment.identificationTypeSpinner.setSelection(adapter.getCount());
                guardianFragment.setupIdentificationListener();
            }
        });
    }

    @Override
    public boolean isGenderValid(int position) {
        if (position == 1 && applicantFragment.gender.equalsIgnoreCase("F")) {
            return false;
        } else if (position == 2 && applicantFragment.gender.equalsIgnoreCase("M")) {
            return false;
        }

        return true;
    }

    /**
     * Also reached by a quick double back press and by the side menu's formalities entry.
     */
    public void finishWithFormalities() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("gotoformalities",true);
        setResult(RESULT_OK,returnIntent);
        this.finish();
    }

    public void showResourceToast(int errorCode) {
        // Same flow as showErrorToast, but the int overload of makeText treats errorCode as a
        // string resource id.
        hideProgress2();
        Toast.makeText(MainActivity.this, errorCode, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives a captured photo's file path and passes it to the applicant form.
     */
    public void onPhotoTaken(String path) {
        Log.d("Foto>>>>>   ",path);
        applicantFragment.handleImagePath(path);
    }

    @Override
    public void showRelationships(List<String> result) {
        final ArrayAdapter<String> adapter = this.createSpinnerAdapter(result, R.string.hint_spinner_guardian_kinship);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                guardianFragment.kinshipSpinner.setAdapter(adapter);
                guardianFragment.kinshipSpinner.setSelection(adapter.getCount());
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Forwards the given state value to presenter.selectSchool unchanged.
     */
    public void setStep(int state) {
        presenter.selectSchool(state);
    }

    @Override
    public void showStudentDocumentTypes(List<String> result) {
        final ArrayAdapter<String> adapter = this.createSpinnerAdapter(result,R.string.hint_spinner_identification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applicantFragment.setIdentificationAdapter(adapter);
            }
        });
    }

    @Override
    public String getSelectedGrade() {
        return requestFragment.degreeSpinner.getSelectedItem().toString();
    }

    @Override
    public void showWorkdays(List<String> result) {
        final ArrayAdapter<String> adapter = this.createSpinnerAdapter(result, R.string.hint_spinner_workday);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestFragment.workdaySpinner.setAdapter(adapter);
                requestFragment.workdaySpinner.setSelection(adapter.getCount());
            }
        });
    }

    @Override
    public String getSelectedWorkday() {
        return requestFragment.workdaySpinner.getSelectedItem().toString();
    }

    @Override
    public void showInstitutionTypes(List<String> result) {
        final ArrayAdapter<String> adapter = this.createSpinnerAdapter(result, R.string.hint_spinner_gender);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestFragment.genderSpinner.setAdapter(adapter);
                requestFragment.genderSpinner.setSelection(adapter.getCount());
            }
        });
    }

    @Override
    public String getSelectedType() {
        return requestFragment.genderSpinner.getSelectedItem().toString();
    }

    @Override
    public String getCourseId() {
        return String.valueOf(getAppSettings().getSchool(requestFragment.selectedSchoolId).courseId);
    }

    @Override
    public Map<String, String> getApplicantData() {
        return applicantFragment.getFormData();
    }

    @Override
    public Map<String, String> getGuardianData() {
        return guardianFragment.getFormData();
    }


    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress2();
            }
        });
    }

    @Override
    public boolean hasPhotos() {
        return applicantFragment.hasAllPhotos();
    }

    @Override
    public boolean isFormValid() {
        boolean isPersonalDataValid = applicantFragment.validate();
        boolean isGuardianDataValid = guardianFragment.validateForm();
        return isPersonalDataValid && isGuardianDataValid;
    }

    @Override
    public void submitForm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.title_dialog);
        builder.setMessage(R.string.body_dialog);
        builder.setPositiveButton(R.string.ok_dialog,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitInscription();
            }
        });
        builder.setNegativeButton(R.string.cancel_dialog,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public Map<String, String> getDocumentData() {
        return applicantFragment.buildPhotoMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so enableSendMenu and disableSendMenu can find the send item later.
        this.menu = menu;
        Drawable menuIcon = menu.findItem(R.id.action_menu).getIcon();
        if (menuIcon != null) {
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same icon resource.
            menuIcon.mutate();
            menuIcon.setColorFilter(ContextCompat.getColor(this, R.color.textColorInscriptions), PorterDuff.Mode.SRC_ATOP);
        }
        // The send icon starts in the disabled tint; its enabled flag changes only through
        // enableSendMenu and disableSendMenu.
        Drawable sendIcon = menu.findItem(R.id.action_send).getIcon();
        if (sendIcon != null) {
            sendIcon.mutate();
            sendIcon.setColorFilter(ContextCompat.getColor(this, R.color.disableMenuItemInscriptions), PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // image cropper result
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The cropper result is unpacked before resultCode is checked, but its URI is used
                // only on RESULT_OK.
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (resultCode == RESULT_OK) {
                    final Uri resultUri = result.getUri();
                    applicantFragment.handlePhotoUri(resultUri);
                }
                break;
            case MediaCapture.REQUEST_IMAGE_CAPTURE:
                // The camera outcome goes to PhotoResultHandler along with this activity.
                activityResultHandler.handleCameraResult(resultCode, this);
                break;
            // returning from SentInscriptionActivity
            case 1001:
                if (resultCode == this.RESULT_OK) {
                    // A true goToIndex is passed up to this activity's caller with RESULT_OK and
                    // the screen closes; otherwise the pager returns to the first tab.
                    boolean gotoIndex = intent.getBooleanExtra("goToIndex",false);
                    if (gotoIndex) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("goToIndex",true);
                        setResult(RESULT_OK,returnIntent);
                        finish();
                    } else {
                        viewPager.setCurrentItem(0,true);
                    }
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        if (lastBackPressTime + BACK_PRESS_INTERVAL > System.currentTimeMillis()) {
            finishWithFormalities();
        } else {
            Toast toast = Toast.makeText(getBaseContext(), R.string.press_again, Toast.LENGTH_SHORT);
            toast.show();
        }
        // Updated on both branches, so each press restarts the two-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the activity's own teardown.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textLogout) {
            finishWithLogout();
        } else if (v.getId() == R.id.textIncidents) {
            finishWithIncidents();
        } else if (v.getId() == R.id.textFormalities) {
            finishWithFormalities();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu item opens the slide menu; send triggers validation and submission only while
        // the item is enabled, which updateSendMenu controls.
        if (item.getItemId() == R.id.action_menu) {
            slideMenu.open(true,true);
        } else if (item.getItemId() == R.id.action_send && item.isEnabled()) {
            presenter.validateAndSubmit();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask running one presenter operation chosen by an integer code on a background
     * thread; any view callbacks those operations make synchronously also run on that thread.
     */
    private class ActionTask extends AsyncTask {

        /**
         * Holds the code of the action this task ran.
         */
        private int action;

        private InscriptionPresenter presenter;

        ActionTask(InscriptionPresenter presenter) {
            this.presenter = presenter;
        }

        /**
         * Code 1 loads form data, 2 loads schools and 3 submits the registration; any other code
         * does nothing. params must hold at least one element, since params[0] is read
         * unconditionally.
         */
        protected Void runAction(Integer... params) {
            action = params[0];
            switch (action) {
                case 1:
                    presenter.loadFormData();
                    break;
                case 2:
                    presenter.loadSchools();
                    break;
                case 3:
                    presenter.submitRegistration();
                    break;
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because the callers pass an Integer[] to execute, and varargs hands
            // over that same array.
            return runAction((Integer[])params);
        }
    }

    public void loadInitialData() {
        // A new task is created on every call, since an AsyncTask instance can be executed only
        // once.
        new ActionTask(presenter).execute(new Integer[]{1});
    }

    public void loadSchools() {
        new ActionTask(presenter).execute(new Integer[]{2});
    }

    public void submitInscription() {
        new ActionTask(presenter).execute(new Integer[]{3});
    }

    public RequestFragment getRequestFragment() {
        return  requestFragment;
    }

    public ApplicantFragment getApplicantFragment() {
        return applicantFragment;
    }

    public GuardianFragment getGuardianFragment() {
        return guardianFragment;
    }

    public void enableSendMenu() {
        // Enables the send item and gives its icon the normal text tint.
        MenuItem item = menu.findItem(R.id.action_send);
        item.setEnabled(true);
        Drawable icon = item.getIcon();
        icon.mutate();
        icon.setColorFilter(ContextCompat.getColor(this, R.color.textColorInscriptions), PorterDuff.Mode.SRC_ATOP);
    }

    public void disableSendMenu() {
        // Disables the send item and gives its icon the disabled tint.
        MenuItem item = menu.findItem(R.id.action_send);
        item.setEnabled(false);
        Drawable icon = item.getIcon();
        icon.mutate();
        icon.setColorFilter(ContextCompat.getColor(this, R.color.disableMenuItemInscriptions), PorterDuff.Mode.SRC_ATOP);
    }

    public void updateSendMenu() {
        // Send is enabled only when the request fragment has a selection and the applicant's
        // profile photo is set; any other combination disables it.
        if (requestFragment.hasSelection && applicantFragment.profilePhotoSet) {
            enableSendMenu();
        } else {
            disableSendMenu();
        }
    }

    public void showProgress() {
        // Calls the dialog directly without posting, so it has to be called on the UI thread.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress2() {
        // Direct, unposted form, called by showErrorToast and showResourceToast from inside their
        // runOnUiThread blocks.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
