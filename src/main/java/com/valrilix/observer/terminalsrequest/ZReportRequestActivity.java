/*
 * Screen that requests a Z-report by number for a terminal, sent to the stored e-mail. It adds a
 * Z-report number row (row 2) to the base rows, edits it through EditForm with request code 2, and
 * keeps the parsed value in zrep. Sending refuses a zero number with a message box. Otherwise,
 * when the network check passes, it shows a progress splash and calls the app's Z-report request.
 * The reply closes the screen and toasts success for erCode 0, otherwise an error.
 */
package com.valrilix.observer.terminalsrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valrilix.observer.R;
import com.valrilix.observer.activities.EditForm;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.Utils;

import ru.valrilix.settings.ICallback;
import ru.valrilix.transport.ZReportParams;

public class ZReportRequestActivity extends TerminalRequest {

	/**
	 * Starts at 0, which the send check treats as no number entered.
	 */
	private long zrep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.request_z_report));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ra.clear();
		ra.add(safe.getTerminal(terminal));
		ra.add(R.string.email, email, email);
		// This row has no tag; its text is rebuilt from zrep on each resume, after
		// onActivityResult has stored any new value.
		ra.add(R.string.zreport, String.valueOf(zrep), null);
		lv.setAdapter(ra);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 2) {
			EditForm.edit(this, 2, getString(R.string.zreport),
					String.valueOf(zrep), true, getString(R.string.zreport));
		} else
			super.onItemClick(parent, view, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK) {
			try {
				// Text that does not parse as a long leaves the previous number in place.
				zrep = Long.parseLong(data.getAction());
			} catch (Exception e) {
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the number is checked here, not the e-mail.
		if (zrep == 0) {
			Splash.msgbox(getSupportFragmentManager(),
					getString(R.string.incorrect_zreport_id));
		} else {
			if (Utils.checkNetwork(this)) {
				ZReportParams rp = new ZReportParams();
				rp.auth = safe.getAuthById(safe.getTerminal(terminal).alias);
				rp.email = email;
				rp.terminal = terminal;
				rp.id = zrep;

				Splash.showProgress(getSupportFragmentManager());
				app.requestZReport(new ICallback() {
					@Override
					public void message(final int erCode, Object data) {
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
				}, rp);
			}
		}
	}
}
