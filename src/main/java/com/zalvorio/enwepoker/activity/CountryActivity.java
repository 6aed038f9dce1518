/*
 * Shows a server-supplied list of regions with a search box and lets the user choose one, going a
 * level deeper when the chosen region has children. The list is filled by a pull-to-refresh, which
 * calls loadCountries; results replace cities in place, so the adapter over cities keeps showing
 * them. Typing swaps in a new adapter over filteredCities and sets searchMode, which onItemClick
 * reads to pick the list a position refers to. A region without children ends the activity with
 * its name as "cityname"; otherwise ProvinceActivity is opened and any RESULT_OK it returns is
 * passed straight back to this activity's caller.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.CityListAdapter;
import com.zalvorio.enwepoker.model.Region;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.customview.ClearEditText;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;

public class CountryActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener
{

	private PullToRefreshListView listView;

	private ArrayList<Region> cities, filteredCities;

	private CityListAdapter adapter;

	private TitleView titleView;

	private ClearEditText searchEdit;

	private TextView locationText;

	/**
	 * "1" makes clicks index filteredCities, and "0" makes them index cities. It becomes "1" with
	 * the first non-empty search text, and "0" again when the text is cleared.
	 */
	private String searchMode = "0";

	/**
	 * Passed to every CityListAdapter built here; CountryCodeActivity passes "0" instead.
	 */
	private String mode = "1";

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_country_layout;
	}

	@Override
	protected void initViews()
	{
		searchEdit = (ClearEditText) findViewById(R.id.et_search);
		listView = (PullToRefreshListView) findViewById(R.id.country_search_list);
		titleView = (TitleView) findViewById(R.id.country_title);
		locationText = (TextView) findViewById(R.id.txt_city_location);
		titleView.setTitle(R.string.country); 
	}

	@Override
	protected void initTitle()
	{
		cities = new ArrayList<Region>();
		filteredCities = new ArrayList<Region>();
		adapter = new CityListAdapter(this, cities, mode);
		listView.setAdapter(adapter);
		titleView.setLeftFinish(this);
		listView.setRefreshing(true);

		if (!TextUtils.isEmpty(app.getLocatedCity())) locationText.setText(app.getLocatedCity());
		else locationText.setText(R.string.unknown_text);
	}

	@Override
	protected void initData()
	{

	}

	@Override
	protected void initListeners()
	{
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		searchEdit.addTextChangedListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (searchMode.equals("1")) selectItem(filteredCities, position);
		else selectItem(cities, position);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		loadCountries();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int nowCount)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// An empty field restores the full list; each change rebuilds the filtered list from all
		// of cities rather than narrowing the previous result.
		if (!TextUtils.isEmpty(s))
		{
			searchMode = "1";
			String key = s.toString();
			key = DateCardFormatUtils.capitalize(key);
			filteredCities.clear();
			for (int i = 0; i < cities.size(); i++)
			{
				Region bean = cities.get(i);
				String country = bean.getCountry();
				// A match needs the country name to start with the capitalized key: with key "Ca",
				// "Canada" is kept and "Africa" is not.
				int index = country.indexOf(key);
				if (index == 0) filteredCities.add(bean);
			}
			// Only the filtered list is sorted, by Region's natural order; the full list keeps the
			// server's order.
			Collections.sort(filteredCities);
			// A fresh adapter replaces the field, so later notifyDataSetChanged calls, including
			// the one after a refresh, reach the adapter for whichever list is showing.
			adapter = new CityListAdapter(this, filteredCities, mode);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else
		{
			searchMode = "0";
			adapter = new CityListAdapter(this, cities, mode);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadCountries()
	{
		TaskExecutor.execute(new BaseRequestTask()
		{

			@Override
			public ResponseBean sendRequest()
			{
				LoadingDialog.dismissLoading();
				ServerApi api = new ServerApi();
				return api.getGroupCountry();
			}

			@Override
			public void onSuccess(ResponseBean responseBean)
			{
				listView.onRefreshComplete();
				// The response object is cast unchecked to a list of Region.
				ArrayList<Region> array = (ArrayList<Region>) responseBean.getObject();
				// A null or empty result leaves the list unchanged. Results replace cities.
				if (array != null && array.size() > 0)
				{
					cities.clear();
					cities.addAll(array);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFail(ResponseBean responseBean)
			{
				listView.onRefreshComplete();
			}

		});
	}

	private void selectItem(ArrayList<Region> array, int position)
	{
		// list positions are shifted by one for the pull-to-refresh header
		Region bean = array.get(position - 1);
		// With the header shift, tapping the first row gives position 1 and reads index 0. A child
		// count of zero makes the region itself the answer.
		int count = bean.getChildCount();
		String country = bean.getCountry();
		if (count == 0)
		{
			Intent intent = new Intent();
			intent.putExtra("cityname", country);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putString("country", country);
			// Request code 1005 marks this call, though onActivityResult forwards any RESULT_OK
			// result whatever its request code.
			ActivityNavigator.startActivityForResult(CountryActivity.this,
					ProvinceActivity.class, bundle, 1005);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The province or city picked further on goes back to the caller.
		if (resultCode == RESULT_OK) { setResult(RESULT_OK, data); finish(); }
	}
}
