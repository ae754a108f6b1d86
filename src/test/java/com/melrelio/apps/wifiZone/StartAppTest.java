/*
 * Launches SplashActivity through a launcher intent under Robolectric with native graphics,
 * follows it to IndexActivity, checks that the home screen shows the incident and formalities
 * actions and holds three incident categories, then prints the screen's texts and saves a PNG of
 * it.
 */
package com.melrelio.apps.wifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: SplashActivity launched as the launcher intent would, run until the home screen,
 * whose texts are printed and drawn into target/home.png. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashReachesHomeWithCategoriesLoaded() throws Exception {
        // Runs before the splash is built, because setup() below already runs the whole start of
        // the activity.
        AppTestSupport.server();
        // setClassName takes the application package, which differs from the Java package that
        // SplashActivity lives in.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.melrelio.apps.wifiZoneGratis", SplashActivity.class.getName());
        // setup() drives the activity through create, start, post-create, resume and visible
        // before get() returns it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        AppTestSupport.idle(3000);

        IndexActivity home = AppTestSupport.startNext(splash, IndexActivity.class);
        View screen = home.getWindow().getDecorView();
        List<String> texts = AppTestSupport.texts(screen);
        // Reading the expected labels through getString keeps the check independent of the device
        // language.
        assertTrue(texts.contains(home.getString(R.string.action_incident)));
        assertTrue(texts.contains(home.getString(R.string.action_formalities)));
        // the categories came from the stand-in: three incident categories
        assertEquals(3, home.presenter.getUtilities().getCategoriesPerCategoryId(1).size());

        System.out.println("Home screen: " + texts);
        // The size comes from the laid-out decor view, and createBitmap throws
        // IllegalArgumentException if either side is zero.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
