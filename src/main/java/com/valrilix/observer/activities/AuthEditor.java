/*
 * Activity that creates or edits one login entry: login, hashed password, terminal and monitoring
 * flag. When started with an id extra it loads that Auth from safe and switches to edit mode;
 * otherwise it starts empty for adding. save validates the fields and then takes one of two paths.
 * If nothing but the active flag changed, it copies that flag and closes. Otherwise it passes a
 * new Auth to app.addAuth or app.editAuth, whose callback either closes the screen or shows an
 * error dialog. delete removes the entry, clears cached results tied to it and saves the safe. It
 * returns result code 1 when no entries remain.
 */
package com.valrilix.observer.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valrilix.observer.R;
import com.valrilix.observer.fragments.Splash;
import com.valrilix.observer.utils.MyToast;
import com.valrilix.observer.utils.Utils;

import ru.valrilix.network.MD5;
import ru.valrilix.settings.App;
import ru.valrilix.settings.ICallback;
import ru.valrilix.settings.LastResults;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.Auth;

public class AuthEditor extends MediatorActivity {
    private EditText login;
    private EditText password;
    private EditText terminal;
    private CheckBox active;
    /**
     * True only after onCreate found an existing Auth for the id it was given. It selects the edit
     * branch in save.
     */
    private boolean isEdit = false;
    /**
     * The entry being edited, or null when adding. Its md5pass is reused when the password field
     * still shows the placeholder.
     */
    private Auth mAuth;

