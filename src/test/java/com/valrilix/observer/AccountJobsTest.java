package com.valrilix.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.valrilix.observer.activities.AuthEditor;
import com.valrilix.observer.activities.MainForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.valrilix.settings.Safe;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void server() throws Exception {
        Jobs.startServer();
    }

    private static void save(AuthEditor ed, String login, String password, String terminal) {
        ((EditText) ed.findViewById(R.id.editText2)).setText(login);
        ((EditText) ed.findViewById(R.id.editText3)).setText(password);
        ((EditText) ed.findViewById(R.id.editText4)).setText(terminal);
        shadowOf(ed).clickMenuItem(R.string.save);
    }

    @Test
    public void firstStartAddsTheAccountUnderItsAgentsName() throws Exception {
        MainForm main = Robolectric.setupActivity(MainForm.class);
        AuthEditor ed = Jobs.startNext(main, AuthEditor.class);
        save(ed, "observer", "secret", "1");
        Jobs.waitFor(ed::isFinishing);
        Safe safe = App.getInstance().getSafe();
        assertEquals(1, safe.getAuthCount());
        assertEquals("Central Agent", safe.getAuthByIndex(0).alias);
    }

    @Test
    public void refusedAccountsAreTold() throws Exception {
        AuthEditor ed = Robolectric.setupActivity(AuthEditor.class);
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
}
