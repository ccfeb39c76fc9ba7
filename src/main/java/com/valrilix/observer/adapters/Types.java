/*
 * Small holder types shared by the adapters: two single-method listener interfaces, a plain
 * balance row, a serializable bundle of cash-out search inputs (terminal, date container, auth),
 * and a list entry carrying an id, label, value, tag and visibility flag.
 */
package com.valrilix.observer.adapters;

import java.io.Serializable;

import ru.valrilix.transport.Auth;
import ru.valrilix.transport.DateContainer;

public class Types {
	public interface OnGMTSetListener {
		public void gmtChange(int newGMT);
	}

	public interface OnListItemSelectListener {
		public void select(int item_id);
	}

	public static class BalanceElement {
		String name;
		String balance;
		String date;

		public BalanceElement(String subName, String balance, String date) {
			this.name = subName;
			this.balance = balance;
			this.date = date;
		}
	}

	public static class CashoutSearchParametersHolder implements Serializable {
		private static final long serialVersionUID = 1L;

		public int terminal;
		public DateContainer container;
		public Auth auth;

	}

	public static class OneElement {
		public OneElement(int id, String name, String value, Object tag) {
			// A null name becomes an empty string, so equals can call name.equals without a null
			// check.
			this.name = name == null ? "" : name;
			this.value = value;
			this.id = id;
			this.tag = tag;
			visible = true;
		}

		public int id;

		public String name;
		public String value;

		public Object tag;
		public boolean visible;

		@Override
		public boolean equals(Object o) {
			return (o instanceof OneElement) && ((OneElement) o).name.equals(name);
		}

	}

}
