/*
 * Turns each Region into one line of text for item_city_list. The mode string, fixed at
 * construction, chooses which Region fields make up the line.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.Region;

import java.util.List;

/**
 * Region rows; mode picks the text: "0" area code and country (CountryCodeActivity), "1" country
 * (CountryActivity), "2" province (ProvinceActivity), "3" city (CityActivity).
 */
public class CityListAdapter extends BaseListAdapter<Region> {
	private String mode;

	public CityListAdapter(Activity activity, List<Region> items, String mode) {
		super(activity, items, R.layout.item_city_list);
		this.mode = mode;
	}

	@Override
	public void convert(ViewHolder holder, Region item) {
		String text;
		// Any other mode, including null, falls through to the city name.
		if ("0".equals(mode)) {
			// For example, code "86" with full name X gives "86  X" (two spaces).
			text = item.getCode() + "  " + item.getFullName();
		} else if ("1".equals(mode)) {
			text = item.getCountry();
		} else if ("2".equals(mode)) {
			text = item.getProvince();
		} else {
			text = item.getCity();
		}
		holder.setText2(R.id.txt_city_name, text);
	}
}