    /**
     * Passes the auth id and list position as extras. The resultCode argument is used as the
     * request code for startActivityForResult.
     */
    public static void showForEdit(Activity ctx, Auth auth, int authPos, int resultCode) {
        ctx.startActivityForResult(new Intent(ctx, AuthEditor.class).putExtra("id", auth.getId()).putExtra("pos", authPos), resultCode);
        ctx.overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);
    }

    /**
     * Add mode starts with no extras and without asking for a result.
     */
    public static void showforAdd(Activity ctx) {
        ctx.startActivity(new Intent(ctx, AuthEditor.class));
        ctx.overridePendingTransition(R.anim.fragment_slide_left_enter,R.anim.fragment_slide_left_exit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource ids double as menu item ids, which onOptionsItemSelected compares
        // against.
        MenuItem mi = menu.add(Menu.NONE, R.string.save, Menu.NONE,R.string.save);
        mi.setIcon(R.drawable.menu_save);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mi = menu.add(Menu.NONE, R.string.del, Menu.NONE,R.string.del);
        mi.setIcon(R.drawable.menu_remove);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Delete is shown only when an Auth was loaded, which means edit mode.
        mi.setVisible(mAuth == null ? false : true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.fragment_slide_right_enter,R.anim.fragment_slide_right_exit);
        } else if (item.getItemId() == R.string.save) {
            save();
        } else if (item.getItemId() == R.string.del) {
            // delete runs only after the user confirms in the dialog.
            Utils.acceptingMessage(getSupportFragmentManager(), getString(R.string.del_auth),R.string.del ,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autheditor);
        login = (EditText) findViewById(R.id.editText2);
        password = (EditText)findViewById(R.id.editText3);
        terminal = (EditText)findViewById(R.id.editText4);
        active = (CheckBox) findViewById(R.id.checkBox1);
        active.setChecked(true);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        isEdit = false;
        try {
            Intent intent = getIntent();
            if (intent.hasExtra("id")) {
                int id = intent.getIntExtra("id",0);
                mAuth = safe.getAuthById(id);
                if (mAuth != null) {
                    isEdit = true;
                    login.setText(mAuth.login);
                    // The stored password is never shown. The field gets a placeholder string, and
                    // save recognizes it and keeps the existing hash.
                    password.setText(R.string.encoded);
                    terminal.setText(mAuth.terminal);
                    active.setChecked(mAuth.active);
                }
            }
        } catch (Exception e) {}
    }

    private void save() {
        final String lgn = login.getText().toString();
        // If the field still holds the placeholder, the stored hash is kept; otherwise the typed
        // text is hashed with MD5.hashAsHex. This runs before the empty checks, so an empty
        // password is hashed and then rejected below.
        final String md5 =  password.getText().toString().equals(getString(R.string.encoded))  ? mAuth.md5pass : MD5.hashAsHex(password.getText().toString());
        final String trm = terminal.getText().toString();
        // Fields are checked in the order login, password, terminal. The first empty one gets
        // focus and a long toast, and nothing is saved.
        if (lgn.length() == 0) {
            login.requestFocus();
            MyToast.makeText(this,R.string.input_login,Toast.LENGTH_LONG).show();
            return;
        }

        if (password.getText().toString().length() == 0) {
            password.requestFocus();
            MyToast.makeText(this,R.string.input_password,Toast.LENGTH_LONG).show();
            return;
        }

        if (trm.length() == 0) {
            terminal.requestFocus();
            MyToast.makeText(this,R.string.input_terminal, Toast.LENGTH_LONG).show();
            return;
        }

        final Auth auth = new Auth(lgn, md5, trm);
        auth.active = active.isChecked();
        // If the new Auth equals the loaded one by Auth.equals, only the active flag is copied
        // onto the existing object. The screen then closes without calling addAuth or editAuth.
        if (auth.equals(mAuth)) {
            // The tracking event is sent only when the safe's boolean setting with id 30 is true.
            if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)) {
                App.trackEvent("user","auth action", "edit auth, monitoing is "+(auth.active? "on" : "off"),0);
            }
            mAuth.active = auth.active;
            finish();
            return;
        }
        if (!isEdit) {
            // Add mode rejects an Auth that equals any stored entry before any server call is
            // made.
            for (int i=0; i<safe.getAuthCount();++i) {
                if (auth.equals(safe.getAuthByIndex(i))) {
                    Splash.msgbox(getSupportFragmentManager(), getString(R.string.auth_already_exists));
                    return;
                }
            }

            // The failure branches of the callback dismiss this progress splash. The success
            // branch does not dismiss it and only finishes the activity.
            Splash.showProgress(getSupportFragmentManager());
            app.addAuth(new ICallback() {
                @Override
                public void message(int code, Object obj) {

                    // Callback codes work as follows. 0 means success. 6 carries a message object:
                    // the exact text "Not observer" is replaced by the err_person_type string, and
                    // any other object is cast to String and shown as is. Every other code shows
                    // auth_is_incorrect.
                    if (code == 0) {
                        if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)) {
                            App.trackEvent("user","auth action", "add auth, monitoing is "+(auth.active? "on" : "off"),0);
                        }
                        setResult(Activity.RESULT_OK, new Intent());
                        // After finish is requested, the subagent refresh is posted to the UI
                        // thread.
                        finish();
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                app.refreshForSubagents(null);
                            }
                        });
                    }
                    else if (code == 6){
                        Splash.dismiss_splash();
                        if ("Not observer".equals(obj)) {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    Splash.msgbox(getSupportFragmentManager(), getString(R.string.err_person_type));
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    Splash.msgbox(getSupportFragmentManager(), (String)obj);
                                }
                            });
                        }
                    }
                    else {
                        Splash.dismiss_splash();
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Splash.msgbox(getSupportFragmentManager(), getString(R.string.auth_is_incorrect));
                            }
                        });
                    }
                }
            },auth);
        } else {
            // Edit mode runs the same duplicate scan over every stored entry.
            for (int i=0; i<safe.getAuthCount();++i) {
                Auth a = safe.getAuthByIndex(i);
                if (auth.equals(a)) {
                    Splash.msgbox(getSupportFragmentManager(), getString(R.string.auth_already_exists));
                    return;
                }
            }
            // The new Auth is built only from the form fields, so reservedInt2 is copied over from
            // the original entry.
            auth.reservedInt2 = mAuth.reservedInt2;
            Splash.showProgress(getSupportFragmentManager());

            // Same callback contract as addAuth above.
            app.editAuth(new ICallback() {
                @Override
                public void message(int code, Object obj) {
                    if (code == 0) {
                        if (App.getInstance().getSafe().getBooleanById(Safe.SEND_GA_STATISTIC)) {
                            App.trackEvent("user","auth action", "edit auth, monitoing is "+(auth.active? "on" : "off"),0);
                        }
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                app.refreshForSubagents(null);
                            }
                        });
                    }
                    else if (code == 6){
                        Splash.dismiss_splash();
                        if ("Not observer".equals(obj)) {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    Splash.msgbox(getSupportFragmentManager(), getString(R.string.err_person_type));
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    Splash.msgbox(getSupportFragmentManager(), (String)obj);
                                }
                            });
                        }
                    }
                    else {
                        Splash.dismiss_splash();
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                Splash.msgbox(getSupportFragmentManager(), getString(R.string.auth_is_incorrect));
                            }
                        });
                    }
                }
            },auth);
        }
    }

    private void delete() {
        // Removes the entry first, then clears cached cashouts or payments if they were loaded for
        // this auth id. Errors while clearing are swallowed, so the safe is still saved.
        app.delAuth(mAuth.getId());
        try {
            if (mAuth.getId() == LastResults.instance.cashoutsAuthId) LastResults.instance.clearCashouts();
            if (mAuth.getId() == LastResults.instance.paymentsAuthId) LastResults.instance.clearPayments();
        } catch (Exception e) {}
        safe.save();
        // The result is CANCELED unless no entries remain, in which case it is replaced with 1.
        // Only the non-empty case triggers a subagent refresh.
        setResult(Activity.RESULT_CANCELED);
        if (safe.getAuthCount() == 0) {
            setResult(1);
            finish();
        } else {
            finish();
            app.refreshForSubagents(null);
        }
    }
}
