/*
 * Shows a grid of categories, three per row, from the list passed in the launching intent. Tapping
 * a category that has children replaces the grid with those children, one level deep; back or home
 * restores the top level, and a leaf category opens IncidentActivity. Child activities are started
 * with request 1003, and their logout, incidents, formalities or go-back flags are passed up by
 * finishing this activity the same way. When categoryId is 2, taps instead show a sign-in or
 * not-available dialog, except the category with view id 20, which starts the inscription flow. A
 * random identifier is saved to "myFile" on first run, read back into fileContent and sent along
 * to the incident and history screens.
 */
package com.melrelio.apps.wifiZone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrelio.apps.wifiZone.utilities.Category;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.tangke.slidemenu.SlideMenu;

public class CategoriesActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout categoriesLayout;
    private String title;
    /**
     * True while the grid shows a category's children; back and home use it to decide between
     * restoring the top level and finishing.
     */
    private boolean inSubCategory;
    private ArrayList<Category> categories;
    /**
     * Read from the intent with default -5: 1 selects the incident title, 2 selects the dialog
     * branch of onClickCategory, and any other value falls through to normal navigation.
     */
    private int categoryId;
    private boolean anonymous;
    private String zoneId;
    TextView exitText;
    File storageFile;
    /**
     * The identifier read from "myFile"; stays "" if reading fails.
     */
    String fileContent;
    SlideMenu slideMenu;



    /**
     * Searches the top level and then each one's direct children, so an id deeper than two levels
     * is not found and the tap does nothing.
     */
    private Category findCategory(int id) {
        for (Category category : categories) {
            if (category.id == id) return category;
            for (Category subCategory : category.child) {
                if (subCategory.id == id) return subCategory;
            }
        }
        return null;
    }

    /**
     * The caller that started this activity receives RESULT_OK with a "logout" flag and acts on
     * it; gotoIncidents and gotoFormalities work the same way with their own flags.
     */
    public void logout() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("logout", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * The image gets the category id so the text's RelativeLayout rules can align to it and the
     * click handler can recover the category through view.getId().
     */
    public void bindCategoryView(TextView textView, ImageView imageView, Category category) {
        imageView.setId(category.id);
        imageView.setImageResource(getResources().getIdentifier(category.icon, "drawable", getPackageName()));
        textView.setText(category.description);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_LEFT, category.id);
        params.addRule(RelativeLayout.ALIGN_RIGHT, category.id);
        // ALIGN_START and ALIGN_END exist only from API 17, so they are added on top of the left
        // and right rules only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(RelativeLayout.ALIGN_START, category.id);
            params.addRule(RelativeLayout.ALIGN_END, category.id);
        }
        params.addRule(RelativeLayout.BELOW, category.id);
        textView.setLayoutParams(params);
        textView.requestLayout();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCategory(view);
            }
        });
    }

    /**
     * Started for result so onActivityResult can pass the child's navigation flags up.
     */
    public void openIncident(String title, int categoryId) {
        Intent intent = new Intent(this, IncidentActivity.class);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("description", title);
        intent.putExtra("idCategory", categoryId);
        intent.putExtra("anonymous", anonymous);
        intent.putExtra("zoneId", zoneId);
        intent.putExtra("file",fileContent);
        startActivityForResult(intent, 1003);
    }

    /**
     * Appends rows to categoriesLayout, so callers clear it first. Example: seven categories give
     * rows at i = 0, 3 and 6, and the last row binds only its left slot while middle and right
     * keep the layout's defaults.
     */
    public void populateCategories(List<Category> categories) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (int i = 0; i < categories.size(); i += 3) {
            RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.layout_category, categoriesLayout, false);
            ImageView leftIco = (ImageView) layout.findViewById(R.id.leftIco);
            TextView leftCategory = (TextView) layout.findViewById(R.id.leftCategory);
            ImageView middleIco = (ImageView) layout.findViewById(R.id.middleIco);
            TextView middleCategory = (TextView) layout.findViewById(R.id.middleCategory);
            ImageView rightIco = (ImageView) layout.findViewById(R.id.rightIco);
            TextView rightCategory = (TextView) layout.findViewById(R.id.rightCategory);


            if (i < categories.size()) {
                bindCategoryView(leftCategory, leftIco, categories.get(i));
            }
            if (i + 1 < categories.size()) {
                bindCategoryView(middleCategory, middleIco, categories.get(i + 1));
            }
            if (i + 2 < categories.size()) {
                bindCategoryView(rightCategory, rightIco, categories.get(i + 2));
            }
            categoriesLayout.addView(layout);
        }
    }
    public void gotoIncidents() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("gotoincidents", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public void gotoFormalities() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("gotoformalities", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003 is used both for incidents and for the inscription start, so both results land
        // here.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                boolean logout = data.getBooleanExtra("logout", false);
                boolean gotoincidents = data.getBooleanExtra("gotoincidents", false);
                boolean gotoformalities = data.getBooleanExtra("gotoformalities", false);
                boolean goback = data.getBooleanExtra("goToIndex", false);
                // One flag is acted on, in this order: logout, incidents, formalities, then
                // go-back, which just finishes without a result.
                if (logout) logout();
                else if (gotoincidents) gotoIncidents();
                else if (gotoformalities) gotoFormalities();
                else if (goback) finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Rebuilds the full top-level grid and title instead of leaving, since only one level of
        // sub-categories is ever shown.
        if (inSubCategory) {
            categoriesLayout.removeAllViews();
            populateCategories(categories);
            inSubCategory = false;
            setTitle(title);
        } else finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.textLogout)
            logout();
        else if(view.getId() == R.id.textIncidents)
            gotoIncidents();

        else if(view.getId() == R.id.textFormalities) {
            Intent mapIntent= new Intent(this,MapsActivity.class);
            startActivity(mapIntent);
        }
    }
    public void onClickCategory(View view) {
        // In this mode no category navigation happens: anonymous users get a sign-in prompt and
        // signed-in users either start the inscription flow (id 20) or see a not-available notice.
        if (categoryId == 2) {
            AlertDialog.Builder alert;
            if (anonymous) {
                alert = new AlertDialog.Builder(this, R.style.IncidentAlertDialogStyle);
                alert.setTitle(R.string.sign_in_to_continue_title);
                alert.setMessage(R.string.sign_in_to_continue);
                alert.setPositiveButton(R.string.sign_up_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }else{
                if (view.getId() == 20) {
                    // Started by action string instead of class, with the same request code, so
                    // its result follows the same flag handling.
                    Intent intent = new Intent("com.melrelio.apps.inscriptions.StartActivity");
                    startActivityForResult(intent, 1003);
                } else {
                    alert = new AlertDialog.Builder(this, R.style.IncidentAlertDialogStyle);
                    alert.setTitle(R.string.sign_in_to_continue_title);
                    alert.setMessage(R.string.not_available);
                    alert.setPositiveButton(R.string.sign_up_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        }
        else {
            int id = view.getId();
            Category category = findCategory(id);
            if (category != null) {
                // A category with a null or empty child list is a leaf and opens an incident;
                // otherwise its children replace the grid.
                if (category.child == null || category.child.isEmpty()) {
                    openIncident(category.description, category.id);
                } else {
                    categoriesLayout.removeAllViews();
                    populateCategories(category.child);
                    inSubCategory = true;
                    setTitle(category.description);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String path="myFile";
        String mystring= UUID.randomUUID().toString();
        fileContent="";
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories_slide);
        // The intent must carry the categories list, since populateCategories iterates it right
        // away.
        categoryId = getIntent().getIntExtra("categoryId", -5);
        categories = getIntent().getParcelableArrayListExtra("categories");
        anonymous = getIntent().getBooleanExtra("anonymous", false);
        zoneId = getIntent().getStringExtra("zoneId");
        slideMenu=(SlideMenu)findViewById(R.id.slideMenu);
        slideMenu.setSlideMode(1);
        slideMenu.setSecondaryShadowWidth(20.0F);
        exitText=(TextView)findViewById(R.id.textLogout);



        if(anonymous)
            exitText.setText(R.string.exit);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        categoriesLayout = (LinearLayout) findViewById(R.id.layoutCategories);
        // Any categoryId other than 1, including the -5 default, gets the formalities title.
        title = getString(categoryId == 1 ? R.string.action_incident : R.string.action_formalities);
        setTitle(title);
        inSubCategory = false;
        populateCategories(categories);




        // Persist a random identifier on first run and read it back
        storageFile = new File(getFilesDir(), "myFile");
        if(!storageFile.exists()){
            try {
                FileOutputStream stream2=openFileOutput(path,Context.MODE_PRIVATE);
                stream2.write(mystring.getBytes());
                stream2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            FileInputStream stream=openFileInput(path);
            int character;
            // Each byte becomes one char, which is correct here because a UUID string is plain
            // ASCII.
            while ((character = stream.read()) != -1){
                fileContent=fileContent+ Character.toString((char)character);
            }
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_index, menu);
        MenuItem item = menu.findItem(R.id.action_history);
        // Tint the history icon white
        Drawable myIcon = item.getIcon();
        if (myIcon != null) {
            // mutate gives this item its own drawable state, so the tint does not spread to other
            // users of the same icon resource.
            myIcon.mutate();
            myIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_history) {
            // History needs a signed-in user; anonymous users get the same sign-in prompt as
            // category taps.
            if(anonymous) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.IncidentAlertDialogStyle);
                alert.setTitle(R.string.sign_in_to_continue_title);
                alert.setMessage(R.string.sign_in_to_continue);
                alert.setPositiveButton(R.string.sign_up_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
            else {

                Intent intent = new Intent(this, HistoryActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("file",fileContent);
                startActivity(intent);
            }
        } else if (item.getItemId() == android.R.id.home) {
            // Home acts like back: it leaves a sub-category level first and finishes only from the
            // top level.
            if (inSubCategory) {
                categoriesLayout.removeAllViews();
                populateCategories(categories);
                inSubCategory = false;
                setTitle(title);
            } else finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
