/*
 * Hosts three data screens in one container and switches between them with a three-tab button bar.
 * Each tab maps to a type number, and showFragment either adds that screen's fragment under a
 * fixed tag or shows the cached instance, hiding the other two first. Fragments are added once and
 * then only hidden or shown, so each keeps its own state while the user switches tabs. After the
 * activity is recreated, onCreate finds the fragments again by their tags and reshows the saved
 * type.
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

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.fragment.AllInFragment;
import com.zalvorio.enwepoker.fragment.LevelGroupFragment;
import com.zalvorio.enwepoker.fragment.OpponentDataFragment;
import com.zalvorio.enwepoker.h.ActivityStackManager;

public class DataGroupActivity extends FragmentActivity implements View.OnClickListener {
    private TitleView titleView;
    private Button leftBtn, middleBtn, rightBtn;
    private LinearLayout backLayout;
    /**
     * Starts at -1 until showFragment runs; showFragment then sets it to 3 after type 1 or 3 and
     * to 2 after any other type. onCreate reads it back from the saved bundle under the key
     * "currentFragmentType".
     */
    public int currentFragmentType = -1;
    /**
     * Cached fragment instances. Each stays null until showFragment first adds it, or until
     * onCreate finds it by tag after recreation, so hideAllFragments skips screens that were never
     * added.
     */
    private OpponentDataFragment opponentFragment;
    private AllInFragment allInFragment;
    private LevelGroupFragment aleveFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the shared activity stack; onDestroy removes it again, so the two calls
        // must stay paired.
        ActivityStackManager.getInstance().push(this);
        setContentView(R.layout.activity_data_group_layout);
        leftBtn = (Button) findViewById(R.id.left_btn);
        middleBtn = (Button) findViewById(R.id.middle_btn);
        rightBtn = (Button) findViewById(R.id.right_btn);
        backLayout = (LinearLayout) findViewById(R.id.back_ll);
        titleView = (TitleView) findViewById(R.id.data_group_title);
        backLayout.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        middleBtn.setOnClickListener(this);
        titleView.setTitle(R.string.date);
        titleView.setLeftFinish(this);
        FragmentManager fm = getSupportFragmentManager();
        // Recreated activity: the fragment manager has already restored the added fragments, so
        // they are looked up instead of created.
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 for a missing key, so when no type was saved the check below
            // fails and no transaction is made.
            int fragmentType = savedInstanceState.getInt("currentFragmentType");
            // Uses the same tags showFragment passes to add, so a later show or hide hits the
            // restored instance and no second copy is added to the container.
            opponentFragment = (OpponentDataFragment) fm.findFragmentByTag("opponent");
            aleveFragment= (LevelGroupFragment) fm.findFragmentByTag("aleve");
            allInFragment= (AllInFragment) fm.findFragmentByTag("allin");
            if (fragmentType > 0) {
                showFragment(fragmentType);
            }
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment f = fm.findFragmentByTag("opponent");
            if (f != null) {
                ft.replace(R.id.fl_data_content, f);
                ft.commit();
            }else {
                // First launch: the opponent screen (type 1) is the default tab.
                showFragment(1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared stack's current context at this activity each time it returns to the
        // foreground.
        ActivityStackManager.getInstance().setContext(this);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Builds one transaction that hides every cached fragment and then adds or shows the one for
     * the type. Type 1 is the opponent screen, type 3 the level screen, and any other value the
     * all-in screen.
     */
    private void showFragment(int type){
        FragmentTransaction fragmentTransaction=this.getSupportFragmentManager().beginTransaction();
        hideAllFragments(fragmentTransaction);
        if (type == 1) {
            if (opponentFragment == null) {
                opponentFragment = new OpponentDataFragment();
                fragmentTransaction.add(R.id.fl_data_content, opponentFragment, "opponent");
            } else {
                fragmentTransaction.show(opponentFragment);
            }
            currentFragmentType = 3;
        } else if (type == 3) {

            if (aleveFragment == null) {
                aleveFragment = new LevelGroupFragment();
                fragmentTransaction.add(R.id.fl_data_content, aleveFragment, "aleve");
            } else {
                fragmentTransaction.show(aleveFragment);
            }
            currentFragmentType = 3;

        } else {

            if (allInFragment== null) {
                allInFragment = new AllInFragment();
                fragmentTransaction.add(R.id.fl_data_content, allInFragment, "allin");
            } else {
                fragmentTransaction.show(allInFragment);
            }
            currentFragmentType = 2;

        }
        // commitAllowingStateLoss does not throw when the transaction runs after the activity has
        // saved its state, as can happen when the restore path in onCreate calls this method.
        fragmentTransaction.commitAllowingStateLoss();

    }
    /**
     * Hides each fragment that exists so that only the one shown next stays visible in the shared
     * container. A null transaction does nothing.
     */
    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        if (fragmentTransaction != null) {
            if (opponentFragment != null) {
                fragmentTransaction.hide(opponentFragment);
            }
            if (allInFragment != null) {
                fragmentTransaction.hide(allInFragment);
            }
            if (aleveFragment != null) {
                fragmentTransaction.hide(aleveFragment);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Each tab click recolours all three buttons, with black text and the selected background
        // on the clicked one and the item colour on the other two, and then switches the screen.
        // Left maps to type 1, middle to type 2 and right to type 3.
        switch (v.getId()) {
            case R.id.back_ll:
                this.finish();
                break;
            case R.id.left_btn:
                leftBtn.setTextColor(Color.BLACK);
                leftBtn.setBackgroundResource(R.mipmap.baike_btn_pink_left_f_96);
                middleBtn.setTextColor(this.getResources().getColor(R.color.text_item_color));
                middleBtn.setBackgroundResource(R.mipmap.edit_middle_up_btn);
                rightBtn.setTextColor(this.getResources().getColor(R.color.text_item_color));
                rightBtn.setBackgroundResource(R.mipmap.baike_btn_trans_right_f_96);
                selectTab(1);
                break;
            case R.id.middle_btn:
                middleBtn.setTextColor(Color.BLACK);
                middleBtn.setBackgroundResource(R.mipmap.edit_middle_down_btn);
                leftBtn.setTextColor(this.getResources().getColor(R.color.text_item_color));
                leftBtn.setBackgroundResource(R.mipmap.baike_btn_trans_left_f_96);
                rightBtn.setTextColor(this.getResources().getColor(R.color.text_item_color));
                rightBtn.setBackgroundResource(R.mipmap.baike_btn_trans_right_f_96);
                selectTab(2);
                break;
            case R.id.right_btn:
                leftBtn.setTextColor(this.getResources().getColor(R.color.text_item_color));
                leftBtn.setBackgroundResource(R.mipmap.baike_btn_trans_left_f_96);
                rightBtn.setTextColor(Color.BLACK);
                rightBtn.setBackgroundResource(R.mipmap.baike_btn_pink_right_f_96);
                middleBtn.setTextColor(this.getResources().getColor(R.color.text_item_color));
                middleBtn.setBackgroundResource(R.mipmap.edit_middle_up_btn);
                selectTab(3);
                break;
        }
    }

    /**
     * Passes only indexes 1 to 3 on to showFragment; any other index changes nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case 1:
                showFragment(1);
                break;
            case 2:
                showFragment(2);
                break;
            case 3:
                showFragment(3);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().remove(this);
    }
}
