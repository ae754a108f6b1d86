/*
 * Mediates between an inscription form view and a network service, with AppSettings converting
 * between the labels shown in the form and the ids the server expects. start() must run first,
 * because it creates the service and the parser that the other public methods use; detach()
 * releases them. loadFormData fills the form's option lists, loadSchools fetches schools for the
 * chosen grade, workday and type, and validateAndSubmit checks the form before handing control
 * back to the view. submitRegistration stamps each photo with the applicant's name and the time,
 * uploads the photos, links the uploaded files to document types and sends the course, applicant
 * and guardian data together.
 */
package com.melrelio.apps.inscriptions.presenters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.google.gson.Gson;
import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.views.InscriptionView;
import com.melrelio.apps.inscriptions.network.InscriptionService;
import com.melrelio.apps.inscriptions.utilities.AppSettings;
import com.melrelio.apps.inscriptions.utilities.ItemData;
import com.melrelio.apps.inscriptions.utilities.ItemState;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class InscriptionPresenter.
 */
public class InscriptionPresenter
{

	/** The view. */
	private InscriptionView view;
	
	/** The data parser. */
	private AppSettings dataParser;
	
	/** The service. */
	private InscriptionService service;

	/**
	 * Only stores the view; service and dataParser stay null until start() is called.
	 */
	public InscriptionPresenter(InscriptionView v)
	{
		view = v;
	}
	
	/**
	 * Builds the full name.
	 *
	 * @param info the info
	 * @return the string
	 */
	private String buildFullName(Map<String, String> info)
	{
		// Joins the first name, optional second name, first last name and optional second last
		// name with single spaces; optional parts that are absent or empty are skipped, so
		// {first_name=Ana, first_lastname=Ruiz} yields "Ana Ruiz".
		String fullname = info.get("first_name");
		if (info.containsKey("second_name") && !info.get("second_name").isEmpty())
			fullname = fullname.concat(" ").concat(info.get("second_name"));
		fullname = fullname.concat(" ").concat(info.get("first_lastname"));
		if (info.containsKey("second_lastname") && !info.get("second_lastname").isEmpty())
			fullname = fullname.concat(" ").concat(info.get("second_lastname"));
		return fullname;
	}

	/**
	 * Find value containing.
	 *
	 * @param MapToSearch the map to search
	 * @param label the label
	 * @return the string
	 */
	private String findValueContaining(Map<String, String> MapToSearch, String label)
	{
		// Matches keys case-insensitively by substring and returns the value of the first matching
		// key, or null if none matches; with a HashMap the order is unspecified, so if several
		// keys contain the label any one of them may win. For example, label "img_1.jpg" matches
		// key "/storage/IMG_1.jpg".
		for (String key : MapToSearch.keySet())
			if (key.toLowerCase().contains(label.toLowerCase()))
				return MapToSearch.get(key);
		return null;
	}

