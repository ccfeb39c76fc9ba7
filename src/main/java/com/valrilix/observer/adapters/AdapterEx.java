package com.valrilix.observer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Vector;

/**
 * List adapter over a vector of items: a row inflates resource() and is filled by bindView.
 */
public abstract class AdapterEx<T> extends BaseAdapter {

	protected Context mCtx;
	private Vector<T> items = new Vector<T>();

	public AdapterEx(Context ctx) {
		mCtx = ctx;
	}

	protected abstract void bindView(int position, View v);

	protected abstract int resource();

	public void add(T item) {
		items.addElement(item);
	}

	public void insert(T item, int index) {
		items.insertElementAt(item, index);
	}

	public void del(int position) {
		items.removeElementAt(position);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public T getItem(int position) {
		return items.elementAt(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * The item whose row id is the given one, or null when no row has it.
	 */
	public T getItemById(int id) {
		for (int i = 0; i < items.size(); i++)
			if (getItemId(i) == id) return items.elementAt(i);
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(mCtx).inflate(resource(), parent, false);
		bindView(position, v);
		return v;
	}
}
