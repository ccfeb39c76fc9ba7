/*
 * Lists the stored terminals under an "all terminals" row; the tapped terminal's id (0 for all)
 * goes back under the int extra "terminal".
 */
package com.valrilix.observer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrilix.observer.R;
import com.valrilix.observer.adapters.TerminalAdapter;

import ru.valrilix.transport.TerminalView;

public class TerminalSelectorActivity extends MediatorActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lv = new ListView(this);
        setContentView(lv);
        TerminalAdapter ta = new TerminalAdapter(this);
        ta.showAllTerminals(true);
        for (TerminalView tv : safe.getCopyTerminals())
            ta.add(tv);
        lv.setAdapter(ta);
        lv.setOnItemClickListener(this);
        setTitle(R.string.terminal_s_select);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("terminal", (int) id));
        finish();
    }
}
