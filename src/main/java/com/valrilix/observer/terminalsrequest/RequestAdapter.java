/*
 * List adapter for the rows of the terminal request screens. It holds an ordered list of mutable
 * elements, which each screen clears and refills in onResume. Each element carries a label string
 * id, a shown value, an extra text and a tag object. The screens find rows by position, so the
 * order they add rows in is the order their click and result handling relies on.
 */
package com.valrilix.observer.terminalsrequest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrilix.observer.R;

import java.util.ArrayList;

import ru.valrilix.transport.TerminalView;

public class RequestAdapter extends BaseAdapter {

	private ArrayList<RequestAdapterElement> list = new ArrayList<RequestAdapterElement>();
	private LayoutInflater li;

	public RequestAdapter(Context ctx) {
		li = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RequestAdapterElement getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which lets onItemClick compare an id with row numbers.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused but always rebound, so every text in it is reset for the
		// new row.
		if (convertView == null)
			convertView = li.inflate(R.layout.request_adapter_element, null);
		bindView(position, convertView);
		return convertView;
	}

	private void bindView(int pos, View convertView) {
		RequestAdapterElement item = getItem(pos);
		((TextView) convertView.findViewById(R.id.textView1))
				.setText(item.nameId);
		((TextView) convertView.findViewById(R.id.textView2)).setText(item.value);
		((TextView) convertView.findViewById(R.id.textView3)).setText(item.more);
		// Only the first row, the terminal, gets a black label; every other row's label is blue.
		if (pos == 0)
			((TextView) convertView.findViewById(R.id.textView1))
					.setTextColor(Color.BLACK);
		else
			((TextView) convertView.findViewById(R.id.textView1))
					.setTextColor(0xFF006CFF);
	}

	public void add(int nameId, String desc, Object tag) {
		list.add(new RequestAdapterElement(nameId, desc, tag));
	}

	public void add(TerminalView tv) {
		list.add(new RequestAdapterElement(tv));
	}

	public Object getTag(int pos) {
		return getItem(pos).tag;
	}

	public void clear() {
		list.clear();
	}

	/**
	 * The fields are protected, so classes in this package, such as the log screen, can change a
	 * row's value and tag directly.
	 */
	public static class RequestAdapterElement {
		protected int nameId;
		protected String value;
		protected Object tag;
		protected String more;

		public RequestAdapterElement(TerminalView tv) {
			nameId = R.string.terminal;
			value = tv.trm_display;
			// The terminal row shows the terminal id as its extra text and keeps the TerminalView
			// as its tag.
			more = String.valueOf(tv.getId());
			tag = tv;
		}

		public RequestAdapterElement(int nameId, String desc, Object tag) {
			this.nameId = nameId;
			value = desc;
			this.tag = tag;
			// Plain rows have an empty extra text.
			more = "";
		}
	}
}
