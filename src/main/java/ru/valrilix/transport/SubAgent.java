/*
 * Represents an agent read from XML with its own id and its distributor's id, and lets callers
 * link instances into a tree with add. equals compares ids only. next walks the tree depth-first,
 * one node per call, and keeps its progress in transient per-node fields. reset must therefore run
 * on the root before each new walk. Child and parent links are transient, so they are not
 * serialized.
 */
package ru.valrilix.transport;

import java.io.Serializable;
import java.util.Vector;

import ru.valrilix.network.XMLInputStream;

public class SubAgent implements Serializable, Comparable<SubAgent> {

	private static final long serialVersionUID = 4;

	public boolean showBalance;
	public final int id;
	public final int parent_id;
	public final String name;

	/**
	 * Blank or missing names show as the id in brackets; for example, id 12 gives "[12]".
	 */
	public String getName() {
		if ((null == name) || (0 == name.trim().length())) {
			return "[" + id + "]";
		} else {
			return name;
		}
	}

	public SubAgent(XMLInputStream xml) {
		showBalance = false;

		id = xml.getIntValue("agt_id", -1);
		parent_id = xml.getIntValue("agt_distributor_id", -1);
		name = xml.getAttributeValue("agt_name");
	}

	@Override
	public boolean equals(Object o) {
		return ((o instanceof SubAgent) && (((SubAgent) o).id == id));
	}

	public transient Vector<SubAgent> childs;
	public transient SubAgent parent;
	public int rootId;
	private transient int subindex;
	private transient boolean isAlreadyInTree;

	/**
	 * Counts parent links up to the root, so a root is level 0 and its children are level 1.
	 */
	public int getLevel() {
		int level = 0;

		SubAgent tmp = this;
		while (null != (tmp = tmp.parent)) {
			level++;
		}
		return level;
	}

	/**
	 * The child's parent is set even when a child with the same id is already present; that child
	 * is then not added a second time.
	 */
	public void add(SubAgent child) {
		child.parent = this;
		if (null == childs) {
			childs = new Vector<SubAgent>();
		}
		if (!childs.contains(child))
			childs.addElement(child);
	}

	@Override
	public String toString() {
		if (null == childs) {
			childs = new Vector<SubAgent>();
		}
		// Indents with one " * " per tree level and ends with the child count.
		String str = "[" + id + " " + parent_id + " " + name + "] "
				+ childs.size();
		for (int i = getLevel(); i > 0; i--) {
			str = " * " + str;
		}
		return str + "\n";
	}

	// Depth-first walk over the tree: returns this node first, then its
	// descendants one per call, and null when the subtree is exhausted.
	public SubAgent next() {
		SubAgent sa = this;
		if (null == childs) {
			childs = new Vector<SubAgent>();
		}

		// A leaf that has already been returned has nothing more to give.
		if ((childs.size() == 0) && isAlreadyInTree) {
			return null;
		}

		if (isAlreadyInTree) {
			// subindex records which child is being walked across calls. It advances only once
			// that child's subtree returns null.
			while (subindex < childs.size()) {
				try {
					sa = (childs.elementAt(subindex)).next();
					if (sa != null) {
						return sa;
					}
					subindex++;
				} catch (Exception e) {
					return null;
				}
			}
			return null;
		} else {
			isAlreadyInTree = true;
			return sa;
		}
	}

	/**
	 * Clears the visited flag and child position throughout the whole subtree.
	 */
	public void reset() {
		isAlreadyInTree = false;
		subindex = 0;
		if (null == childs) {
			childs = new Vector<SubAgent>();
		}
		for (int i = 0; i < childs.size(); i++) {
			childs.elementAt(i).reset();
		}
	}

	@Override
	public int compareTo(SubAgent another) {
		// Arguments are swapped, so sorting orders by shown name descending; a missing name
		// sorts as its "[id]".
		return another.getName().compareTo(getName());
	}
}
