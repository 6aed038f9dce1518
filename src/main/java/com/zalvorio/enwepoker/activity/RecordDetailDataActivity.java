package com.zalvorio.enwepoker.activity;

import android.view.View;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.fragment.GamePlayerDetailFragment;

/**
 * Details of one game (the "pokerId" extra, read by the fragment from this intent): hosts
 * GamePlayerDetailFragment alone, in the same frame as GamePlayerRecordActivity without its two tabs.
 */
public class RecordDetailDataActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_record;
    }

    @Override
    protected void findViews() {
        findViewById(R.id.left_btn).setVisibility(View.GONE);
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        findViewById(R.id.game_share_ll).setVisibility(View.GONE);
        findViewById(R.id.share_ll).setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.back_ll).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A restored activity already holds the fragment under its tag.
        if (getSupportFragmentManager().findFragmentByTag("detail") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, new GamePlayerDetailFragment(), "detail").commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_ll) {
            finish();
        }
    }
}
