/*
 * Base activity for the terminal request screens. It loads the list layout, reads the terminal id
 * from the "trm" intent extra, restores the last e-mail from a private file and adds a send button
 * whose clicks reach the subclass's onClick. Subclasses fill the shared RequestAdapter in
 * onResume, with the e-mail at row 1. This class edits that row through EditForm under request
 * code 1 and saves the result back to the file. cancel() closes the progress splash and the screen
 * once a reply arrives.
 */
package com.valrilix.observer.terminalsrequest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valrilix.observer.App;
import com.valrilix.observer.R;
import com.valrilix.observer.activities.EditForm;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import ru.valrilix.settings.Safe;

public abstract class TerminalRequest extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private final String RMSNAME = "email";
	protected String email;
	protected Safe safe;
	protected App app;
	protected RequestAdapter ra;
	protected ListView lv;
	protected LinearLayout top;
	protected LinearLayout bottom;
	protected int terminal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) App.getInstance();
		safe = app.getSafe();

		setContentView(R.layout.a_list);
		lv = (ListView) findViewById(R.id.listView1);
		top = (LinearLayout) findViewById(R.id.linearLayout2);
		bottom = (LinearLayout) findViewById(R.id.linearLayout1);

		lv.setOnItemClickListener(this);
		terminal = getIntent().getIntExtra("trm", 0);
		// A missing terminal id (0) closes the screen. finish() only schedules that, so the rest
		// of onCreate still runs.
		if (terminal == 0)
			finish();

		// last used e-mail is kept in a private file
		email = "";
		try {
			DataInputStream dis = new DataInputStream(openFileInput(RMSNAME));
			try {
				// Any failure reading the file, such as no file yet, leaves the e-mail empty.
				email = dis.readUTF();
			} finally {
				dis.close();
			}
		} catch (Exception e) {
		}

		// This activity is the button's click listener, so the subclass's onClick handles send.
		bottom.addView(Utils.getButtonView(this, this,
				R.string.send));
		ra = new RequestAdapter(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 1 is the e-mail in every subclass's row order.
		if (position == 1) {
			EditForm.edit(this, 1, getString(R.string.email), email, false,
					getString(R.string.email));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1) {
			// EditForm returns the edited text as the intent action. It is stored with writeUTF so
			// the next onCreate's readUTF gets it back; a write error is ignored and only loses
			// the saved copy.
			email = data.getAction();
			try {
				DataOutputStream dos = new DataOutputStream(openFileOutput(
						RMSNAME, Context.MODE_PRIVATE));
				try {
					dos.writeUTF(email);
				} finally {
					dos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void cancel() {
		Splash.dismiss_splash();
		finish();
	}
}
