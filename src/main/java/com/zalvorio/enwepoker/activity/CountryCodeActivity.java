/*
 * Lets the user pick a country calling code from a server-supplied list and returns the chosen
 * Region to the caller, serialized in a Bundle under "arecode_bean" that travels as the
 * "arecode_bundle" extra. A pull-to-refresh calls loadAreaCodes, whose results replace cities in
 * place. Search text builds filteredCities and a new adapter over it, and searchMode tells
 * onItemClick which of the two lists a tapped position belongs to.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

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

import java.util.ArrayList;

public class CountryCodeActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener
{

	private PullToRefreshListView listView;

	private ArrayList<Region> cities, filteredCities;

	private CityListAdapter adapter;

	private TitleView titleView;

	private ClearEditText searchEdit;

	/**
	 * Set to "1" while the search field has text, so taps index filteredCities, and back to "0"
	 * when it is cleared, so they index cities.
	 */
	private String searchMode = "0";

	/**
	 * Passed to every CityListAdapter built here; CountryActivity passes "1".
	 */
	private String mode = "0";

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_area_code_layout;
	}

	@Override
	protected void initViews()
	{
		listView = (PullToRefreshListView) findViewById(R.id.area_code_search_list);
		titleView = (TitleView) findViewById(R.id.areacode_title);
		searchEdit = (ClearEditText) findViewById(R.id.et_search);
	}

	@Override
	protected void initTitle()
	{
		cities = new ArrayList<Region>();
		filteredCities = new ArrayList<Region>();
		adapter = new CityListAdapter(this, cities, mode);
		listView.setAdapter(adapter);
		titleView.setTitle(R.string.region);
		titleView.setLeftFinish(this);
		listView.setRefreshing(true);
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

	private void loadAreaCodes()
	{
		TaskExecutor.execute(new BaseRequestTask()
		{

			@Override
			public ResponseBean sendRequest()
			{
				LoadingDialog.dismissLoading();
				ServerApi api = new ServerApi();
				return api.getCountryCode();
			}

			@Override
			public void onSuccess(ResponseBean responseBean)
			{
				listView.onRefreshComplete();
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
				// A failure only ends the refresh animation; the list keeps its current entries.
				listView.onRefreshComplete();
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// list positions are shifted by one for the pull-to-refresh header
		if (searchMode.equals("1"))
		{
			// Both branches return the Region in the same way and differ only in the list they
			// read.
			Region bean = filteredCities.get(position - 1);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("arecode_bean", bean);
			intent.putExtra("arecode_bundle", bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
		else
		{
			Region bean = cities.get(position - 1);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("arecode_bean", bean);
			intent.putExtra("arecode_bundle", bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		loadAreaCodes();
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
		// Each change rebuilds the filtered list from all of cities; unlike the country picker,
		// the matches keep their server order and are not sorted.
		if (!TextUtils.isEmpty(s))
		{
			searchMode = "1";
			String key = s.toString();
			key = DateCardFormatUtils.capitalize(key);
			filteredCities.clear();
			for (int i = 0; i < cities.size(); i++)
			{
				Region bean = cities.get(i);
				// The first character of the code is dropped before matching: a code stored as
				// "+44" is compared as "44", so a key of "4" matches it.
				String code = bean.getCode().substring(1);
				String country = bean.getFullName();
				// A region is kept if the trimmed code contains the key anywhere or the full name
				// starts with it.
				int index = country.indexOf(key);
				if (code.contains(key) || index == 0) filteredCities.add(bean);
			}
			// The field now points at the new adapter, so a later refresh notifies it rather than
			// the one over cities.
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
}
