/*
 * Shows wifi zones on a map with the user's position, and draws a route from an origin to a tapped
 * marker in the chosen travel mode. onCreate wires the buttons, starts the asynchronous map load
 * and a background category load, and shows a non-cancelable loading dialog that
 * onMarkerTaskComplete dismisses. After onMapReady, zone data is requested from RequestService and
 * the map, tap, location-button and marker listeners are installed. A marker tap keeps routePoints
 * as origin then destination and starts DirectionsFetchTask, which downloads the directions JSON.
 * RouteParseTask then parses it with DirectionsJsonParser and replaces the drawn polyline.
 * Reporting a zone goes through CategoryPresenter to showCategories, which passes the last tapped
 * zoneId to CategoriesActivity.
 */
package com.melrelio.apps.wifiZone;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melrelio.apps.wifiZone.model.RequestService;
import com.melrelio.apps.wifiZone.presenter.CategoryPresenter;
import com.melrelio.apps.wifiZone.utilities.Category;
import com.melrelio.apps.wifiZone.utilities.DirectionsJsonParser;
import com.melrelio.apps.wifiZone.utilities.GPSTracker;
import com.melrelio.apps.wifiZone.utilities.ZoneInfoWindowAdapter;
import com.melrelio.apps.wifiZone.view.CategoryView;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MapsActivity extends FragmentActivity 
	implements View.OnClickListener, OnMapReadyCallback, CategoryView {
	
	/**
	 * Appended as the key parameter at the end of every directions URL.
	 */
	String     apiKey = "YOUR_API_KEY";
	private GoogleMap map;
	Location   currentLocation;
	
	/**
	 * Circle of 500 metres around the user's position; it stays null until a location is known.
	 */
	Circle accuracyCircle;
	
	/**
	 * The single route line on the map; each new route removes the previous one before adding
	 * itself.
	 */
	Polyline       routeLine;
	/**
	 * Index 0 is the origin and index 1 the destination; marker taps replace index 1, so the list
	 * holds at most two points.
	 */
	ArrayList<LatLng> routePoints;
	
	/**
	 * 1 selects walking, 2 bicycling and any other value driving; onCreate sets it to 1.
	 */
	int travelMode;
	
	private RequestService requestService;
	
	CategoryPresenter presenter;
	ProgressDialog loadingDialog;
	
	/**
	 * Text before the first '-' of the last tapped marker snippet, sent to CategoriesActivity when
	 * reporting.
	 */
	String zoneId;
	
	private android.widget.Button walkingButton;
	private android.widget.Button walkingPressedButton;
	private android.widget.Button bicyclingButton;
	private android.widget.Button bicyclingPressedButton;
	private android.widget.Button drivingButton;
	private android.widget.Button reportZoneButton;
	private android.widget.Button drivingPressedButton;
	
	/**
	 * First stage of the route chain: downloads on a worker thread, then hands the body to
	 * RouteParseTask on the main thread.
	 */
	private class DirectionsFetchTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(final String... url) {
			String data = "";
			
			try {
				data = downloadUrl(url[0]);
			} catch ( Exception exception ) {
				// on failure an empty result is passed on
			}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			RouteParseTask parserTask = new RouteParseTask();
			
			// An empty body makes the JSONObject constructor in RouteParseTask throw. That task
			// then returns null and draws nothing.
			parserTask.execute(result);
		}
	}
	
	/**
	 * Second stage: parses the directions JSON off the main thread and returns null on any parse
	 * failure, so onPostExecute skips drawing.
	 */
	private class RouteParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
		@Override
		protected List<List<HashMap<String, String>>> doInBackground( final String... jsonData ) {
			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;
			try {
				jObject = new JSONObject(jsonData[0]);
				DirectionsJsonParser parser = new DirectionsJsonParser();
				routes = parser.parse(jObject);
			} catch ( Exception exception ) {
				exception.printStackTrace();
			}
			return routes;
		}
		
		@Override
		protected void onPostExecute(final List<List<HashMap<String, String>>> routes) {
			if ( routes != null ) {
				drawRoute(routes);
			}
		}
		
		/**
		 * Each route is a list of maps holding "lat" and "lng" strings. Points from all routes are
		 * appended into one PolylineOptions, so several routes form a single line.
		 */
		protected void drawRoute(final List<List<HashMap<String, String>>> routes) {
			ArrayList<LatLng> points;
			PolylineOptions lineOptions = new PolylineOptions();
			
			for ( int index = 0; index < routes.size(); index++ ) {
				points = new ArrayList<LatLng>();
				
				List<HashMap<String, String>> path = routes.get(index);
				
				for ( int pathIndex = 0; pathIndex < path.size(); pathIndex++ ) {
					HashMap<String, String> point = path.get(pathIndex);
					
					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat, lng);
					
					points.add(position);
				}
				
				lineOptions.addAll( points );
				lineOptions.width(20.0F);
				lineOptions.color(getResources().getColor(R.color.colorPrimary));
			}
			
			// Removing the old line first keeps only one route visible.
			if ( routeLine != null ) {
				routeLine.remove();
			}

			// Runs on the main thread from onPostExecute, as map changes require.
			routeLine = MapsActivity.this.map.addPolyline(lineOptions);
		}
	}
	
	/**
	 * Builds the request URL and also switches the mode buttons to match travelMode. Mode 1 shows
	 * walking as pressed, mode 2 shows plain walking and driving, and any other mode shows driving
	 * as pressed. The base URL can be replaced through the wifizone.directions.url system
	 * property.
	 */
	private String buildDirectionsUrl(final LatLng origin, final LatLng destination) {
		String strOrigin = "origin=" + origin.latitude + "," + origin.longitude;
		
		String url;
		String directionsUrl = System.getProperty("wifizone.directions.url", "https://maps.googleapis.com/maps/api/directions/json?");
		
		if ( travelMode == 1 ) {
			walkingButton.setVisibility(View.GONE);
			walkingPressedButton.setVisibility(View.VISIBLE);
			drivingButton.setVisibility(View.VISIBLE);
			drivingPressedButton.setVisibility(View.GONE);
			// Example: origin (1.5, 2.5) and destination (3.0, 4.0) give
			// origin=1.5,2.5&destination=3.0,4.0&sensor=false&mode=walking&key= followed by the
			// key.
			url = directionsUrl + strOrigin + "&" + "destination=" + destination.latitude + "," + destination.longitude + "&sensor=false&mode=walking&key=";
		} else if ( travelMode == 2 ) {
			walkingButton.setVisibility(View.VISIBLE);
			walkingPressedButton.setVisibility(View.GONE);
			drivingButton.setVisibility(View.VISIBLE);
			drivingPressedButton.setVisibility(View.GONE);
			url = directionsUrl + strOrigin + "&" + "destination=" + destination.latitude + "," + destination.longitude + "&sensor=false&mode=bicycling&key=";
		} else {
			walkingButton.setVisibility(View.VISIBLE);
			walkingPressedButton.setVisibility(View.GONE);
			drivingButton.setVisibility(View.GONE);
			drivingPressedButton.setVisibility(View.VISIBLE);
			url = directionsUrl + strOrigin + "&" + "destination=" + destination.latitude + "," + destination.longitude + "&sensor=false&mode=driving&key=";
		}
		
		url += apiKey;
		
		return url;
	}
	
	/**
	 * Reads the whole response line by line into one string, dropping line breaks, which the JSON
	 * parser does not need. Errors inside are printed and give an empty string. The finally block
	 * closes the stream and disconnects in every case.
	 */
	private String downloadUrl(final String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			
			iStream = urlConnection.getInputStream();
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iStream));
			StringBuilder   stringBuffer  = new StringBuilder();
			String line          = "";
			while ((line = bufferedReader.readLine()) != null) {
				stringBuffer.append(line);
			}
			
			data = stringBuffer.toString();
			
			bufferedReader.close();
		} catch ( Exception exception ) {
			exception.printStackTrace();
		} finally {
			if ( iStream != null ) {
				iStream.close();
			}
			if ( urlConnection != null ) {
				urlConnection.disconnect();
			}
		}
		
		return data;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		
		this.map = googleMap;
		
		// Without fine or coarse location permission the method stops here, so no zones are loaded
		// and no map listeners are set.
		if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && 
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return;

		}

		map.setMyLocationEnabled(true);
		// Zone data is requested only after the map exists, because getZoneWifiPublic needs the
		// map instance.
		requestService.getDataZonePublic();
		requestService.getZoneWifiPublic(map, MapsActivity.this);

		GPSTracker tracker = new GPSTracker(getApplicationContext());
		currentLocation = tracker.getLocation();
		if ( currentLocation == null ) {
			Toast toast = Toast.makeText(MapsActivity.this, R.string.active_location, Toast.LENGTH_LONG);
			LinearLayout layout = (LinearLayout) toast.getView();
			// The toast's text is centred when its default layout has a child view.
			if ( layout.getChildCount() > 0 ) {
				TextView textView = (TextView) layout.getChildAt(0);
				textView.setGravity(Gravity.CENTER);
			}
			toast.show();
		} else {
			LatLng currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			
			// The first known position becomes the route origin and the camera zooms to 13 there.
			// When an origin exists, it is kept.
			if ( routePoints.size() == 0 ) {
				routePoints.add(currentPosition);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 13.0F));
			}
			
			// Places a marker using the transparent image, anchored at its centre, at the user's
			// position.
			MarkerOptions locationMarker = new MarkerOptions().position(currentPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent_img)).anchor(0.5F, 0.5F);
			map.addMarker(locationMarker);
			
			accuracyCircle = map.addCircle(new CircleOptions()
				.center(currentPosition).fillColor(getResources().getColor(R.color.colorPrimaryTransparency))
				.radius(500.0).strokeColor(getResources().getColor(R.color.colorPrimaryDark)).strokeWidth(10.0F));
			
		}
		
		// A tap on empty map hides the report button and the walking and driving buttons.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(final LatLng latLng) {
				reportZoneButton.setVisibility(View.GONE);
				walkingButton.setVisibility(View.GONE);
				walkingPressedButton.setVisibility(View.GONE);
				drivingButton.setVisibility(View.GONE);
				drivingPressedButton.setVisibility(View.GONE);
			}
		});
		
		// Rereads the location. It adds the origin only when none exists, and draws the circle
		// only when none was drawn. Returning false keeps the map's default move to the user's
		// location.
		map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				GPSTracker tracker = new GPSTracker(MapsActivity.this.getApplicationContext());
				currentLocation = tracker.getLocation();
				if ( currentLocation == null ) {
					Toast toast = Toast.makeText(MapsActivity.this.getContext(), R.string.active_location, Toast.LENGTH_LONG);
					LinearLayout layout = (LinearLayout) toast.getView();
					if ( layout.getChildCount() > 0 ) {
						TextView textView = (TextView) layout.getChildAt(0);
						textView.setGravity(Gravity.CENTER);
					}
					toast.show();
					return false;
				} else {
					LatLng currentPosition = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
					
					if ( routePoints.size() == 0 ) {
						routePoints.add(currentPosition);
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 13.0F));
					}
					
					if ( accuracyCircle == null ) {
						accuracyCircle = map.addCircle(new CircleOptions()
							.center(currentPosition).fillColor(getResources().getColor(R.color.colorPrimaryTransparency))
							.radius(500.0).strokeColor(getResources().getColor(R.color.colorPrimaryDark)).strokeWidth(10.0F));
					}
				}
				return false;
			}
		});
		
		// Returning false keeps the map's default marker behaviour of showing the info window and
		// centring the camera.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				map.setInfoWindowAdapter( new ZoneInfoWindowAdapter( MapsActivity.this ));
				String snippet = marker.getSnippet();
				// Only markers with a snippet set zoneId and reveal the report button.
				if ( snippet != null ) {
					zoneId = snippet.split("-")[0].trim();
					reportZoneButton.setVisibility(View.VISIBLE);
				}
				
				// Example: [me, A] becomes [me] and then [me, B] on a tap of B. With no known
				// location, the first tapped marker becomes the origin.
				if ( routePoints.size() > 1 ) {
					routePoints.remove(1);
				}
				
				routePoints.add(marker.getPosition());
				
				if ( routePoints.size() >= 2 ) {
					LatLng origin = routePoints.get(0);
					LatLng dest = routePoints.get(1);
					
					// A route is requested only with at least two points and a connected network.
					if ( SplashActivity.isOnline( MapsActivity.this.getContext() ) ) {
						String url = buildDirectionsUrl(origin, dest);
						DirectionsFetchTask directionsFetchTask = new DirectionsFetchTask();
						directionsFetchTask.execute(url);
					}
				}
				
				return false;
			}
		});
		
	}
	
	@Override
	public Context getContext() {
		return MapsActivity.this;
	}
	
	@Override
	public void onClick(final View view) {
		String url;
		
		DirectionsFetchTask directionsFetchTask;
		
		switch ( view.getId() ) {
			case R.id.btn_report_zone:
				// The presenter answers through showCategories with category 1 and the current
				// zoneId.
				presenter.showCategories(1);
				break;
			case R.id.btn_walking:
				travelMode = 1;
				if ( SplashActivity.isOnline( MapsActivity.this.getContext() ) ) {
					// These mode buttons use points 0 and 1, so they rely on a route having been
					// set up by a marker tap.
					url = buildDirectionsUrl(routePoints.get(0), routePoints.get(1));
					directionsFetchTask = new DirectionsFetchTask();
					directionsFetchTask.execute(url);
				}
				break;
			case R.id.btn_bicycling:
				travelMode = 2;
				if ( SplashActivity.isOnline( MapsActivity.this.getContext() ) ) {
					url = buildDirectionsUrl(routePoints.get(0), routePoints.get(1));
					directionsFetchTask = new DirectionsFetchTask();
					directionsFetchTask.execute(url);
				}
				break;
			case R.id.btn_driving:
				travelMode = 3;
				if ( SplashActivity.isOnline( MapsActivity.this.getContext() ) ) {
					url = buildDirectionsUrl(routePoints.get(0), routePoints.get(1));
					directionsFetchTask = new DirectionsFetchTask();
					directionsFetchTask.execute(url);
				}
				break;
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		
		requestService = new RequestService();
		presenter = new CategoryPresenter( this );

		routeLine          = null;
		accuracyCircle     = null;
		// Walking is the default mode.
		travelMode   = 1;
		
		routePoints = new ArrayList<LatLng>();
		
		reportZoneButton = (android.widget.Button) findViewById(R.id.btn_report_zone);
		walkingButton = (android.widget.Button) findViewById(R.id.btn_walking);
		walkingPressedButton = (android.widget.Button) findViewById(R.id.btn_walking_pressed);
		bicyclingButton = (android.widget.Button) findViewById(R.id.btn_bicycling);
		bicyclingPressedButton = (android.widget.Button) findViewById(R.id.btn_bicycling_pressed);
		drivingButton = (android.widget.Button) findViewById(R.id.btn_driving);
		drivingPressedButton = (android.widget.Button) findViewById(R.id.btn_driving_pressed);

		loadingDialog = new ProgressDialog( this );
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapWifi );

		// onMapReady is called once the map is available; all map listeners are set there.
		mapFragment.getMapAsync( this );

		new MapCategoryLoadTask().execute();

		// The dialog stays until onMarkerTaskComplete. Being non-cancelable, the user cannot
		// dismiss it first.
		if ( ! loadingDialog.isShowing() ) {
			loadingDialog.show();
		}
	}
	
	@Override
	public void onMarkerTaskComplete() {
		if ( loadingDialog.isShowing() ) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * CategoryView callback that attaches this activity as click handler to the report button and
	 * to the plain and pressed mode buttons.
	 */
	@Override
	public void setOnClickListeners() {
		reportZoneButton.setOnClickListener( this );
		walkingButton.setOnClickListener( this );
		bicyclingPressedButton.setOnClickListener( this );
		bicyclingButton.setOnClickListener( this );
		walkingPressedButton.setOnClickListener( this );
		drivingButton.setOnClickListener( this );
		drivingPressedButton.setOnClickListener( this );
	}
	
	@Override
	public void showCategories(final ArrayList<Category> categories, 
		final int categoryId) {
		Intent intent = new Intent(this, CategoriesActivity.class);
		intent.putExtra("zoneId", zoneId);
		intent.putParcelableArrayListExtra("categories", categories);
		intent.putExtra("categoryId", categoryId);
		// Request code 1002 matches the code IndexActivity uses for the same screen.
		startActivityForResult(intent, 1002);
	}
	
	private class MapCategoryLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground( final Void... voids ) {
			presenter.getCategories();
			return null;
		}
	}
}
