/*
 * Lists the known providers under an "any provider" row. The tapped provider goes back as the
 * extra "provider"; "any provider" goes back without it. The menu refreshes the list from the
 * server.
 */
package com.valrilix.observer.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrilix.observer.R;
import com.valrilix.observer.adapters.ProviderAdapter;
import com.valrilix.observer.fragments.Splash;

import java.util.Map;

import ru.valrilix.settings.ICallback;
import ru.valrilix.transport.ProviderInfo;

public class ProviderSelector extends MediatorActivity implements AdapterView.OnItemClickListener {

    private ProviderAdapter pa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lv = new ListView(this);
        setContentView(lv);
        pa = new ProviderAdapter(this);
        lv.setAdapter(pa);
        lv.setOnItemClickListener(this);
        setTitle(R.string.select_provider_title);
        load();
    }

    private void load() {
        pa.clear();
        pa.add(new ProviderInfo(0, getResources().getStringArray(R.array.PaymentsValues)[5]));
        for (Map.Entry<Integer, String> e : safe.getProviders().entrySet())
            pa.add(new ProviderInfo(e.getKey(), e.getValue()));
        pa.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.string.refresh_providers, Menu.NONE, R.string.refresh_providers)
                .setIcon(R.drawable.menu_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.refresh_providers) {
            Splash.showProgress(getSupportFragmentManager());
            app.refreshProviders(new ICallback() {
                @Override
                public void message(int code, Object param) {
                    safe.save();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Splash.dismiss_splash();
                            load();
                        }
                    });
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        if (id != 0) i.putExtra("provider", pa.getItem(position));
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
