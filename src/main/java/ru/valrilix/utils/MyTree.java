/*
 * Builds a tree of nodes that wrap MyTreeIntf objects, where an object's getRoot() gives the id of
 * its parent's object. addTo hangs a node under that parent, or, when the parent is missing, looks
 * for this tree's root id inside the node's own subtree and grafts this tree in there. findById is
 * a depth-first search used by addTo, del and replace. first and next do a pre-order walk using
 * cursor state stored in each node, so only one walk per subtree can run at a time.
 */
package ru.valrilix.utils;

import java.util.Vector;

public class MyTree {

    public interface MyTreeIntf {
        int getId();

        int getRoot();
    }

    private Vector<MyTree> childs = new Vector<MyTree>();
    private MyTree parent;
    private boolean isInTree = false;
    private int index;
    private MyTreeIntf object;

    public MyTree(MyTreeIntf obj) {
        object = obj;
    }

    private MyTree getRoot() {
        MyTree tmp = this;
        while (tmp.parent != null) {
            tmp = tmp.parent;
        }
        return tmp;
    }

    public synchronized void add(MyTree node) {
        node.parent = this;
        childs.add(node);
    }

    public synchronized void addTo(MyTree node) {
        int root = node.object.getRoot();
        MyTree mt = findById(root);
        if (mt != null) {
            node.parent = mt;
            mt.childs.add(node);
        } else {
            // node.replace(this) looks up this node's id inside node's subtree and swaps that
            // match for this node when their root ids agree.
            if (node.findById(getRoot().object.getId()) != null) {
                node.replace(this);
            }
        }
    }

    public int getLevel() {
        int level = 0;
        MyTree tmp = this;
        while ((tmp = tmp.parent) != null) {
            level++;
        }
        return level;
    }

    public synchronized boolean del(int myTreeNodeId) {
        MyTree mt = findById(myTreeNodeId);
        if (mt == null) {
            return false;
        }
        mt.deleteFromTree();
        return true;
    }

    public synchronized void replace(MyTree node) {
        MyTree mt = findById(node.object.getId());
        if (mt.object.getRoot() == node.object.getRoot()) {
            MyTree prnt = mt.parent;
            mt.deleteFromTree();
            prnt.add(node);
        }
    }

    public synchronized MyTree findById(int id) {
        MyTree res = null;
        if (object.getId() == id) {
            res = this;
        } else {
            for (int i = 0; i < childs.size(); i++) {
                if ((res = childs.get(i).findById(id)) != null) {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Children are walked from the end because each recursive call removes that child from
     * this.childs. The whole subtree is taken apart, with every parent link set to null.
     */
    private void deleteFromTree() {
        if (parent != null) parent.childs.remove(this);
        parent = null;
        for (int i = childs.size() - 1; i >= 0; i--) {
            childs.get(i).deleteFromTree();
        }
    }


    /**
     * Resets the cursors of the whole subtree; it must run before next.
     */
    public MyTree first() {
        for (int i = 0; i < childs.size(); i++) {
            childs.get(i).first();
        }
        index = 0;
        isInTree = false;
        return this;
    }

    /**
     * Pre-order step: the first call returns this node, and later calls drain the children in
     * index order, returning null when all are done.
     */
    public MyTree next() {
        MyTree mt = this, tmp;
        if (!isInTree) {
            isInTree = true;
            return mt;
        }
        while (index < childs.size()) {
            if ((tmp = childs.get(index).next()) != null) {
                return tmp;
            }
            index++;
        }

        return null;
    }

    /**
     * Level 0 gives "". Level n of 1 or more gives 2(n-1) spaces and then " \", e.g. level 3 gives
     * four spaces and then " \".
     */
    private String getLevelSpaced() {
        StringBuilder sb = new StringBuilder();
        int i = getLevel();
        while (i-- > 1) {
            sb.append("  ");
        }
        if (i == 0) {
            sb.append(" \\");
        }
        return sb.toString();
    }

    public void printTree() {
        MyTree mt = first();
        // Marks the root as already returned, because the loop emits it as tmp before it first
        // calls next.
        mt.isInTree = true;
        for (MyTree tmp = mt; tmp != null; tmp = mt.next()) {
            System.out.println(tmp.getLevelSpaced() + "-" + tmp.object.getId() + "\n");
        }
    }

}
