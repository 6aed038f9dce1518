/*
 * Hosts a record fragment and a detail fragment in one container and switches between them from
 * two tab buttons, hiding one and showing the other so both stay alive. onCreate registers the
 * screen with ActivityStackManager and wires the buttons; onResume sets it as the current context
 * and onDestroy removes it. On a fresh start the record fragment is shown; after recreation both
 * fragments are found by tag before switching. An analytics session is opened in onResume and
 * closed in onPause.
 */
package com.zalvorio.enwepoker.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.fragment.GamePlayerDetailFragment;
import com.zalvorio.enwepoker.fragment.GamePlayerFragment;
import com.umeng.analytics.MobclickAgent;

public class GamePlayerRecordActivity extends FragmentActivity implements View.OnClickListener {
    private GamePlayerFragment recordFragment;
    private GamePlayerDetailFragment detailFragment;
    //记分详情
    private Button rightButton;
    //记分战绩
    private Button leftButton;
    private LinearLayout backLayout;
    private LinearLayout shareLayout;
    private LinearLayout gameShareLayout;
    private RelativeLayout headerLayout;
    //所跳转的fragment
    public int currentFragmentType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the remove call in onDestroy.
        ActivityStackManager.getInstance().push(this);
        setContentView(R.layout.activity_game_record);
        rightButton = (Button) findViewById(R.id.right_btn);
        leftButton = (Button) findViewById(R.id.left_btn);
        backLayout = (LinearLayout) findViewById(R.id.back_ll);
        shareLayout = (LinearLayout) findViewById(R.id.share_ll);
        gameShareLayout = (LinearLayout) findViewById(R.id.game_share_ll);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);


        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragments, so they are
        // found by tag rather than added again, which would put duplicates into fl_content. Only a
        // positive saved type is shown; a missing key reads as 0 and leaves the restored
        // visibility as it is.
        if (savedInstanceState != null) {
            int fragmentType = savedInstanceState.getInt("currentFragmentType");
            recordFragment = (GamePlayerFragment) fm.findFragmentByTag("record");
            detailFragment = (GamePlayerDetailFragment) fm.findFragmentByTag("detail");
            //根据不同的类型加 根据不同的来源返回主页面显示不同的fragment
            if (fragmentType > 0) {
                showFragment(fragmentType);
            }
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            // On a fresh start no "record" fragment exists yet, so this normally falls through to
            // showFragment(1).
            Fragment fragment = fm.findFragmentByTag("record");
            if (fragment != null) {
                ft.replace(R.id.fl_content, fragment);
                ft.commit();
            } else {
                showFragment(1);
                backLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStackManager.getInstance().setContext(this);
        MobclickAgent.onResume(this);
    }

    /**
     * Type 1 shows the record fragment and any other value shows the detail fragment. A fragment
     * is created and added with its tag on first use, and the other one is hidden, so each keeps
     * its state across switches.
     */
    private void showFragment(int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (type == 1) {
            if (recordFragment == null) {
                recordFragment = new GamePlayerFragment();
                ft.add(R.id.fl_content, recordFragment, "record");
            } else {
                ft.show(recordFragment);
            }
            if (detailFragment != null) {
                ft.hide(detailFragment);
            }
            backLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            gameShareLayout.setVisibility(View.VISIBLE);
            currentFragmentType = 2;
        } else {
            if (detailFragment == null) {
                detailFragment = new GamePlayerDetailFragment();
                ft.add(R.id.fl_content, detailFragment, "detail");
            } else {
                ft.show(detailFragment);
            }
            if (recordFragment != null) {
                ft.hide(recordFragment);
            }
            backLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            gameShareLayout.setVisibility(View.GONE);
            currentFragmentType = 1;
        }
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // although that change may then not be restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        //根据用户点击来切换fragment
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.left_btn:
                // Button colours and backgrounds are swapped by hand before switching, so the
                // highlighted tab matches the fragment shown.
                leftButton.setTextColor(Color.BLACK);
                rightButton.setTextColor(getResources().getColor(R.color.text_item_color));
                rightButton.setBackgroundResource(R.mipmap.baike_btn_trans_right_f_96);
                leftButton.setBackgroundResource(R.mipmap.baike_btn_pink_left_f_96);
                switchTab(1);
                break;
            case R.id.right_btn:
                leftButton.setTextColor(getResources().getColor(R.color.text_item_color));
                rightButton.setTextColor(Color.BLACK);
                leftButton.setBackgroundResource(R.mipmap.baike_btn_trans_left_f_96);
                rightButton.setBackgroundResource(R.mipmap.baike_btn_pink_right_f_96);
                switchTab(2);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only 1 and 2 switch fragments; any other index does nothing.
     */
    private void switchTab(int index) {
        switch (index) {
            case 1:
                showFragment(1);
                break;
            case 2:
                showFragment(2);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().remove(this);
    }
}
