package com.melrelio.apps.inscriptions.views;

import android.content.Context;

import com.melrelio.apps.inscriptions.utilities.ItemData;
import com.melrelio.apps.inscriptions.utilities.ItemState;

import java.util.List;
import java.util.Map;

/**
 * Interface InscriptionView
 */
public interface InscriptionView
{

	/**
	 * Show error code.
	 *
	 * @param msgCode the msg code
	 */
	public abstract void showErrorCode(int msgCode);

	/**
	 * Show message.
	 *
	 * @param msg the msg
	 */
	void showMessage(String msg);

	/**
	 * Show saved file.
	 *
	 * @param uri the uri
	 * @param fullName the full name
	 */
	public abstract void showSavedFile(String uri, String fullName);

	/**
	 * Show school.
	 *
	 * @param itemData the item data
	 */
	public abstract void showSchool(ItemData itemData);

	/**
	 * Show school list.
	 *
	 * @param state the state
	 */
	public abstract void showSchoolList(ItemState state);

	/**
	 * Show grades.
	 *
	 * @param grades the grades
	 */
	public abstract void showGrades(List<String> grades);

	/**
	 * Show workdays.
	 *
	 * @param workdaysList the workdays list
	 */
	public abstract void showWorkdays(List<String> workdaysList);

	/**
	 * Show relationships.
	 *
	 * @param relationshipList the relationship list
	 */
	public abstract void showRelationships(List<String> relationshipList);

	/**
	 * Show guardian document types.
	 *
	 * @param guardianDocTypeList the guardian doc type list
	 */
	public abstract void showGuardianDocumentTypes(List<String> guardianDocTypeList);

	/**
	 * Show student document types.
	 *
	 * @param studentDocTypeList the student doc type list
	 */
	public abstract void showStudentDocumentTypes(List<String> studentDocTypeList);

	/**
	 * Show institution types.
	 *
	 * @param institutionTypesList the institution types list
	 */
	public abstract void showInstitutionTypes(List<String> institutionTypesList);

	/**
	 * Gets the selected grade.
	 *
	 * @return the selected grade
	 */
	public abstract String getSelectedGrade();

	/**
	 * Gets the selected workday.
	 *
	 * @return the selected workday
	 */
	public abstract String getSelectedWorkday();

	/**
	 * Gets the guardian data.
	 *
	 * @return the guardian data
	 */
	public abstract Map<String, String> getGuardianData();

	/**
	 * Gets the applicant data.
	 *
	 * @return the applicant data
	 */
	public abstract Map<String, String> getApplicantData();

	/**
	 * Gets the selected type.
	 *
	 * @return the selected type
	 */
	public abstract String getSelectedType();

	/**
	 * Gets the document data.
	 *
	 * @return the document data
	 */
	public abstract Map<String, String> getDocumentData();

	/**
	 * Checks if current form is valid.
	 *
	 * @return true, if is form valid
	 */
	public abstract boolean isFormValid();

	/**
	 * Checks if has requested photos.
	 *
	 * @return true, if successful
	 */
	public abstract boolean hasPhotos();

	/**
	 * Submit form.
	 */
	public abstract void submitForm();

	/**
	 * Hide progress.
	 */
	public abstract void hideProgress();

	/**
	 * Gets the course id.
	 *
	 * @return the course id
	 */
	public abstract String getCourseId();

	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	public abstract Context getContext();

	/**
	 * Checks if is gender valid.
	 *
	 * @param schoolType the school type
	 * @return true, if is gender valid
	 */
	public abstract boolean isGenderValid(int schoolType);

}
