/*
 * Shows the about screen with the installed version name. Tapping the documentation or home link
 * opens the matching URL in an external viewer, and a toast reports when that fails.
 */
package com.valrilix.observer.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrilix.observer.R;
import com.valrilix.observer.utils.MyToast;

public class AboutForm extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutform);
        try {
            // The version is read from this app's own package info. If the lookup fails, the label
            // keeps its layout text and only the stack trace is printed.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView)findViewById(R.id.textView2)).setText("ver. "+ pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, and a right-slide animation is applied after onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any exception while parsing the URL or starting the view intent, such as no app being able
     * to handle it, shows a short toast instead of crashing.
     */
    public void onDocumentationClick(View v) {
        openLink(this, R.string.doc_url, R.string.error_at_pdf);
    }

    /**
     * Opens the link of the url string in a viewer; the error string is toasted when that fails.
     */
    static void openLink(Activity act, int url, int error) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(act.getString(url)));
            act.startActivity(i);
        } catch (Exception e) {
            MyToast.makeText(act, act.getString(error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same pattern as onDocumentationClick, using the qiwi_url resource and its own error text.
     */
    public void onURLClick(View v) {
        openLink(this, R.string.qiwi_url, R.string.error_at_url);
    }
}
