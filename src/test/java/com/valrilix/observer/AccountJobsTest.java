package com.valrilix.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.valrilix.observer.activities.AuthEditor;
import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.adapters.AuthsSimpleAdapter;
import com.valrilix.observer.fragments.AcceptDialog;
import com.valrilix.observer.fragments.sets.Sets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.valrilix.settings.Safe;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTest {

    private static void save(AuthEditor ed, String login, String password, String terminal) {
        ((EditText) ed.findViewById(R.id.editText2)).setText(login);
        ((EditText) ed.findViewById(R.id.editText3)).setText(password);
        ((EditText) ed.findViewById(R.id.editText4)).setText(terminal);
        shadowOf(ed).clickMenuItem(R.string.save);
    }

    @Test
    public void firstStartAddsTheAccountUnderItsAgentsName() throws Exception {
        MainForm main = Jobs.start(MainForm.class, null);
        assertEquals(4, main.getActionBar().getTabCount());
        AuthEditor ed = Jobs.startNext(main, AuthEditor.class);
        save(ed, "auditor", "secret", "1");
        Jobs.waitFor(ed::isFinishing);
        Safe safe = App.getInstance().getSafe();
        assertEquals(1, safe.getAuthCount());
        assertEquals("Central Agent", safe.getAuthByIndex(0).alias);
        // Its person may not see balances: back from the editor, the launcher drops that tab.
        Jobs.resume(main);
        assertEquals(3, main.getActionBar().getTabCount());
    }

    @Test
    public void refusedAccountsAreTold() throws Exception {
        AuthEditor ed = Jobs.startNext(Jobs.start(MainForm.class, null), AuthEditor.class);
        save(ed, "", "secret", "1");
        assertEquals(ed.getString(R.string.input_login), ShadowToast.getTextOfLatestToast());
        save(ed, "observer", "", "1");
        assertEquals(ed.getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        save(ed, "observer", "secret", "");
        assertEquals(ed.getString(R.string.input_terminal), ShadowToast.getTextOfLatestToast());

        save(ed, "observer", "wrong", "1");
        Jobs.waitFor(() -> ed.getString(R.string.auth_is_incorrect).equals(Jobs.msgbox(ed)));
        save(ed, "cashier", "secret", "1");
        Jobs.waitFor(() -> ed.getString(R.string.err_person_type).equals(Jobs.msgbox(ed)));
        assertEquals(0, App.getInstance().getSafe().getAuthCount());

        Jobs.storeAccount();
        save(ed, "observer", "secret", "1");
        Jobs.waitFor(() -> ed.getString(R.string.auth_already_exists).equals(Jobs.msgbox(ed)));
        assertTrue(!ed.isFinishing());
    }

    @Test
    public void settingsEditAndDeleteTheAccount() throws Exception {
        MainForm main = Jobs.startMain();
        Safe safe = App.getInstance().getSafe();
        shadowOf(main).clickMenuItem(R.string.settings);
        Jobs.waitFor(() -> Jobs.shown(main) instanceof Sets && accounts(main) != null);
        accounts(main).performItemClick(null, 0, safe.getAuthByIndex(0).getId());
        AuthEditor ed = Jobs.startNext(main, AuthEditor.class);
        ((EditText) ed.findViewById(R.id.editText4)).setText("7");
        shadowOf(ed).clickMenuItem(R.string.save);
        Jobs.waitFor(ed::isFinishing);
        assertEquals("7", safe.getAuthByIndex(0).terminal);
        Jobs.returnResult(ed, main);

        accounts(main).performItemClick(null, 0, safe.getAuthByIndex(0).getId());
        AuthEditor del = Jobs.startNext(main, AuthEditor.class);
        shadowOf(del).clickMenuItem(R.string.del);
        Jobs.waitFor(() -> del.getSupportFragmentManager().findFragmentByTag("accepting") != null);
        ((AcceptDialog) del.getSupportFragmentManager().findFragmentByTag("accepting")).getDialog().findViewById(R.id.button1).performClick();
        Jobs.waitFor(del::isFinishing);
        assertEquals(0, safe.getAuthCount());
        Jobs.returnResult(del, main);
        assertTrue(!Jobs.startNext(main, AuthEditor.class).getIntent().hasExtra("id"));
    }

    private static ListView accounts(MainForm main) {
        return Jobs.find(Jobs.shown(main).getView(), ListView.class, lv -> lv.getAdapter() instanceof AuthsSimpleAdapter);
    }
}
