/*
 * Drives the choice of school. The degree, workday and gender spinners all report to
 * onItemSelected. When all three hold real values, it clears any shown list and selection and asks
 * the activity to load schools. The activity hands the result back through showSchools, and
 * tapping a row records selectedSchoolId and hasSelection, then refreshes the activity's send
 * menu. A degree change also tells the applicant fragment whether a previous grade is needed, and
 * reset returns all of this state to its start.
 */
package com.melrelio.apps.inscriptions.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.MainActivity;
import com.melrelio.apps.inscriptions.utilities.ItemState;

public class RequestFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Set in onActivityCreated; the methods below call back into it for the send menu, the school
     * loading, AppSettings and the applicant fragment.
     */
    MainActivity activity;
    public Spinner degreeSpinner;
    public Spinner workdaySpinner;
    public Spinner genderSpinner;
    public ListView schoolsList;
    TextView quotaText;
    // -5 means no school selected
    public int selectedSchoolId;
    /**
     * True only after a school row is tapped; every change to it is followed by
     * activity.updateSendMenu().
     */
    public boolean hasSelection;
    String degreeHint;
    String workdayHint;
    String genderHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request, container, false);
    }

    /**
     * Each spinner is set to position getCount(), the same position setDegreeAdapter uses as its
     * initial selection. The list is emptied and hidden, and the send menu is refreshed after the
     * selection is cleared.
     */
    public void reset(){
        degreeSpinner.setSelection(degreeSpinner.getCount());
        workdaySpinner.setSelection(workdaySpinner.getCount());
        genderSpinner.setSelection(genderSpinner.getCount());
        schoolsList.setAdapter(null);
        selectedSchoolId = -5;
        hasSelection = false;
        activity.updateSendMenu();
        quotaText.setVisibility(View.INVISIBLE);
        schoolsList.setVisibility(View.INVISIBLE);
    }

    public void setDegreeAdapter(ArrayAdapter<String> adapter){
        degreeSpinner.setAdapter(adapter);
        degreeSpinner.setSelection(adapter.getCount());
    }

    /**
     * Each call replaces the adapter and the click listener. selectedSchoolId comes from the
     * clicked row view's id, not from its position or its adapter item id.
     */
    public void showSchools(ItemState state){
        quotaText.setVisibility(View.VISIBLE);
        schoolsList.setVisibility(View.VISIBLE);
        schoolsList.setAdapter(state);
        schoolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                selectedSchoolId = view.getId();
                hasSelection = true;
                activity.updateSendMenu();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        degreeSpinner = (Spinner) activity.findViewById(R.id.spinnerDegree);
        workdaySpinner = (Spinner) activity.findViewById(R.id.spinnerWorkday);
        genderSpinner = (Spinner) activity.findViewById(R.id.spinnerGender);
        quotaText = (TextView) activity.findViewById(R.id.textQuota);
        schoolsList = (ListView) activity.findViewById(R.id.listSchools);
        // Single choice mode lets the list keep one tapped school marked.
        schoolsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        degreeHint = activity.getResources().getString(R.string.hint_spinner_degree);
        workdayHint = activity.getResources().getString(R.string.hint_spinner_workday);
        genderHint = activity.getResources().getString(R.string.hint_spinner_gender);
        selectedSchoolId = -5;
        hasSelection = false;
        // All three spinners share this listener, which reads every selection on each call
        // whatever spinner fired.
        degreeSpinner.setOnItemSelectedListener(this);
        workdaySpinner.setOnItemSelectedListener(this);
        genderSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String degree = degreeSpinner.getSelectedItem().toString();
        String workday = workdaySpinner.getSelectedItem().toString();
        String gender = genderSpinner.getSelectedItem().toString();

        // Any change while all three spinners hold real values drops the shown school list and
        // selection and reloads the schools, since the list no longer matches the choices.
        if (!degree.equalsIgnoreCase(degreeHint) &&
            !workday.equalsIgnoreCase(workdayHint) &&
            !gender.equalsIgnoreCase(genderHint)) {

            quotaText.setVisibility(View.INVISIBLE);
            schoolsList.setVisibility(View.INVISIBLE);
            schoolsList.setAdapter(null);
            selectedSchoolId = -5;
            hasSelection = false;
            activity.updateSendMenu();
            activity.loadSchools();
        }
        // The grade id must be a numeric string, or parseInt throws. For ids of 3 or more, the
        // item one position above the new choice is passed as the previous grade. For example,
        // picking position 4 with id "5" passes the text at position 3.
        if (parent.getId() == R.id.spinnerDegree) {
            String idGrade = activity.getAppSettings().getGradeId(degree);
            if (idGrade != null){
                if (Integer.parseInt(idGrade) >= 3){
                    String itemAtPosition = degreeSpinner.getItemAtPosition(position - 1).toString();
                    activity.getApplicantFragment().setPreviousGrade(true, itemAtPosition);
                }else{
                    activity.getApplicantFragment().setPreviousGrade(false, "");
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
