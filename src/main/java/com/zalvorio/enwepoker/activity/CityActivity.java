/*
 * Lets the user pick a city of the province passed in the province extra, and returns its name.
 * Pulling to refresh calls loadCities, which fetches the province's cities through ServerApi and
 * refills cityList in place. Typing in the search box filters cityList by prefix into
 * searchResults and swaps in an adapter over that list; clearing the box swaps back. searchState
 * records which list is showing, and onItemClick uses it to read the tapped city from the matching
 * list.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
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
import com.zalvorio.enwepoker.utils.LogUtils;

import java.util.ArrayList;

/**
 * 选择城市
 */
public class CityActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener {

	private PullToRefreshListView listView;

	private ArrayList<Region> cityList;
	// 搜索结果列表
	private ArrayList<Region> searchResults;
	private CityListAdapter cityAdapter;
	/**
	 * Set to 1 while a search filter is active and to 0 when the full list is shown.
	 */
	private String searchState = "0";
	private TitleView titleView;
	/**
	 * Passed to every CityListAdapter built here, for both the full and the filtered list.
	 */
	private String listType = "3";
	private ClearEditText searchEdit;
	private TextView locationText;
	private RelativeLayout locationLayout;
	private String provinceName;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_country_layout;
	}

	@Override
	protected void initViews() {
		searchEdit = (ClearEditText) findViewById(R.id.et_search);
		listView = (PullToRefreshListView) findViewById(R.id.country_search_list);
		titleView = (TitleView) findViewById(R.id.country_title);// 标题view

		locationText = (TextView) findViewById(R.id.txt_city_location);
		locationLayout = (RelativeLayout) findViewById(R.id.location_rl);
		locationLayout.setVisibility(View.GONE);
		titleView.setTitle(R.string.city);
	}

	@Override
	protected void initTitle() {
		cityList = new ArrayList<Region>();
		searchResults = new ArrayList<Region>();
		cityAdapter = new CityListAdapter(this, cityList, listType);
		listView.setAdapter(cityAdapter);
		titleView.setLeftFinish(this);// 返回上一界面
		listView.setRefreshing(true);

		if (!TextUtils.isEmpty(app.getLocatedCity())) {
			locationText.setText(app.getLocatedCity());
		} else {
			locationText.setText(R.string.unknown_text);
		}
	}

	@Override
	protected void initData() {
		provinceName = getIntent().getStringExtra("province");
	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		searchEdit.addTextChangedListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// With no province extra nothing is loaded and the list stays empty.
		if (provinceName != null) {
			loadCities(provinceName);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!TextUtils.isEmpty(s)) {
			searchState = "1";// 搜索状态被激活
			// 以搜索内容为准，改变列表项
			String text = DateCardFormatUtils.capitalize(s.toString());
			// 清空之前的搜索结果
			searchResults.clear();
			for (int i = 0; i < cityList.size(); i++) {
				Region mRegion = cityList.get(i);
				String city = mRegion.getCity();
				LogUtils.log("Log", "==========scity==========" + city.substring(1));
				// 以搜索内容开头的城市
				if (city.indexOf(text) == 0) {
					// 将符合条件的数据加到结果中
					searchResults.add(mRegion);
				}
			}
			// A new adapter over searchResults replaces the current one each time the text
			// changes.
			cityAdapter = new CityListAdapter(this, searchResults, listType);
			listView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();

		} else {
			searchState = "0";
			cityAdapter = new CityListAdapter(this, cityList, listType);
			listView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();

		}
	}

	private void loadCities(final String city) {
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				LoadingDialog.dismissLoading();
				return new ServerApi().getGroupCity(city);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean response) {
				listView.onRefreshComplete();
				ArrayList<Region> list = (ArrayList<Region>) response.getObject();
				// A null or empty result keeps the cities already shown rather than clearing them.
				if (list != null && list.size() > 0) {
					cityList.clear();
					cityList.addAll(list);
					cityAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFail(ResponseBean response) {
				listView.onRefreshComplete();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (searchState.equals("1")) {
			// Rows are read one position back, so position 1 maps to index 0 of whichever list is
			// currently shown.
			Region region = searchResults.get(position - 1);
			Intent intent = new Intent();
			// The picked city goes back to GroupCreateActivity under "cityname".
			intent.putExtra("cityname", region.getCity());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Region region = cityList.get(position - 1);
			Intent intent = new Intent();
			intent.putExtra("cityname", region.getCity());
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
