/*
 * Lists the stored auths in a plain ListView. Tapping one returns its id to the caller under the
 * authid extra with RESULT_OK.
 */
package com.valrilix.observer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrilix.observer.R;
import com.valrilix.observer.adapters.AuthsSimpleAdapter;

public class AuthSelectorActivity extends MediatorActivity implements AdapterView.OnItemClickListener {

    private AuthsSimpleAdapter aa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lv = new ListView(this);
        setContentView(lv);
        aa = new AuthsSimpleAdapter(this);
        lv.setAdapter(aa);
        lv.setOnItemClickListener(this);
        setTitle(R.string.auths);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Leaving with back skips this line and keeps the default result, so callers should check
        // for RESULT_OK before reading authid.
        setResult(Activity.RESULT_OK, new Intent().putExtra("authid", aa.getItem(position).getId()));
        finish();
    }
}
