package com.valrilix.observer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.valrilix.observer.activities.DateTimeIntervalDetailSelectorActivity;
import com.valrilix.observer.activities.DateTimeIntervalSelectorActivity;
import com.valrilix.observer.activities.EditForm;
import com.valrilix.observer.activities.MainForm;
import com.valrilix.observer.adapters.GroupsAdapterList;
import com.valrilix.observer.fragments.observe.MyObserver;
import com.valrilix.observer.utils.groups.Group;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ru.valrilix.network.MD5;
import ru.valrilix.transport.Auth;
import ru.valrilix.utils.SABLogic;
import server.ObserverServer;

/** What the job tests share: the server replacement, waiting for the app, and finding its views. */
class Jobs {

    private static ObserverServer server;
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * A fresh server replacement, with its data as the file gives it, on the port R.array.URLs
     * names. Each test is a new start of the app, so the one process-wide singleton that binds
     * itself to the first application's settings is dropped too, as a new process would have it.
     */
    static ObserverServer startServer() throws Exception {
        Field sab = SABLogic.class.getDeclaredField("instance");
        sab.setAccessible(true);
        sab.set(null, null);
        if (server != null) server.stop();
        return server = ObserverServer.start(8089, "stubs/server/data.xml");
    }

    /** Runs the main looper until done holds; the app's worker answers on its own thread meanwhile. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Stores the server's observer account, as the account editor would. */
    static Auth storeAccount() {
        Auth a = new Auth("observer", MD5.hashAsHex("secret"), "1");
        App.getInstance().getSafe().addAuth(a);
        return a;
    }

    /** The launcher with an account stored, refreshed from the server through its menu. */
    static MainForm startMain() {
        storeAccount();
        MainForm main = start(MainForm.class, null);
        shadowOf(main).clickMenuItem(R.string.refresh);
        // Until its progress box is gone too: dismissing it cancels whatever the worker runs then.
        waitFor(() -> App.getInstance().getSafe().getCopyTerminals().size() == 7 && !App.getInstance().isRefresh()
                && main.getSupportFragmentManager().findFragmentByTag("Splash") == null);
        return main;
    }

    /** Starts the activity that from last started, as the system would. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(type.getName()));
        return start(type, next);
    }

    /** Starts the activity as the system would, to be closed with the others by closeAll. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Brings the screen to the front again, as the system does when the one it started is done. */
    static void resume(Activity a) {
        for (ActivityController<?> c : started)
            if (c.get() == a) c.pause().resume();
    }

    /**
     * Closes every screen the test started, last first, as leaving the app does: a screen left
     * open would go on answering the app's worker during the next test.
     */
    static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--)
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app itself
            }
        started.clear();
    }

    /** Hands the finished activity's result back to the one that started it, as the system would. */
    static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitFor(() -> true);
    }

    /** Edits the value in the one-field editor that from started, and saves it back to from. */
    static void edit(Activity from, String value) throws Exception {
        EditForm ef = startNext(from, EditForm.class);
        ((EditText) ef.findViewById(R.id.edittext)).setText(value);
        ef.findViewById(R.id.et_save).performClick();
        returnResult(ef, from);
    }

    /** Chooses the element of the period list that from started, and answers from with it. */
    static void choosePeriod(Activity from, int element) throws Exception {
        DateTimeIntervalSelectorActivity ds = startNext(from, DateTimeIntervalSelectorActivity.class);
        ListView lv = find(ds.getWindow().getDecorView(), ListView.class, l -> true);
        lv.performItemClick(null, element, element);
        returnResult(ds, from);
    }

    /** Taps the row with the id in the list. */
    static void clickRow(ListView lv, long id) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItemId(i) == id) {
                lv.performItemClick(null, i, id);
                return;
            }
        throw new AssertionError("no row " + id);
    }

    /** Sets both date pickers of the period editor that from started to the days given, and saves it. */
    static void choosePeriod(Activity from, LocalDate begin, LocalDate end) throws Exception {
        DateTimeIntervalDetailSelectorActivity period = startNext(from, DateTimeIntervalDetailSelectorActivity.class);
        ((DatePicker) period.findViewById(R.id.datePicker1)).updateDate(begin.getYear(), begin.getMonthValue() - 1, begin.getDayOfMonth());
        ((DatePicker) period.findViewById(R.id.datePicker2)).updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        period.findViewById(R.id.button2).performClick();
        returnResult(period, from);
    }

    static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameLayout1);
    }

    /** The monitoring screen's group of that name, as its list on the left holds it, or null. */
    static Group group(MyObserver mo, int name) {
        GroupsAdapterList gal = (GroupsAdapterList) mo.getLeftAdapter();
        for (int i = 0; i < gal.getCount(); i++)
            if (gal.getItem(i).getNameId() == name) return gal.getItem(i);
        return null;
    }

    /** The text of the message box the screen shows, or null. */
    static String msgbox(FragmentActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("Splash");
        return f == null || f.getArguments() == null ? null : f.getArguments().getString("text");
    }

    /** All the text the view shows, a line per text view. */
    static String text(View root) {
        StringBuilder sb = new StringBuilder();
        if (root instanceof android.widget.TextView) sb.append(((android.widget.TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                sb.append(text(((ViewGroup) root).getChildAt(i)));
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test((T) root)) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type, test);
                if (v != null) return v;
            }
        return null;
    }
}
