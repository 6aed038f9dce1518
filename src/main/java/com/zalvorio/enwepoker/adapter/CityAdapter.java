package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.KeyValue;

import java.util.List;

/**
 * City names (CitySelectActivity), one row per KeyValue value; no header row.
 */
public class CityAdapter extends BaseListAdapter<KeyValue> {

	public CityAdapter(Activity activity, List<KeyValue> items) {
		super(activity, items, R.layout.item_city_list);
	}

	@Override
	public void convert(ViewHolder holder, KeyValue item) {
		holder.setText2(R.id.txt_city_name, item.getValue());
	}

	/**
	 * First city whose name starts with the letter ("#": with no letter), or -1.
	 */
	public int getPositionForLetter(char letter) {
		for (int i = 0; i < items.size(); i++) {
			String name = items.get(i).getValue();
			char first = TextUtils.isEmpty(name) ? '#' : Character.toUpperCase(name.charAt(0));
			if (!Character.isLetter(first)) {
				first = '#';
			}
			if (first == letter) {
				return i;
			}
		}
		return -1;
	}
}
