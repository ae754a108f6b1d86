/*
 * Hosts the recommendations fragment and passes navigation requests from MainActivity back to this
 * activity's own caller. GoToMain starts MainActivity with request code 1004. When that returns
 * RESULT_OK, onActivityResult reads its boolean extras and finishes this activity with the same
 * extra set, so each screen passes the choice up the stack. The extras are checked in a fixed
 * order (logout, then incidents, formalities and index), and only the first true one is forwarded.
 */
package com.melrelio.apps.inscriptions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StartActivity extends AppCompatActivity {
	static RecommendationsFragment recommendationsFragment;
	FragmentManager fragmentManager;

	/**
	 * The View parameter gives this method the signature that layout click handlers need; its
	 * value is not used.
	 */
	public void GoToMain(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		startActivityForResult(intent, 1004);
	}

	public void logout() {
		Intent intent = new Intent();
		intent.putExtra("logout", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void gotoIncidents() {
		Intent intent = new Intent();
		intent.putExtra("gotoincidents", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void gotoFormalities() {
		Intent intent = new Intent();
		intent.putExtra("gotoformalities", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void gotoIndex() {
		Intent intent = new Intent();
		intent.putExtra("goToIndex", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, a canceled result or a result with no flag set leave this activity
		// open.
		if (requestCode == 1004 && resultCode == RESULT_OK) {
			boolean logout = data.getBooleanExtra("logout", false);
			boolean gotoIncidents = data.getBooleanExtra("gotoincidents", false);
			boolean gotoFormalities = data.getBooleanExtra("gotoformalities", false);
			boolean gotoIndex = data.getBooleanExtra("goToIndex", false);
			if (logout) {
				logout();
				return;
			}
			if (gotoIncidents) {
				gotoIncidents();
				return;
			}
			if (gotoFormalities) {
				gotoFormalities();
				return;
			}
			if (gotoIndex) {
				gotoIndex();
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// A new fragment is created on every onCreate and stored in the static field, but it is
		// added to the container only on a fresh start.
		recommendationsFragment = new RecommendationsFragment();
		fragmentManager = getSupportFragmentManager();
		// After a configuration change the restored fragment is already in the container.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().add(R.id.startContainer,
					recommendationsFragment).commit();
		}

	}

	public static class RecommendationsFragment extends
			Fragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Passing false for attachToRoot leaves the attaching to the fragment manager, which
			// adds the returned view to the container itself.
			View rootView = inflater.inflate(
					R.layout.fragment_recommendations, container, false);
			return rootView;
		}
	}

}
