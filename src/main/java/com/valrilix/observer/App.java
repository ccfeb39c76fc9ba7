/*
 * Application subclass that builds on the base settings App with observer-specific pieces. At
 * startup it installs the host list from resources. It turns numeric error codes into localized
 * messages and lazily builds the shared list of terminal groups. It also formats elapsed times,
 * state icons, date containers and currency names for the UI. getResult asks the safe first and
 * uses the local error table only when the safe returns null. The group vector and the ping
 * timestamp are per-instance state that lives as long as the application, so every caller sees the
 * same Group objects and the same ping window.
 */
package com.valrilix.observer;

import android.content.res.Resources;

import com.valrilix.observer.utils.groups.Group;
import com.valrilix.observer.utils.groups.Group_LongTimeNotWorking;
import com.valrilix.observer.utils.groups.Group_all;
import com.valrilix.observer.utils.groups.Group_cashinFill;
import com.valrilix.observer.utils.groups.Group_error;
import com.valrilix.observer.utils.groups.Group_hdderr;
import com.valrilix.observer.utils.groups.Group_noConnection;
import com.valrilix.observer.utils.groups.Group_noPayments;
import com.valrilix.observer.utils.groups.Group_noteErrors;
import com.valrilix.observer.utils.groups.Group_paperOut;
import com.valrilix.observer.utils.groups.Group_printerErrors;
import com.valrilix.observer.utils.groups.Group_unworked;
import com.valrilix.observer.utils.groups.Group_warning;
import com.valrilix.observer.utils.groups.Group_worked;

import java.util.Vector;

import ru.valrilix.transport.DateContainer;
import ru.valrilix.transport.TerminalView;
import ru.valrilix.utils.TimeUtils;

public class App extends ru.valrilix.settings.App {
    /**
     * Filled on the first getGroups call and returned as-is after that, so all callers share one
     * vector and whatever changes they make to it.
     */
    private Vector<Group> vGroups = new Vector<Group>();
    @Override
    public void onCreate() {
        super.onCreate();
        // The host list comes from the URLs string-array resource and is set right after the base
        // onCreate.
        setHosts(getResources().getStringArray(R.array.URLs));
    }

    /**
     * Local error codes that getResult resolves itself when the safe has no text for the key.
     */
    public static final int ERR_PERSON_TYPE = 901;
    public static final int ERR_ASYNC = 902;
    public static final int ERR_AT_DATE_SELECT = 903;
    public static final int ERR_CONNECTION = 904;
    public static final int ERR_PARSING = 905;
    public static final int ERR_LOADING = 906;
    public static final int ERR_NO_XML = 907;
    public static final int ERR_MAX_DAYS = 908;
    public static final int ERR_AT_URL = 909;
    public static final int ERR_AT_PDF = 910;

    public String getResult(int key) {
        // Text from the safe takes priority. A key that the safe does not know and that is not in
        // the switch below makes the method return null.
        String ret = getSafe().getResult(key);
        if (ret == null) {
            switch (key){
                case ERR_PERSON_TYPE:
                    ret = getString(R.string.err_person_type);
                    break;
                case ERR_ASYNC:
                    ret = getString(R.string.err_async);
                    break;
                case ERR_AT_DATE_SELECT:
                    ret = getString(R.string.err_at_date_select);
                    break;
                case ERR_CONNECTION:
                    ret = getString(R.string.err_connection);
                    break;
                case ERR_PARSING:
                    ret = getString(R.string.err_parsing);
                    break;
                case ERR_LOADING:
                    ret = getString(R.string.err_loading);
                    break;
                case ERR_NO_XML:
                    ret = getString(R.string.err_no_xml);
                    break;
                case ERR_MAX_DAYS:
                    ret = getString(R.string.err_max_days);
                    break;
                case ERR_AT_URL:
                    ret = getString(R.string.error_at_url);
                    break;
                case ERR_AT_PDF:
                    ret = getString(R.string.error_at_pdf);
                    break;
            }
        }
        return ret;
    }

