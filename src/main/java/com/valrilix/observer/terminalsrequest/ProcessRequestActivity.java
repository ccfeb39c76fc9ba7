/*
 * Screen that sends a process request for a terminal to the stored e-mail. It shows only the base
 * class's terminal and e-mail rows. When the network check passes, pressing send shows a progress
 * splash and calls the app's process request. Its reply closes the screen and shows a toast:
 * success for erCode 0, otherwise an error. Unlike the log and Z-report screens, it checks no
 * field before sending.
 */
package com.valrilix.observer.terminalsrequest;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valrilix.observer.R;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.Utils;

import ru.valrilix.settings.ICallback;
import ru.valrilix.transport.ReqProcess;

public class ProcessRequestActivity extends TerminalRequest {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.request_process));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ra.clear();
		ra.add(safe.getTerminal(terminal));
		ra.add(R.string.email, email, email);
		lv.setAdapter(ra);
	}

	@Override
	public void onClick(View v) {
		if (Utils.checkNetwork(this)) {
			ReqProcess rp = new ReqProcess();
			rp.auth = safe.getAuthById(safe.getTerminal(terminal).alias);
			rp.email = email;
			rp.terminal = terminal;

			Splash.showProgress(getSupportFragmentManager());
			app.requestProcess(new ICallback() {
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
