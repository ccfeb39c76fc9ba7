/*
 * Holds two constants, an in-place quicksort over Comparable elements and a stack-trace printer.
 */
package ru.valrilix.utils;

import java.util.Vector;

public class Utils {

	public static final long AUTHSUID = 1L;
	
	public static final long SUID = 1L + 4 + 8 + 32;

	/**
	 * Sorts a Vector in place through an array copy. The elements must be Comparable, and an empty
	 * vector does no work.
	 */
	public static void qsortc(Vector v) {
		Comparable[] mas = new Comparable[v.size()];
		v.copyInto(mas);
		qsortc(mas, 0, v.size() - 1);
		for (int i = v.size() - 1; i >= 0; i--) {
			v.setElementAt(mas[i], i);
		}
	}

	/**
	 * Partitions around orig[start] so that elements comparing greater go to the left, e.g.
	 * [1,3,2] becomes [3,2,1]. end is inclusive.
	 */
	public static void qsortc(Comparable[] orig, int start, int end) {
		if (end > start) {
			Comparable dt = orig[start];
			int i = start, j = end + 1;

			while (true) {
				while (++i < end && orig[i].compareTo(dt) > 0);
				while (--j > start && orig[j].compareTo(dt) < 0);
				if (j > i) {
					Comparable tmp = orig[i];
					orig[i] = orig[j];
					orig[j] = tmp;
				} else {
					Comparable tmpObj = orig[start];
					orig[start] = orig[j];
					orig[j] = tmpObj;
					qsortc(orig, start, j - 1);
					qsortc(orig, j + 1, end);
					break;
				}

			}
		}
	}

	public static void trace() {
		try {
			// Throwing and then catching prints the current call stack to stderr without ending
			// the caller.
			throw new RuntimeException("stacktrace: ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
