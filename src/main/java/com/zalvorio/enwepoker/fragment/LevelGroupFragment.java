/*
 * Shows a pull-to-refresh list of HandRecord rows loaded on a background task through
 * CareerRecordApi.queryAkCard. A load starts from refreshData, which BaseFragment.onCreate calls,
 * and from each pull gesture through onRefresh; both go through loadData. The fragment owns one
 * items list, handed to the adapter in initData, and each result replaces its contents in place. A
 * null or empty result clears the rows and sets emptyView as the list's empty view.
 */
package com.zalvorio.enwepoker.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.GameRecordAdapter;
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级赛
 * 
 */
public class LevelGroupFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener{
    
	private PullToRefreshListView listView;
	private View emptyView;
	
	/**
	 * The adapter holds this same list, so it is cleared and refilled instead of replaced, then
	 * notifyDataSetChanged redraws the rows.
	 */
	private ArrayList<HandRecord> items;
	private GameRecordAdapter adapter;
	private LayoutInflater inflater;

	@Override
	protected View createView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.fragment_level_poker_group_layout, null);
		return rootView;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(context);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.alevel_group_data_list);
		// Inflated without a parent and attached through setEmptyView only when a load returns no
		// rows.
		emptyView = inflater.inflate(R.layout.loading_no_data_layout, null);
	}

	@Override
	protected void setListeners() {
	  	listView.setOnRefreshListener(this);
	}

	@Override
	protected void initData() {
		adapter = new GameRecordAdapter(getActivity());
		items = new ArrayList<HandRecord>();
		adapter.setItems(items);
		
		listView.setAdapter(adapter);	
		listView.setRefreshing(true);
	}
	
	@Override
	public void refreshData() {
        loadData();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		loadData();
	}
 
	 public void loadData(){
        TaskExecutor.execute(new BaseRequestTask() {
            
            @Override
            public ResponseBean sendRequest() {
               CareerRecordApi  api = new CareerRecordApi();
               ResponseBean httpResponse = api.queryAkCard();
                return httpResponse;
            }
            
            @Override
            public void onSuccess(ResponseBean value) {
            	
            	
            	
            	// A null response is handled like an empty list: the rows are cleared and the
            	// empty view is set.
            	if (value == null) {
            		listView.onRefreshComplete();
    				items.clear();
    				adapter.notifyDataSetChanged();
    				listView.setEmptyView(emptyView);
    			} else {
    				emptyView.setVisibility(View.GONE);
    				// A non-null response must carry a List here; any other object type throws
    				// ClassCastException.
    				List<HandRecord> list = (List<HandRecord>) value.getObject();
    				
    				if (list.size() > 0) {
    					if (list != null) {
    						     // New rows replace the old ones wholesale: 5 rows followed by a
    						     // response of 3 leaves 3.
    						     items.clear();
    						     items.addAll(list);
                                 listView.onRefreshComplete();
    							 listView.setAdapter(adapter);
                                 adapter.notifyDataSetChanged();
    					}
    				
    				}else{
    					  listView.onRefreshComplete();
    					  items.clear();
    					  adapter.notifyDataSetChanged();
    	                  listView.setEmptyView(emptyView);
    				}
    				
    			   
    			}
            }
            
            @Override
            public void onFail(ResponseBean value) {
            	// A failed load keeps the previous rows. Only onRefreshComplete() is called, as on the success
            	// paths.
            	listView.onRefreshComplete();
            };
        });
    }
   
}
