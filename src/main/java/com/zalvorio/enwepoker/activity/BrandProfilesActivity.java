/*
 * Lists the hands the user has collected and opens one for replay on tap. Each onResume calls
 * loadHands, which fetches the collection through CareerRecordApi on TaskExecutor and refills
 * handList in place. The adapter built in initTitle holds that same list, so clearing and
 * refilling it and then calling notifyDataSetChanged is what updates the rows. An empty result
 * hides the total and attaches a centered message as the list's empty view. onItemClick reads
 * handList by position, so it relies on the rows shown being the ones last loaded.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.PokerHandAdapter;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshBase;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BrandProfilesActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	TitleView titleView;
	private PokerHandAdapter historyAdapter;
	private LayoutInflater inflater;
	private ListView listView;
	private TextView totalNumText;
	private LinearLayout rootLayout;
	private View loadingView;
	private ArrayList<HandRecord> handList;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_brand_profiles_layout;
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		titleView = (TitleView) findViewById(R.id.brand_profiles_title);
		totalNumText = (TextView) findViewById(R.id.total_num_text);
		listView = (ListView) findViewById(R.id.brand_profiles_data_list);
		rootLayout = (LinearLayout) findViewById(R.id.brand_profiles_rl);
		loadingView = inflater.inflate(R.layout.loading_no_data_layout, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in initData refreshes the list each time the user returns, for
		// example after leaving the review screen.
		loadHands();
	}

	@Override
	protected void initTitle() {

		titleView.setTitle(R.string.hand_history);
		titleView.setLeftFinish(this);
		historyAdapter = new PokerHandAdapter(BrandProfilesActivity.this);
		handList = new ArrayList<HandRecord>();
		historyAdapter = new PokerHandAdapter(this);
		// The adapter holds handList itself, so later changes to handList appear after
		// notifyDataSetChanged without building a new adapter.
		historyAdapter.setItems(handList);
		listView.setAdapter(historyAdapter);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(this);
	}

	private void loadHands() {
		LoadingDialog.showLoading(this);
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return new CareerRecordApi()
						.queryCollections();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseBean response) {
				LoadingDialog.dismissLoading();
				// An info text of exactly [] counts as no collected hands: the list is emptied,
				// the empty message is shown and the total is hidden.
				if (response.getInfo().equals("[]")) {

					handList.clear();
					historyAdapter.notifyDataSetChanged();
					showEmptyView();
					totalNumText.setVisibility(View.GONE);

				} else {

					List<HandRecord> list = (List<HandRecord>) response.getObject();
					// A null or empty parsed list also falls back to the empty message, but leaves
					// the total text as it was.
					if (list != null && list.size() > 0) {
						handList.clear();
						handList.addAll(list);
						listView.setAdapter(historyAdapter);
						historyAdapter.notifyDataSetChanged();
						// For three hands the label reads Total:3.
						totalNumText.setText("Total:" + handList.size());
					} else {
						handList.clear();
						historyAdapter.notifyDataSetChanged();
						showEmptyView();
					}
				}
            }

			@Override
			public void onFail(ResponseBean response) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(BrandProfilesActivity.this,
						response.getInfo());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Each field of the tapped hand is copied into the bundle for PokerHandsReviewActivity;
		// number is the row position as a string, and type is the fixed string
		// bradpoFilesActivity.
		bundle.putString("poker_id", handList.get(position).getPokerId());
		bundle.putString("number", position + "");
		bundle.putString("hand_id", handList.get(position).getHandNumber());
		bundle.putString("note", handList.get(position).getCollName());
		bundle.putInt("big_blind", handList.get(position).getBigBlind());
		bundle.putInt("small_blind", handList.get(position).getSmallBlind());
		bundle.putInt("chips", handList.get(position).getChips());
		bundle.putInt("cid", handList.get(position).getCid());
		bundle.putInt("previous_bet", handList.get(position).getPreviousBet());
		bundle.putLong("ctime", handList.get(position).getCtime());
		bundle.putString("type", "bradpoFilesActivity");
		bundle.putIntArray("card", parseCards(handList, position));
		ActivityNavigator.startActivity(this, PokerHandsReviewActivity.class,
				bundle);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {

	}

	/**
	 * Returns the first two entries of the hand's cards array as ints. With an empty array the
	 * loop body never runs and both stay 0. With a single entry, get(1) throws JSONException,
	 * which is caught and printed, so the second card stays 0. The entries must be Integer objects
	 * or the cast throws.
	 */
	private int[] parseCards(ArrayList<HandRecord> recordList, int position) {
		JSONArray jsonArray = recordList.get(position).getCards();
		int[] handCard = new int[2];
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				handCard[0] = (Integer) jsonArray.get(0);
				handCard[1] = (Integer) jsonArray.get(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return handCard;
	}

	// 没有收藏的手牌时，显示提示
	private void showEmptyView() {
		// Returning when an empty view is already set keeps repeated empty loads from adding
		// another message view each time.
		if (listView.getEmptyView() != null) {
			return;
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		TextView tv = new TextView(this);
		tv.setText(R.string.no_collection_hand_history);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.white));
		((ViewGroup) rootLayout.getParent()).addView(tv, 1, lp);
		listView.setEmptyView(tv);

	}
}
