/*
 * Lists the recorded hands of one game, identified by the "poker_id" extra, and opens
 * PokerHandsReviewActivity for a tapped hand. The hands are fetched through CareerRecordApi on
 * TaskExecutor each time the activity resumes, so coming back from the review reloads the list.
 * Results replace the contents of pokerHands, which the adapter was given in initTitle. An empty
 * result shows a centred text as the list's empty view. A tap packs the hand's fields into a
 * Bundle for the review screen.
 */
package com.zalvorio.enwepoker.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 复盘某一场比赛对应桌上的所有手牌，用作回顾
 */

public class PokerHandActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TitleView titleView;
    private ListView listView;
    private LinearLayout listParent;
    private String pokerId;
    private ArrayList<HandRecord> pokerHands;
    private PokerHandAdapter handAdapter;
    private LayoutInflater inflater;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poker_hand_layout;
    }


    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        titleView = (TitleView) findViewById(R.id.view_poker_hand_title);
        listView = (ListView) findViewById(R.id.poker_hand_list);
        listParent = (LinearLayout) findViewById(R.id.poker_hand_ll);
        emptyView = inflater.inflate(R.layout.loading_no_data_layout, null);

    }

    @Override
    protected void initTitle() {
        titleView.setTitle(R.string.current_hands_poker_title);
        titleView.setLeftFinish(this);
        // pokerHands is created once before any load, and afterwards it is only cleared and
        // refilled, never replaced.
        pokerHands = new ArrayList<>();
        handAdapter = new PokerHandAdapter(this);
        handAdapter.setItems(pokerHands);
        listView.setAdapter(handAdapter);

    }

    @Override
    protected void initData() {
        pokerId = getIntent().getStringExtra("poker_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips loading when the extra is missing or empty. Otherwise every resume reloads the
        // list.
        if (!TextUtils.isEmpty(pokerId)) {
            loadPokerHands();
        }
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
    }

    private void loadPokerHands() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return new CareerRecordApi().copyString(pokerId);
            }

            @Override
            public void onSuccess(ResponseBean result) {
                LoadingDialog.dismissLoading();
                // A raw info of "[]" is treated as no hands, without reading the object.
                if(result.getInfo().equals("[]")){
                    pokerHands.clear();
                    handAdapter.notifyDataSetChanged();
                    showEmptyView();
                }else {
                    List<HandRecord> hands = (List<HandRecord>) result.getObject();
                    if (hands != null && hands.size() > 0) {
                        // Clearing before adding keeps repeated reloads from duplicating hands.
                        // The title then shows the count, e.g. "Total：3" for three hands.
                        pokerHands.clear();
                        pokerHands.addAll(hands);
                        listView.setAdapter(handAdapter);
                        handAdapter.notifyDataSetChanged();
                        titleView.setRightText("Total：" + hands.size());
                    } else {
                        pokerHands.clear();
                        handAdapter.notifyDataSetChanged();
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onFail(ResponseBean result) {
                // On failure the list keeps whatever it showed before.
                LoadingDialog.dismissLoading();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label comes from the tapped row's own TextView. A non-empty note is appended in
        // parentheses, so the name "A" with the note "x" becomes "A(x)".
        String nameString = ((TextView) view.findViewById(R.id.txt_collction_name)).getText().toString().trim();
        String note = handAdapter.getItems().get(position).getNote();
        Bundle bundle = new Bundle();
        bundle.putString("flag", "1");
        bundle.putString("poker_id", pokerId);
        // This is string concatenation, so position 0 gives "01" and position 2 gives "21".
        bundle.putString("number", position +"1");
        bundle.putString("hand_id",handAdapter.getItems().get(position).getHandId());
        if (TextUtils.isEmpty(note)) {
            bundle.putString("note", nameString);
        } else {
            bundle.putString("note", nameString + "(" + note + ")");
        }
        bundle.putInt("big_blind",handAdapter.getItems().get(position).getBigBlind());
        bundle.putInt("small_blind",handAdapter.getItems().get(position).getSmallBlind());
        bundle.putInt("chips",handAdapter.getItems().get(position).getChips());
        bundle.putInt("cid",handAdapter.getItems().get(position).getCid());
        bundle.putLong("ctime",handAdapter.getItems().get(position).getCtime());
        bundle.putInt("previous_bet",handAdapter.getItems().get(position).getPreviousBet());
        bundle.putString("type","1");
        // Every other field is read from the HandRecord at the same position in the adapter's
        // items.
        bundle.putIntArray("card",getCardsOfHand(handAdapter,position));

        ActivityNavigator.startActivity(this, PokerHandsReviewActivity.class, bundle);
    }

    /**
     * 获取当前手牌的Card
     */
    private int[] getCardsOfHand(PokerHandAdapter handAdapter, int position) {
        // Copies the first two entries of the hand's card array as ints, and the loop only repeats
        // the same two reads. An empty array skips the loop and returns {0, 0}. A one-entry array
        // sets cards[0], then get(1) throws a JSONException that is caught, leaving cards[1] at 0.
        JSONArray array = handAdapter.getItems().
                get(position).getCards();
        int[] cards = new int[2];
        for (int i = 0;i<array.length();i++) {
            try {
                cards[0] = (int) array.get(0);
                cards[1] = (int) array.get(1);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cards;
    }

    /**
     * Each call removes the previous empty text and adds a new TextView at child index 1 of the list container's parent, so that
     * parent must already hold at least one child. The same text becomes the list's empty view.
     */
    private void showEmptyView() {
        ViewGroup.LayoutParams playParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView emptyText = new TextView(this);
        emptyText.setText(R.string.none_poker_record);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setTextColor(getResources().getColor(R.color.white));
        // The text goes into the parent of listParent, beside the list container rather than
        // inside it.
        ViewGroup parent = (ViewGroup) listParent.getParent();
        if (listView.getEmptyView() != null) {
            parent.removeView(listView.getEmptyView());
        }
        parent.addView(emptyText,1,playParams);
        listView.setEmptyView(emptyText);
    }
}
