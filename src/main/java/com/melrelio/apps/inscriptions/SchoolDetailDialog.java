/*
 * Shows one school's details in a borderless dialog that the user cannot cancel, with a photo,
 * text fields and a map marker at the school's coordinates. The constructor inflates the layout
 * and asks the activity's map fragment for its GoogleMap. showSchool fills the views and then
 * either places the marker at once or, when the map has not arrived yet, stores the location for
 * onMapReady to place later. The map, marker, location and hasLocation fields carry that hand-off
 * between the two paths. The back button is exposed so the caller can wire up its own dismissal.
 */
package com.melrelio.apps.inscriptions;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melrelio.apps.inscriptions.utilities.ItemData;

public class SchoolDetailDialog implements OnMapReadyCallback{
	
	private Activity activity;
	private Button backButton;
	private Dialog dialog;
	private ImageView schoolImage;
	private TextView institutionName;
	private TextView addressView;
	private TextView cityView;
	private TextView phoneView;
	private GoogleMap map;
	private Marker marker;
	private LatLng location;
	// false while a location is waiting for the map to become ready
	private boolean hasLocation;
	
	public SchoolDetailDialog(Activity activity) {
		dialog = new Dialog(activity);
		this.activity = activity;
		initViews();
	}
	
	private void initViews() {
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ColorDrawable(0) is fully transparent, so only the layout's own background shows around
		// the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.layout_school_detail);
		schoolImage = (ImageView) dialog.findViewById(R.id.imageView);
		institutionName = (TextView) dialog.findViewById(R.id.institutionName);
		addressView = (TextView) dialog.findViewById(R.id.textAddress);
		cityView = (TextView) dialog.findViewById(R.id.textCity);
		phoneView = (TextView) dialog.findViewById(R.id.textPhone);
		backButton = (Button) dialog.findViewById(R.id.buttonBack);
		// Starts with nothing waiting, so an early onMapReady does not try to draw a marker while
		// location is still null.
		hasLocation = true;
		requestMap();
	}
	
	private void requestMap() {
		// The map fragment is looked up in the activity's fragment manager, not in the dialog, so
		// the activity must hold a fragment with the id map for this lookup and call to succeed.
		MapFragment mapFragment = (MapFragment) activity
				.getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);		
	}
	
	/**
	 * Needs map and location to be set. Any earlier marker is removed first so only one pin shows,
	 * then the camera jumps to the point and animates to zoom level 17.
	 */
	private void updateMapMarker() {
		if(marker != null) {
			marker.remove();
		}
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(location);
		CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(17.0F);
		map.moveCamera(cameraUpdate);
		map.animateCamera(zoomUpdate);
		marker = map.addMarker(new MarkerOptions()
				.position(location));
	}
	
	public Button getBackButton() {
		return backButton;
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		// A null map triggers another asynchronous request instead of being stored as ready.
		if(map != null) {
			map.getUiSettings().setMapToolbarEnabled(false);
		} else {
			System.out.println("Map Null");
			requestMap();
			return;
		}
		// Draws the location that showSchool stored while the map was still loading.
		if(!hasLocation) {
			updateMapMarker();
		}
	}
	
	public void showSchool(ItemData schoolItem) {
		Picasso.with(activity)
			.load(schoolItem.imageUrl)
			.fit()
			.into(schoolImage);
		institutionName.setText(schoolItem.name);
		addressView.setText(schoolItem.address);
		cityView.setText(schoolItem.city);
		phoneView.setText(
				activity
				.getString(R.string.school_detail_phone)
				.concat("\n")
				.concat(schoolItem.phone));
		if(map != null) {
			// With a ready map and an empty coordinate, only the text is updated, and any marker
			// from an earlier school stays where it was.
			if(schoolItem.latitude.isEmpty() || schoolItem.longitude.isEmpty()) {
				return;
			}			
		} else {
			// The location waits for onMapReady; with an empty coordinate nothing waits.
			hasLocation = schoolItem.latitude.isEmpty() || schoolItem.longitude.isEmpty();
			if(!hasLocation) {
				location = new LatLng(
						Double.parseDouble(schoolItem.latitude),
						Double.parseDouble(schoolItem.longitude));
			}
			// Asks for the map again; each getMapAsync registration leads to its own onMapReady
			// call.
			requestMap();
			return;
		}
		// Double.parseDouble throws NumberFormatException for text that is not a number, and that
		// exception propagates to the caller.
		location = new LatLng(
				Double.parseDouble(schoolItem.latitude),
				Double.parseDouble(schoolItem.longitude));
		updateMapMarker();
		hasLocation = true;
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
}
