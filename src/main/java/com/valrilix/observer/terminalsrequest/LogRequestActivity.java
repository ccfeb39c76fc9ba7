/*
 * Screen that requests a terminal's log for a chosen period, sent to the stored e-mail. It adds a
 * period row to the base terminal and e-mail rows. The chosen DateContainer is kept in dc, which
 * onResume turns into the row text. A period is picked in two steps: a preset selector, then a
 * detailed selector for a custom interval. Sending checks the e-mail, then calls the app's log
 * request behind a progress splash and closes the screen once the reply arrives.
 */
package com.valrilix.observer.terminalsrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.activities.DateTimeIntervalDetailSelectorActivity;
import com.valrilix.observer.activities.DateTimeIntervalSelectorActivity;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.Utils;

import ru.valrilix.settings.ICallback;
import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.ReqLog;

public class LogRequestActivity extends TerminalRequest {

	private DateContainer dc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The period is today until the user picks another.
		dc = new DateContainer(DateContainer.container_today, true);
		setTitle(getString(R.string.request_log));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are rebuilt from the fields on every resume: 0 terminal, 1 e-mail, 2 period.
		// onActivityResult runs before onResume, so storing a new dc there is enough to update the
		// period row.
		ra.clear();
		ra.add(safe.getTerminal(terminal));
		ra.add(R.string.email, email, email);
		String str = app.formatDC(dc);
		ra.add(R.string.period, str, dc);
		lv.setAdapter(ra);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v,
			int position, long id) {
		// getItemId returns the position, so id 2 is the period row.
		if (id == 2) {
			startActivityForResult(new Intent(this,
					DateTimeIntervalSelectorActivity.class),
					2);
		} else
			super.onItemClick(parent, v, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2
				&& resultCode == RESULT_OK) {
			int element = data
					.getIntExtra("element", -1);
			DateContainer dc = null;
			// Elements 0 to 3 map to preset periods. Element 4 and any other value, including the
			// -1 default, leave dc null, which opens the detail selector with request code 15.
			switch (element) {
			case 0:
				dc = new DateContainer(DateContainer.container_today);
				break;
			case 1:
				dc = new DateContainer(DateContainer.container_yesterday);
				break;
			case 2:
				dc = new DateContainer(DateContainer.container_7);
				break;
			case 3:
				dc = new DateContainer(DateContainer.container_30);
				break;
			case 4:
				// custom interval: picked in the detail selector
				dc = null;
				break;
			default:
				break;
			}
			if (dc != null) {
				this.dc = dc;
				// The row is also patched in place, though onResume rebuilds it from this.dc.
				RequestAdapter.RequestAdapterElement rae = ra.getItem(2);
				rae.value = ((App) App.getInstance()).formatDC(dc);
				rae.tag = dc;
			} else
				startActivityForResult(new Intent(this,
						DateTimeIntervalDetailSelectorActivity.class),
						15);
		} else if (requestCode == 15
				&& resultCode == RESULT_OK) {
			DateContainer dc = (DateContainer) data
					.getSerializableExtra("container");
			// A null container keeps the previous period.
			if (dc != null) {
				this.dc = dc;
				RequestAdapter.RequestAdapterElement rae = ra.getItem(2);
				rae.value = ((App) App.getInstance()).formatDC(dc);
				rae.tag = dc;
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// An e-mail shorter than three characters is rejected before any network check.
		if (email == null || email.length() < 3)
			Splash.show(getSupportFragmentManager(), 3,
					getString(R.string.input_email));
		else {
			if (Utils.checkNetwork(this)) {
				ReqLog rl = new ReqLog();
				rl.auth = safe.getAuthById(safe.getTerminal(terminal).alias);
				rl.email = email;
				rl.terminal = terminal;
				rl.date = dc;

				Splash.showProgress(getSupportFragmentManager());
				app.requestLog(new ICallback() {
					@Override
					public void message(final int erCode, Object data) {
						// The reply is handled on the UI thread. cancel() dismisses the progress
						// splash and finishes the screen, then a toast shows success when erCode
						// is 0 and a generic error otherwise.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								cancel();
								Toast.makeText(
										app,
										erCode == 0 ? R.string.request_complited
												: R.string.error,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}, rl);
			}
		}
	}
}