	/**
	 * Builds the document list.
	 *
	 * @param array the array
	 * @param docsInfo the docs info
	 * @return the list
	 */
	private List buildDocumentList(JSONArray array, Map<String, String> docsInfo)
	{
		List<Map<String, String>> files = new ArrayList<>();
		// Pairs each server-reported file name with the document type of the local path that
		// contains that name; an entry that fails to parse is logged and left out, so the list can
		// be shorter than the array.
		for (int i = 0; i < array.length(); i++)
			try
			{
				JSONObject o = array.getJSONObject(i);
				Map<String, String> itemInfo = new HashMap<>();
				itemInfo.put("file_name", o.getString("name"));
				itemInfo.put("id_studentdocumenttype", findValueContaining(docsInfo, o.getString("name")));
				files.add(itemInfo);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return files;
	}

	/**
	 * Load form data.
	 */
	public void loadFormData()
	{
		// Any result other than a JSONObject, or a response missing any of the arrays, falls
		// through to the generic data error below.
		Object objResult = service.fetchAccount();
		if (objResult instanceof JSONObject)
			try
			{
				JSONObject response = (JSONObject) objResult;
				JSONArray grades = response.getJSONArray("Grades");
				List<String> gradesList = dataParser.parseGrades(grades);
				System.out.println(gradesList);
				view.showGrades(gradesList);

				JSONArray relationships = response.getJSONArray("Relationships");
				List<String> relationshipList = dataParser.parseRelationships(relationships);
				view.showRelationships(relationshipList);

				JSONArray guardianDocumentTypes = response.getJSONArray("GuardianDocumentsType");
				List<String> guardianDocTypeList = dataParser.parseGuardianDocumentTypes(guardianDocumentTypes);
				view.showGuardianDocumentTypes(guardianDocTypeList);

				JSONArray studentDocumentTypes = response.getJSONArray("StudentDocumentsType");
				List<String> studentDocTypeList = dataParser.parseStudentDocumentTypes(studentDocumentTypes);
				view.showStudentDocumentTypes(studentDocTypeList);

				JSONArray workdays = response.getJSONArray("Workdays");
				List<String> workdaysList = dataParser.parseWorkdays(workdays);
				System.out.println(workdaysList);
				view.showWorkdays(workdaysList);

				JSONArray institutionTypes = response.getJSONArray("InstitutionType");
				List<String> institutionTypesList = dataParser.parseInstitutionTypes(institutionTypes);
				System.out.println(institutionTypesList);
				view.showInstitutionTypes(institutionTypesList);
				// Returning here keeps the error from showing after a full load; if a later array
				// is missing, the lists already pushed to the view stay shown and the error
				// follows.
				return;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		view.showErrorCode(R.string.error_get_data);
	}

	/**
	 * Select school.
	 *
	 * @param idx the idx
	 */
	public void selectSchool(int idx)
	{
		// idx indexes the list stored by storeSchools in loadSchools, so that call has to come
		// first.
		ItemData itemData = dataParser.getSchool(idx);
		view.showSchool(itemData);
	}

	/**
	 * Stamp image.
	 *
	 * @param filePath the file path
	 * @param fullname the fullname
	 * @return true, if successful
	 */
	public boolean stampImage(String filePath, String fullname)
	{
		// decodeFile returns null for a file it cannot decode, and such a file is not stamped.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
		if (bitmap == null)
			return false;
		String timestamp = new SimpleDateFormat("dd/MMM/yyyy HH:mm").format(Calendar.getInstance().getTime());
		// Copies onto a fresh bitmap of the same size and config to get a mutable drawing target,
		// since decodeFile returns an immutable bitmap unless inMutable is set.
		Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(mutableBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(50);
		// Draws a semi-transparent dark band inset 10 px from the top and sides; for an 800 px
		// wide image it spans x 10–790 and y 10–50, and the text baseline at y 40 falls inside it.
		canvas.drawRect(10, 10, mutableBitmap.getWidth() - 10, 50, paint);

		paint.setColor(Color.WHITE);
		paint.setAlpha(155);
		paint.setTextSize(30);
		paint.setTextAlign(Align.LEFT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawText(fullname.concat(" - ").concat(timestamp), 10, 40, paint);

		FileOutputStream fos;
		// Overwrites the source file in place with the stamped PNG; the stream is closed in
		// finally even if compress throws, and any exception yields false, so the caller leaves
		// that file out of the upload.
		File resourceFile = new File(filePath);
		try
		{
			fos = new FileOutputStream(resourceFile);
			try
			{
				mutableBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			}
			finally
			{
				fos.close();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Load schools.
	 */
	public void loadSchools()
	{
		// The view returns labels, and each one is converted to the id the service expects before
		// the fetch.
		String grade = view.getSelectedGrade();
		String workday = view.getSelectedWorkday();
		String type = view.getSelectedType();
		grade = dataParser.getGradeId(grade);
		workday = dataParser.toWorkdayId(workday);
		type = dataParser.toTypeId(type);
		Object objResult = service.fetchSchools(grade, workday, type);
		if (objResult instanceof JSONArray)
		{
			JSONArray array = (JSONArray) objResult;
			List<ItemData> itemsData = new ArrayList<>();
			for (int i = 0; i < array.length(); i++)
				try
				{
					JSONObject o = array.getJSONObject(i);
					// Missing fields default to -5 for numbers and "" for text, so a partial entry
					// still becomes an item; only entries that throw while being read are dropped.
					int id = o.has("id") ? o.getInt("id") : -5;
					String itemName = o.has("institutionName") ? o.getString("institutionName") : "";
					int quota = o.has("quota") ? o.getInt("quota") : -5;
					int courseId = o.has("courseId") ? o.getInt("courseId") : -5;
					String lat = o.has("latitude") ? o.getString("latitude") : "";
					String lng = o.has("longitude") ? o.getString("longitude") : "";
					String address = o.has("address") ? o.getString("address") : "";
					String adminInCity = o.has("city") ? o.getString("city") : "";
					String phones = o.has("contact") ? o.getString("contact") : "";
					String imageUrl = o.has("img_url") ? o.getString("img_url") : "";
					itemsData.add(new ItemData(id, itemName, quota, courseId, lat, lng, address, adminInCity, phones, imageUrl));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			// Stored before display so that selectSchool can later look up items by the index the
			// view reports.
			dataParser.storeSchools(itemsData);
			ItemState state = new ItemState(view.getContext(), 0, itemsData);
			view.showSchoolList(state);
		}
		else
			view.showErrorCode(R.string.no_schools_available);
	}

	/**
	 * Validate and submit.
	 */
	public void validateAndSubmit()
	{
		// Checks run in this order and the first failure shows its message and stops, so the
		// gender check only runs on a complete, valid form.
		if (!view.hasPhotos())
		{
			view.showErrorCode(R.string.error_photos);
			return;
		}

		if (!view.isFormValid())
		{
			view.showErrorCode(R.string.error_validate_form);
			return;
		}
		
		String schoolType = view.getSelectedType();
		schoolType = dataParser.toTypeId(schoolType);
		// The type id has to be numeric; parseInt throws NumberFormatException otherwise, and
		// nothing here catches it.
		if (!view.isGenderValid(Integer.parseInt(schoolType)))
		{
			view.showErrorCode(R.string.error_validate_gender);
			return;
		}
		view.submitForm();
	}

	/**
	 * Submit registration.
	 */
	public void submitRegistration()
	{
		// Falls back to -5 when no user id is stored; the cast requires the stored preference to
		// be a Long.
		long userId = (Long) dataParser.getPreference(view.getContext(), "userId", -5L);
		Map<String, String> courseInfo = new HashMap<>();
		courseInfo.put("id_course", view.getCourseId());
		courseInfo.put("id_scuser", String.valueOf(userId));
		
		Map<String, String> guardianInfo = view.getGuardianData();
		// The guardian map holds labels for document type and relationship; removing each value
		// and putting it back replaces the label with its id under the same key.
		String sdType = guardianInfo.remove("id_documenttype");
		sdType = dataParser.toGuardianDocumentTypeId(sdType);
		String relationship = guardianInfo.remove("id_relationship");
		relationship = dataParser.toRelationshipId(relationship);
		guardianInfo.put("id_documenttype", sdType);
		guardianInfo.put("id_relationship", relationship);
		Map<String, String> applicantInfo = view.getApplicantData();
		String fullname = buildFullName(applicantInfo);
		Map<String, String> photoInfo = view.getDocumentData();
		List<String> filePathList = new ArrayList<>();
		// Keys of the document map are file paths, and only successfully stamped files are
		// uploaded, while buildDocumentList still looks up types in the full map.
		for (String key : photoInfo.keySet())
			if (stampImage(key, fullname))
				filePathList.add(key);

		Object objFileInfo = service.uploadFiles(filePathList);
		if (objFileInfo instanceof JSONArray)
		{
			JSONArray array = (JSONArray) objFileInfo;
			List<Map<String, String>> files = buildDocumentList(array, photoInfo);
			Map<String, String> studentInfo = new HashMap<>();
			// Only the document type is converted from label to id; other applicant fields are
			// copied unchanged.
			for (String key : applicantInfo.keySet())
				if (key.equals("id_documenttype"))
					studentInfo.put("id_documenttype", dataParser.toStudentDocumentTypeId(applicantInfo.get(key)));
				else
					studentInfo.put(key, applicantInfo.get(key));
			Gson mapper = new Gson();
			// The file list is serialized to one JSON string and sent as a single field of the
			// student data.
			studentInfo.put("files", mapper.toJson(files));
			Object objResponse = service.sendInscription(courseInfo, studentInfo, guardianInfo);
			
			// The send result is dispatched by runtime type: an Integer is a message resource
			// code, a String is passed on as a saved file location, and anything else is read as a
			// map carrying an errorMessage.
			if (objResponse instanceof Integer)
				view.showErrorCode(Integer.parseInt(objResponse.toString()));
			else if(objResponse instanceof String)
				view.showSavedFile(objResponse.toString(), fullname);
			else{
				Map<String, String> response = (Map) objResponse;
				view.showMessage(response.get("errorMessage"));
			}
				
		}
		else
		{
			// A non-array upload result is expected to be an Integer error code; the cast throws
			// if it is anything else.
			view.hideProgress();
			view.showErrorCode(((Integer) objFileInfo).intValue());
		}
	}

	/**
	 * Creates the service and the data parser.
	 */
	public void start()
	{
		// The parser is handed to service.setSession, so both objects share it and are created
		// together.
		service = new InscriptionService();
		dataParser = new AppSettings();
		service.setSession(dataParser);
	}

	/**
	 * Method to detach the view and perform a little clean ups.
	 */
	public void detach()
	{
		// clearSession runs before the service reference is dropped; calling detach before start
		// throws because service is still null.
		view = null;
		dataParser = null;
		service.clearSession();
		service = null;
	}

	/**
	 * Gets the data parser.
	 *
	 * @return the data parser
	 */
	public AppSettings getDataParser()
	{
		// Null before start() and after detach().
		return dataParser;
	}

}
