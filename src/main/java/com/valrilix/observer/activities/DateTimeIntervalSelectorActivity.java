/*
 * Lists today, yesterday, 7 days, 30 days and a chosen period; the tapped row's index goes back
 * under the int extra "element".
 */
package com.valrilix.observer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrilix.observer.R;

public class DateTimeIntervalSelectorActivity extends MediatorActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lv = new ListView(this);
        setContentView(lv);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.date_time_today), getString(R.string.date_time_yesterday),
                getString(R.string.date_time_7), getString(R.string.date_time_30), getString(R.string.date_time_select) }));
        lv.setOnItemClickListener(this);
        setTitle(R.string.date_time_interval_selector_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("element", position));
        finish();
    }
}
