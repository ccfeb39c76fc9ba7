/*
 * Lets the user pick a custom from/to date range, with times when the caller sets use_time. The
 * range is returned as a DateContainer under the container extra. An incoming datacontainer extra
 * prefills the pickers. Dates and times are stored separately as UTC millisecond values: bd and ed
 * are day starts, and bt and et are offsets within the day. The range is accepted only when the
 * start is strictly before the end.
 */
package com.valrilix.observer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valrilix.observer.R;
import com.valrilix.observer.fragments.Splash;

import java.util.Calendar;
import java.util.TimeZone;

import ru.valrilix.transport.DateContainer;

public class DateTimeIntervalDetailSelectorActivity extends MediatorActivity implements View.OnClickListener {

    public static final String USE_TIME = "use_time";
    private DatePicker dp_from;
    private DatePicker dp_to;
    private TimePicker tp_from;
    private TimePicker tp_to;
    /**
     * Read from the intent only when a datacontainer extra is present. Otherwise it stays false
     * and the time pickers are ignored.
     */
    private boolean useTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_selectdatetime);

        Button b1 = (Button) findViewById(R.id.button1);
        Button b2 = (Button) findViewById(R.id.button2);
        b1.setOnClickListener(this);
        b2.setOnClickListener(this);
        dp_from = (DatePicker) findViewById(R.id.datePicker1);
        dp_to = (DatePicker) findViewById(R.id.datePicker2);

        tp_from = (TimePicker) findViewById(R.id.timePicker1);
        tp_to = (TimePicker) findViewById(R.id.timePicker2);
        tp_from.setIs24HourView(true);
        tp_to.setIs24HourView(true);

        Intent intent = getIntent();

        try {
            DateContainer dc = (DateContainer)getIntent().getSerializableExtra("datacontainer");
            useTime = intent.getBooleanExtra(USE_TIME, false);
            if (dc != null) {
                // UTC is used both when reading and when building values, so day boundaries do not
                // move with the device time zone.
                Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                cl.setTimeInMillis(dc.bd);
                // The change listener is null, so picker values are read back only when the
                // confirm button is pressed.
                dp_from.init(cl.get(Calendar.YEAR),cl.get(Calendar.MONTH),cl.get(Calendar.DAY_OF_MONTH),null);
                cl.setTimeInMillis(dc.ed);
                dp_to.init(cl.get(Calendar.YEAR),cl.get(Calendar.MONTH),cl.get(Calendar.DAY_OF_MONTH),null);
                if (useTime) {
                    cl.setTimeInMillis(dc.bt);
                    tp_from.setCurrentHour(cl.get(Calendar.HOUR_OF_DAY));
                    tp_from.setCurrentMinute(cl.get(Calendar.MINUTE));
                    cl.setTimeInMillis(dc.et);
                    tp_to.setCurrentHour(cl.get(Calendar.HOUR_OF_DAY));
                    tp_to.setCurrentMinute(cl.get(Calendar.MINUTE));
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        // button2 confirms. Any other click cancels.
        if (v.getId() == R.id.button2) {
            DateContainer dc = new DateContainer(DateContainer.container_random, useTime);
            Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() resets every field first, so bd is midnight UTC of the chosen day and bt
            // starts at 0.
            cl.clear();
            cl.set(dp_from.getYear(), dp_from.getMonth(), dp_from.getDayOfMonth());
            dc.bd = cl.getTimeInMillis();
            dc.bt = 0;
            cl.clear();
            cl.set(Calendar.YEAR, dp_to.getYear());
            cl.set(Calendar.MONTH, dp_to.getMonth());
            cl.set(Calendar.DAY_OF_MONTH, dp_to.getDayOfMonth());
            dc.ed = cl.getTimeInMillis();
            // end of day: 23:59:59.999
            dc.et = DateContainer.ONE_DAY_MILLIS - 1;
            // With times, clear() leaves the epoch date, so setting only hour and minute gives an
            // offset from midnight. For example, 14:30 gives 52200000 ms.
            if (useTime) {
                cl.clear();
                cl.set(Calendar.HOUR_OF_DAY, tp_from.getCurrentHour());
                cl.set(Calendar.MINUTE, tp_from.getCurrentMinute());
                dc.bt = cl.getTimeInMillis();
                cl.clear();
                cl.set(Calendar.HOUR_OF_DAY, tp_to.getCurrentHour());
                cl.set(Calendar.MINUTE, tp_to.getCurrentMinute());
                dc.et = cl.getTimeInMillis();
            }
            // Compares the absolute start with the absolute end, and equal values are rejected
            // too. For example, one day with no times compares bd+0 with bd+86399999 and is
            // accepted.
            if (dc.bd + dc.bt >= dc.ed + dc.et) {
                Splash.show(getSupportFragmentManager(), 3, getString(R.string.err_at_date_select));
            } else {
                setResult(Activity.RESULT_OK, new Intent().putExtra("container", dc));
                finish();
            }
        } else {
            // Cancel returns RESULT_CANCELED with no extras.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
