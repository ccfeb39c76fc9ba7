/*
 * Minimal mutable XML tree in which each node holds a name, an optional text value, attributes and
 * ordered child nodes, and toString serializes the subtree recursively. addNode links a child to
 * its parent, so calls can chain down through the returned child and climb back up with back().
 */
package ru.valrilix.network;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Node {
	private Node back;
	private Vector<Node> nodes;
	private Hashtable<String, String> attr;
	private char[] name;
	private char[] value;

	public Node(String name) {
		this.nodes = new Vector<Node>();
		this.attr = new Hashtable<String, String>();
		this.name = name.toCharArray();

	}

	public Node(String name, String value) {
		this(name);
		this.value = value.toCharArray();
	}

	public Node addAttribute(String name, String value) {
		this.attr.put(name, value);
		return this;
	}

	public Node addAttribute(String name, long value) {
		return this.addAttribute(name, String.valueOf(value));
	}

	public Node addNode(Node node) {
		this.nodes.addElement(node);
		// The parent link set here is what back() returns; a node added to two parents keeps only
		// the last one.
		node.back = this;
		return node;
	}

	public Node addNode(String newNodeName) {
		return this.addNode(new Node(newNodeName));
	}

	public Node addNode(String newNodeName, long value) {
		return this.addNode(newNodeName, String.valueOf(value));
	}

	/**
	 * Unlike the other addNode overloads, this returns the parent, so repeated calls add sibling
	 * leaf elements.
	 */
	public Node addNode(String newNodeName, String value) {
		this.addNode(newNodeName).setValue(value);
		return this;
	}

	public Node setValue(String value) {
		this.value = value.toCharArray();
		return this;
	}

	public int size() {
		return this.nodes.size();
	}

	public Node back() {
		return this.back;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(256);
		sb.append('<').append(this.name);
		if (!this.attr.isEmpty()) {

			Enumeration<String> names = this.attr.keys();
			Enumeration<String> values = this.attr.elements();

			// Names and values come from separate enumerations over the same table and are
			// consumed in step.
			for (; names.hasMoreElements();) {
				sb.append(' ').append(names.nextElement()).append('=')
						.append('"').append(values.nextElement()).append('"');
			}

		}
		boolean b = this.nodes.isEmpty();
		// With no children and no value the tag is self-closing; children, when present, are
		// written instead of any value, e.g. new Node("a").addNode("b", 1) yields <a><b>1</b></a>.
		if (b && this.value == null) {
			sb.append('/');
			sb.append('>');
		} else {
			sb.append('>');
			if (!b) {
				Enumeration<Node> values = this.nodes.elements();
				for (; values.hasMoreElements();) {
					sb.append(values.nextElement());
				}
			} else {
				sb.append(this.value);
			}
			sb.append('<').append('/').append(this.name).append('>');
		}

		return sb.toString();
	}

}
