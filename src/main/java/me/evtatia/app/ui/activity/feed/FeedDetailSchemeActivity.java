/*
 * Opens a feed detail page from a URI, reading its id and type query parameters into the inherited
 * pid and type. Back first launches the splash screen, then closes this activity.
 */
package me.evtatia.app.ui.activity.feed;

import android.content.Intent;
import android.net.Uri;

import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.SplashActivity;

public class FeedDetailSchemeActivity extends FeedDetailActivity {
    @Override
    protected void readIntentExtras() {
        try {

            Uri uri = getIntent().getData();

            if (uri != null) {

                String id = uri.getQueryParameter("id");
                pid = id;
                // If type is missing or not a number, the exception is swallowed, leaving pid set
                // and type unchanged.
                type = Integer.parseInt(uri.getQueryParameter("type"));
            }

        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,SplashActivity.class));
        super.onBackPressed();
    }
}
