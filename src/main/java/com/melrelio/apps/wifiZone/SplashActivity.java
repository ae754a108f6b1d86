/*
 * Splash screen that plays an intro animation and, one second after it ends, opens IndexActivity
 * and closes itself. It also provides isOnline, the connectivity check used by the other
 * activities. When a network is connected during start-up, SingletonPublicity.getInstance() is
 * called early.
 */
package com.melrelio.apps.wifiZone;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.melrelio.apps.wifiZone.utilities.SingletonPublicity;
import com.melrelio.apps.wifiZoneGratis.R;

public class SplashActivity extends AppCompatActivity {

	/**
	 * Returns true only when the connectivity service exists and reports an active network that is
	 * connected; in every other case it returns false.
	 */
	public static boolean isOnline( Context context ){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

			if ( networkInfo != null && networkInfo.isConnected() ){
				return true;
			}
		}

		return false;
	}

	public void goToIndex() {
		Intent intent;
		// A userId of -5 is returned when none is stored.
		long userId = getSharedPreferences("digame", Context.MODE_PRIVATE).getLong("userId", -5);
		if (userId > 0) {
			intent = new Intent(this, IndexActivity.class);

		} else {
			intent = new Intent(this, IndexActivity.class);
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the index does not return
		// to it.
		finish();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = this.getWindow();
		// Uses a 32-bit RGBA surface for this window.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		// Called before super.onCreate and setContentView, because window features must be
		// requested before content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layoutSplash);
		
		Animation introAnimation = AnimationUtils.loadAnimation(this, R.anim.intro);
		
		if ( isOnline(this)) {
			SingletonPublicity.getInstance();
		}
		
		introAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(final Animation animation) {
				final Handler handler = new Handler();
				// The index opens one second after the animation ends, so the splash lasts the
				// animation length plus 1000 ms.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						goToIndex();
					}
				}, 1000);
			}
			
			@Override
			public void onAnimationRepeat(final Animation animation) {
			}
			@Override
			public void onAnimationStart(final Animation animation) {
			}
		});
		
		relativeLayout.startAnimation(introAnimation);
	}
	
}
