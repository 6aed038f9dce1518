/*
 * Lets the user pick a province of the country given in the "country" extra. The list is filled
 * from the server on pull-to-refresh, and typing in the search box rebuilds the adapter over
 * either a prefix-filtered copy or the full list, with filterState telling clicks which list to
 * index. Picking a province with no cities returns its name to the caller; otherwise CityActivity
 * opens and its successful result is passed straight back.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.zalvorio.enwepoker.utils.ActivityNavigator;

import java.util.ArrayList;

/**
 * 地区列表活动入口
 */
public class ProvinceActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    private PullToRefreshListView listView;
    private ClearEditText searchEdit;
    private TextView locationText;
    private CityListAdapter adapter;
    private TitleView titleView;
    private RelativeLayout locationLayout;

    private String country;

    /**
     * Full list from the last successful load; the first adapter wraps this same instance, so
     * refilling it only needs notifyDataSetChanged.
     */
    private ArrayList<Region> provinces;
    /**
     * Reused across keystrokes: cleared and refilled on each text change.
     */
    private ArrayList<Region> filteredProvinces;

    /**
     * While this is "1", clicks index filteredProvinces. Clearing the search sets it back to "0".
     */
    private String filterState = "0";
    private String mode = "2";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_layout;
    }

    /**
     * 初始化视图控件
     */
    @Override
    protected void initViews() {
        searchEdit = (ClearEditText) findViewById(R.id.et_search);
        listView = (PullToRefreshListView) findViewById(R.id.country_search_list);
        titleView = (TitleView) findViewById(R.id.country_title);
        locationText = (TextView) findViewById(R.id.txt_city_location);
        locationLayout = (RelativeLayout) findViewById(R.id.location_rl);
        locationLayout.setVisibility(View.GONE);
        titleView.setTitle(R.string.province);
    }

    @Override
    protected void initTitle() {
        provinces = new ArrayList<Region>();
        filteredProvinces = new ArrayList<Region>();
        adapter = new CityListAdapter(this, provinces, mode);
        listView.setAdapter(adapter);
        titleView.setLeftFinish(this);

        listView.setRefreshing(true);

        // The location row is hidden in initViews, but its text is still set from the app's
        // located city, or the unknown text when there is none.
        if (!TextUtils.isEmpty(app.getLocatedCity())) {
            locationText.setText(app.getLocatedCity());
        } else {
            locationText.setText(R.string.unknown_text);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        country = intent.getStringExtra("country");
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        searchEdit.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Non-empty text filters by prefix: the text goes through DateCardFormatUtils.capitalize
        // and a province matches only if its name begins with the result, case-sensitively; with
        // "Ne", "New York" matches but a name holding "Ne" only later does not. Only provinces
        // loaded so far are searched.
        if (!TextUtils.isEmpty(editable)) {
            filterState = "1";
            String letter = DateCardFormatUtils.capitalize(editable.toString());

            filteredProvinces.clear();

            for (int i = 0; i < provinces.size(); i++) {
                Region group = provinces.get(i);
                if (group.getProvince().indexOf(letter) == 0) {
                    filteredProvinces.add(group);
                }
            }
            // A new adapter over the filtered list is set on every change instead of updating the
            // current one.
            adapter = new CityListAdapter(this, filteredProvinces, mode);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // Empty text restores the full list and points clicks back at it.
            filterState = "0";
            adapter = new CityListAdapter(this, provinces, mode);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (filterState.equals("1")) {
            onProvinceSelected(filteredProvinces, position);
        } else {
            onProvinceSelected(provinces, position);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        // Nothing is requested when no country extra was given.
        if (country != null) {
            loadProvinces(country);
        }
    }

    /**
     * 获取国家下所有的省（州）
     */
    private void loadProvinces(final String countryCode) {
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                LoadingDialog.dismissLoading();
                ServerApi api = new ServerApi();
                return api.getGroupProvince(countryCode);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                // The refresh indicator is completed in both outcomes.
                listView.onRefreshComplete();
                ArrayList<Region> list = (ArrayList<Region>) response.getObject();
                if (list != null && list.size() > 0) {
                    // Each successful load replaces the list. A null or
                    // empty result leaves the list as it was.
                    provinces.clear();
                    provinces.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                listView.onRefreshComplete();
            }
        });
    }

    private void onProvinceSelected(ArrayList<Region> provinces, int position) {
        // The click position is one past the list index, so position 1 selects element 0.
        Region province = provinces.get(position - 1);
        int childCount = province.getChildCount();
        String provinceName = province.getProvince();
        // A province with no child cities goes back to group creation, with its name passed as
        // the city. Otherwise the user picks a city next.
        if (childCount == 0) {
            // 该省不存在城市
            Intent intent = new Intent();
            intent.putExtra("cityname", provinceName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // 该省下存在城市
            Bundle bundle = new Bundle();
            bundle.putString("province", provinceName);
            // Request code 1005 opens CityActivity with the province name in the bundle.
            ActivityNavigator.startActivityForResult(this, CityActivity.class, bundle, 1005);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any RESULT_OK result reaches the caller, while other
        // result codes leave this screen open.
        super.onActivityResult(requestCode, resultCode, data);
        // The city picked goes back to the caller.
        if (resultCode == RESULT_OK) { setResult(RESULT_OK, data); finish(); }
    }
}
