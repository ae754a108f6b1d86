/*
 * Shows the frequently asked questions, an HTML string resource, in a scrolling TextView with
 * links detected, inside a title-less window with a transparent background. Any options-menu
 * selection, including the home arrow, closes the screen.
 */
package com.melrelio.apps.wifiZone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelio.apps.wifiZoneGratis.R;

public class FrecAskQuestions extends AppCompatActivity{
    private LinearLayout container;
    private boolean navigateToIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.frec_ask_questions);
        TextView textFreqAskQuestions=(TextView)findViewById(R.id.text_frec_ask);
        textFreqAskQuestions.setMovementMethod(new ScrollingMovementMethod());
        // The link mask takes effect when text is set, so it is applied before setText.
        textFreqAskQuestions.setAutoLinkMask(Linkify.ALL);
        textFreqAskQuestions.setText(Html.fromHtml(getString(R.string.frec_ask_quest_string)));
        navigateToIndex = false;
        container = (LinearLayout) findViewById(R.id.frec_ask_quest_id);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // navigateToIndex is only ever set to false in this class, so each selection runs the
        // finish branch.
        if (navigateToIndex) {
            container.removeAllViews();
            Intent intent = new Intent(this, IndexActivity.class);
            navigateToIndex = false;
            startActivity(intent);
        } else finish();
        return super.onOptionsItemSelected(item);
    }
}