    public Vector<Group> getGroups() {
        // Lazy initialization. The order of the additions is the order callers iterate, with the
        // catch-all group last.
        if (vGroups.isEmpty()){
            vGroups.addElement(new Group_noConnection());
            vGroups.addElement(new Group_noPayments());
            vGroups.addElement(new Group_unworked());
            vGroups.addElement(new Group_printerErrors());
            vGroups.addElement(new Group_noteErrors());
            vGroups.addElement(new Group_error());
            vGroups.addElement(new Group_hdderr());
            vGroups.addElement(new Group_paperOut());
            vGroups.addElement(new Group_cashinFill());
            vGroups.addElement(new Group_warning());
            vGroups.addElement(new Group_worked());
            vGroups.addElement(new Group_LongTimeNotWorking());
            vGroups.addElement(new Group_all());
        }
        return vGroups;
    }

    public String getTime(long datetime) {
        // A zero or negative timestamp counts as unknown and is shown as a question mark followed
        // by the days unit.
        if (datetime < 1) return "? "+getString(R.string.days);
        long now = TimeUtils.now();
        long ex = 0;
        int resstr = R.string.days;
        // Picks the coarsest non-zero unit. If the day difference is 0 it tries hours, and if that
        // is also 0 it tries minutes. For example, a day difference of 0 and an hour difference of
        // 3 returns "3 " plus the hours string.
        ex = TimeUtils.getDifferentInDays(now, datetime);
        if (ex == 0) {
            ex = TimeUtils.getDifferentInHours(now, datetime);
            resstr = R.string.hours;
        }
        if (ex == 0) {
            ex = TimeUtils.getDifferentInMinutes(now, datetime);
            resstr = R.string.mins;
        }
        // A negative difference is clamped to 0, so the output never shows a negative count.
        if (ex < 0) ex = 0;
        return ((String.valueOf(ex) + " " + getString(resstr)));
    }

    public int getImageFor(TerminalView tc) {
            // State 0 maps to the ok icon and 1 to the warning icon. Every other value, including
            // negative ones, maps to the error icon.
            switch (tc.getTerminalState()) {
                case TerminalView.TRM_STATE_OK: return R.drawable.trm_state_ok;
                case TerminalView.TRM_STATE_WARNING: return R.drawable.trm_state_warning;
                default: return R.drawable.trm_state_error;
            }
    }

    public String formatDC(DateContainer dc) {
        // A null container is shown as an empty string.
        if (dc == null) return "";
        // Container values 1 to 4 have fixed localized labels. Any other value falls through to
        // dc.getFormatDate.
        switch (dc.getContainer()) {
            case DateContainer.container_today: return getString(R.string.date_time_today);
            case DateContainer.container_yesterday: return getString(R.string.date_time_yesterday);
            case DateContainer.container_7: return getString(R.string.date_time_7);
            case DateContainer.container_30: return getString(R.string.date_time_30);
        }
        return dc.getFormatDate(DateContainer.variant_full, this);
    }

    @Override
    public String getCurrNameById(int currId) {
        // Walks the parallel CurrsIDs and CurrsNames arrays and takes the name at the matching
        // index, so both resources must keep the same length and order. Returns null when the id
        // is not listed.
        Resources res = getResources();
        int[] ids = res.getIntArray(R.array.CurrsIDs);
        String[] names = res.getStringArray(R.array.CurrsNames );
        for (int i=0; i<ids.length; ++i) {
            if (ids[i] == currId) return names[i];
        }
        return null;
    }

    private long lastPing = 0;
    private final long timeout = 10000;

    /**
     * Returns true only when the previous call was less than timeout (10000 ms) ago. lastPing is
     * updated on every call and starts at 0, so the first call returns false. For example, calls
     * at t and t+4000 return false, then true, and a further call at t+15000 returns false.
     */
    public boolean ping() {
        long time = System.currentTimeMillis();
        boolean ret = time - lastPing < timeout;
        lastPing = time;
        if (!ret) System.out.println("App.ping() FALSE");
        return ret;
    }


    @Override
    public boolean trackingEnabled() {
        return trackEnabled;
    }

    //application tracking settings:
    private boolean trackEnabled = false;
    private boolean trackSetted = false;
}
