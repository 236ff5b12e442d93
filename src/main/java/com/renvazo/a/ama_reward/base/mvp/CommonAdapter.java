/*
 * List adapter base that keeps its items in a List, answers count and item lookups from it, and
 * calls notifyDataSetChanged after each change it makes; subclasses build the rows in getView.
 */
package com.renvazo.a.ama_reward.base.mvp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

	protected List<T> list;

	protected LayoutInflater mInflater;

	protected Context context;

	public List<T> getList() {
		return list;
	}

	/**
	 * Stores the given list itself and does not notify; the caller must refresh afterwards.
	 */
	public void setList(List<T> list) {
		this.list = list;
	}

	public CommonAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public T getItem(int position) {
		// Returns null when no list is set; an out-of-range position throws from List.get.
		if (list != null) {
			return list.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		if (list != null && list.size() > position) {
			list.remove(position);
			notifyDataSetChanged();
		}
	}

	public void add(T item) {
		if (item == null) {
			return;
		}
		if (list == null) {
			list = new ArrayList<>();
		}
		list.add(item);
		notifyDataSetChanged();
	}

	public void clearList() {
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public abstract View getView(final int position, View convertView, final ViewGroup parent);

	/**
	 * isload true appends data and false replaces the contents. When no list exists yet, the
	 * caller's list itself is adopted, so later add or remove calls change it too. Null data is
	 * ignored without a refresh.
	 */
	public void addList(final List<T> data, boolean isload) {
		if (data != null) {
			if (isload) {
				if (list == null) {
					list = data;
				} else {
					list.addAll(data);
				}
			} else {
				if (list == null) {
					list = data;
				} else {
					list.clear();
					list.addAll(data);
				}
			}
			notifyDataSetChanged();
		}
	}

}
