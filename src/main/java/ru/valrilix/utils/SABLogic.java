/*
 * Keeps one lazily created view of the subagents from Safe and decides which of them have
 * showBalance set. authIsChanged diffs the current auth list against the snapshot in va to find
 * the added or removed auth, and sets the flag on that auth's subagent. subAgentsIsChanged reloads
 * the list, carries the flags over by id and flags the root subagents. Public methods lock
 * syncSAB, and findRoots is also called from inside subAgentsIsChanged, which works because Java
 * monitors are reentrant.
 */
package ru.valrilix.utils;

import java.util.Hashtable;
import java.util.Vector;

import ru.valrilix.settings.App;
import ru.valrilix.settings.Safe;
import ru.valrilix.transport.Auth;
import ru.valrilix.transport.SubAgent;

public class SABLogic {

    private static SABLogic instance;

    private final Object syncSAB = new Object();

    private Hashtable<Integer, SubAgent> hash = new Hashtable<Integer, SubAgent>();
    private App app = App.getInstance();
    private Safe sf = app.getSafe();
    private Vector<SubAgent> sa = sf.getAllSubagents();
    private Vector<Auth> va = new Vector<Auth>();

    private SABLogic() {
        refreshAuths();
    }

    public static SABLogic getInstance() {
        if (instance == null) {
            instance = new SABLogic();
        }
        return instance;
    }

    /**
     * Takes a snapshot of the current auths, skipping null entries; getChangedAuth diffs against
     * this baseline.
     */
    private void refreshAuths() {
        va.clear();
        int i = sf.getAuthCount();
        for (int k = 0; k < i; k++) {
            Auth a = sf.getAuthByIndex(k);
            if (a != null)
                va.add(a);
        }

    }

    /**
     * Cancels out equal pairs between the snapshot l and the current list v, so what is left in l
     * was removed and what is left in v was added. When both have leftovers the current one wins,
     * e.g. one auth replaced by another returns the new one.
     */
    private Auth getChangedAuth() {
        Vector<Auth> v = new Vector<Auth>();
        Vector<Auth> l = new Vector<Auth>();
        l.addAll(va);
        int p = sf.getAuthCount();

        for (int k = 0; k < p; k++) {
            Auth a = sf.getAuthByIndex(k);
            v.add(a);
        }

        try {
            for (int i = l.size() - 1; i >= 0; i--) {
                for (int k = v.size() - 1; k >= 0; k--) {
                    if (l.get(i).equals(v.get(k))) {

                        v.remove(k);
                        l.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return l.size() > 0 && v.size() > 0 ? v.elementAt(0)
                : l.size() > 0 ? l.elementAt(0) : v.size() > 0 ? v.elementAt(0) : null;
    }

    private SubAgent findSub(int id) {
        for (int i = 0; i < sa.size(); i++) {
            if (sa.get(i).id == id) {
                return sa.get(i);
            }
        }
        return null;
    }

    public void authIsChanged() {
        synchronized (syncSAB) {
            // The count delta and the changed auth must be taken before refreshAuths replaces the
            // snapshot. A delta of zero or more (an auth added or replaced) sets the flag, and a
            // removed auth clears it.
            int i = sf.getAuthCount() - va.size();
            Auth a = getChangedAuth();
            if (a != null) {
                SubAgent sa = findSub(a.agentId);
                if (sa != null) {
                    sa.showBalance = i >= 0;
                }
            }
            refreshAuths();
        }

    }

    private void fillHash() {
        hash.clear();
        for (int i = 0; i < sa.size(); i++) {
            SubAgent sx = sa.elementAt(i);
            hash.put(sx.id, sx);
        }
    }

    //находим всех родителей (вершину дерева), в том случае если дочерний есть, а родителя нет
    public Vector<SubAgent> findRoots() {
        synchronized (syncSAB) {
            fillHash();
            SubAgent sx;
            Vector<SubAgent> res = new Vector<SubAgent>();
            for (int i = 0; i < sa.size(); i++) {
                sx = sa.elementAt(i);
                // A subagent counts as a root when no listed subagent has its parent_id as its id,
                // e.g. ids 1 and 2 with parents 0 and 1 give root 1.
                if (!hash.containsKey(sx.parent_id)) {
                    res.addElement(sx);
                }
            }
            // Leaves hash empty, so the next checkSub rebuilds it from the current list.
            hash.clear();

            return res;
        }
    }

    public void subAgentsIsChanged() {
        synchronized (syncSAB) {
            // Remembers the flagged ids so the flags survive the reload; they are matched onto the
            // new entries by id.
            Vector<Integer> v = new Vector<Integer>();
            for (int i = 0; i < this.sa.size(); i++) {
                if (this.sa.get(i).showBalance)
                    v.add(this.sa.get(i).id);
            }
            this.sa = sf.getAllSubagents();
            for (int k = 0; k < v.size(); k++) {
                for (int i = 0; i < this.sa.size(); i++) {
                    if (this.sa.get(i).id == v.get(k)) {
                        this.sa.get(i).showBalance = true;
                    }
                }

            }

            Vector<SubAgent> sx = findRoots();
            if (sx.size() > this.sa.size()) {
                App.getInstance().refreshAgents(null);
            } else {
                for (int k = 0; k < sx.size(); k++) {
                    for (int i = 0; i < this.sa.size(); i++) {
                        if (this.sa.get(i).id == sx.get(k).id) {
                            this.sa.get(i).showBalance = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * The map is rebuilt only when it is empty.
     */
    public SubAgent checkSub(int agtId) {
        synchronized (syncSAB) {
            if (hash.size() == 0) {
                fillHash();
            }

            return hash.get(agtId);
        }
    }

    public Vector<SubAgent> getSubagents() {
        synchronized (syncSAB) {
            // Returns a copy of the vector, so callers can iterate while sa is reassigned; the
            // SubAgent elements themselves are shared.
            Vector<SubAgent> x = new Vector<SubAgent>();
            x.addAll(sa);
            return x;
        }
    }

}
