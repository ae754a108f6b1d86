/*
 * Landing screen with two entries that open FrecAskQuestions or, when a network is connected,
 * MapsActivity. On creation it reads the anonymous preference, asks for any missing permissions in
 * one batch and loads categories in the background when online. Opening CategoriesActivity takes
 * two steps. CategoryPresenter.showCategories(id) leads to this view's showCategories(list, id),
 * which starts CategoriesActivity for result 1002. onActivityResult then uses that result's extras
 * to reopen category 1 or 2 through the presenter.
 */
package com.melrelio.apps.wifiZone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelio.apps.wifiZone.presenter.CategoryPresenter;
import com.melrelio.apps.wifiZone.utilities.Category;
import com.melrelio.apps.wifiZone.view.CategoryView;
import com.melrelio.apps.wifiZoneGratis.R;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends AppCompatActivity
	implements View.OnClickListener, CategoryView {
	
	/**
	 * Created in onCreate with this activity as its view, and released in onDestroy.
	 */
	CategoryPresenter presenter;
	
	TextView formalitiesView;
	TextView incidentsView;
	
	/**
	 * Read once in onCreate and forwarded to CategoriesActivity as the "anonymous" extra.
	 */
	boolean isAnonymous;

	/**
	 * Checked one by one in requestPermissions; only the ones not yet granted are requested.
	 */
	String[] requiredPermissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.CAPTURE_VIDEO_OUTPUT,
			Manifest.permission.INTERNET,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
		final Intent data) {
		// Only results from CategoriesActivity, started with code 1002, that ended with RESULT_OK
		// are handled; any other result is ignored.
		if ( requestCode != 1002 || resultCode != Activity.RESULT_OK ) {
			return;
		}
		
		boolean gotoIncidents = data.getBooleanExtra("gotoincidents", false);
		boolean gotoFormalities = data.getBooleanExtra("gotoformalities", false);
		
		// Incidents wins when both extras are true, and category 1 is reopened; with neither set
		// nothing happens.
		if ( gotoIncidents ) {
			presenter.showCategories(1);
			return;
		}
		
		if ( gotoFormalities ) {
			presenter.showCategories(2);
			return;
		}
	}
	
	@Override
	public void onClick(final View view) {
		switch ( view.getId() ) {
		case R.id.textIncidents:
			Intent intent = new Intent(this, FrecAskQuestions.class);
			startActivity(intent);
		break;		
		case R.id.textFormalities:
			// Without a connection the map is not opened and a short toast is shown instead.
			if ( SplashActivity.isOnline( this ) ) {
				Intent mapsIntent = new Intent(IndexActivity.this, MapsActivity.class);
				startActivity(mapsIntent);
			} else {
				Toast toast = Toast.makeText(this, R.string.out_internet, Toast.LENGTH_SHORT);
				toast.show();
			}
		break;
		default:
		break;
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if ( getSupportActionBar() != null ) {
			getSupportActionBar().hide();
		}
		
		setContentView(R.layout.activity_index);

		presenter = new CategoryPresenter(this);
		
		formalitiesView = (TextView) findViewById(R.id.textFormalities);
		incidentsView   = (TextView) findViewById(R.id.textIncidents);
		formalitiesView.setOnClickListener(this);
		incidentsView.setOnClickListener(this);

		// The preference value is cast to Boolean, and false is the default when no value is
		// stored.
		isAnonymous = (Boolean) presenter.getUtilities().getPreference(this, "anonymous", false);

		requestPermissions();

		// The category load runs only with a connected network, so offline the screen shows
		// without starting it.
		if ( SplashActivity.isOnline( this ) ) {
			new CategoryLoadTask().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The presenter is released before the activity's own teardown.
		presenter.onDestroy();
		super.onDestroy();
	}

	/**
	 * CategoryView callback with no work here, because this screen shows no loading dialog.
	 */
	@Override
	public void onMarkerTaskComplete() {

	}

	/**
	 * Collects every permission that is not granted and sends them in one request with code 0.
	 * When all are granted, no request is made. Any exception is printed and the screen continues.
	 */
	public void requestPermissions() {
		try {
			List<String> permissionsToRequest = new ArrayList<>();
			boolean requestPermissions = false;
			for(String permission: requiredPermissions) {
				int aPermission = ContextCompat.checkSelfPermission(this, permission);
				if(aPermission != PackageManager.PERMISSION_GRANTED) {
					permissionsToRequest.add(permission);
					requestPermissions = true;
				}
			}
			if(requestPermissions){
				android.support.v4.app.ActivityCompat.requestPermissions(this,
							permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listeners for this screen are set directly in onCreate, so this CategoryView callback does
	 * nothing.
	 */
	@Override
	public void setOnClickListeners() {

	}
	
	@Override
	public void showCategories(final ArrayList<Category> categories, 
		final int categoryId) {
		Intent intent = new Intent(this, CategoriesActivity.class);
		intent.putExtra("anonymous", isAnonymous);
		intent.putParcelableArrayListExtra("categories", categories);
		intent.putExtra("categoryId", categoryId);
		// Request code 1002 routes the result back to onActivityResult.
		startActivityForResult(intent, 1002);
	}
	
	/**
	 * Runs presenter.getCategories off the main thread and returns nothing, so the result reaches
	 * this view through the presenter.
	 */
	private class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground( final Void... voids ) {
			presenter.getCategories();
			return null;
		}
	}
	@Override
	public Context getContext() {
		return IndexActivity.this;
	}
}
