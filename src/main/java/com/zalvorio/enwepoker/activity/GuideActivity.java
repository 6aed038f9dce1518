/*
 * Shows a five-page swipeable guide: each page image is animated in when its page is selected, and
 * a row of five checkbox dots marks the current page. initData inflates every page view up front,
 * and GuidePagerAdapter adds and removes those same views, so a page keeps its view across swipes.
 * The start button stores a value under "version" in PreferenceHelper and replaces this screen
 * with LoginActivity.
 */
package com.zalvorio.enwepoker.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.DepthPageTransformer;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.PreferenceHelper;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity {
    /**
     * The page count comes from this array, while the dots are five fixed checkboxes and
     * updateDots handles only positions 0 to 4.
     */
    private int[] imageIds = new int[]{ R.mipmap.boot_first_bg, R.mipmap.boot_second_bg, R.mipmap.boot_three_bg, R.mipmap.boot_four_bg, R.mipmap.boot_five_bg };
    private ViewPager viewPager;
    private Button startButton;
    private CheckBox dotOne, dotTwo, dotThree, dotFour, dotFive;
    private ArrayList<View> pageViews;
    /**
     * One animation instance shared by all pages; startPageAnimation cancels it before restarting
     * it on the new page's image.
     */
    private AnimationSet guideAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_layout;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        startButton = (Button) findViewById(R.id.btn_guide_start);
        dotOne = (CheckBox) findViewById(R.id.iv_dot_one);
        dotTwo = (CheckBox) findViewById(R.id.iv_dot_two);
        dotThree = (CheckBox) findViewById(R.id.iv_dot_third);
        dotFour = (CheckBox) findViewById(R.id.iv_dot_fourth);
        dotFive = (CheckBox) findViewById(R.id.iv_dot_five);
    }

    @Override
    protected void initData() {
        guideAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.guide_anim);
        pageViews = new ArrayList<>();
        for ( int i = 0; i < imageIds.length; i++ ) {
            // Inflated without a parent; the adapter attaches each view in instantiateItem.
            View item = LayoutInflater.from( this ).inflate( R.layout.item_guide_layout, null );
            ImageView imageView = (ImageView) item.findViewById( R.id.iv_guide );
            TextView txtOne = (TextView) item.findViewById(R.id.txt_guide_tip1);
            TextView txtTwo = (TextView) item.findViewById(R.id.txt_guide_tip2);
            // Only the first three pages set tip text, and each of them hides the second tip;
            // pages four and five keep whatever their layout defines.
            if (i==0) {
                txtOne.setText( R.string.guide_one_tip1 );
                txtTwo.setVisibility( View.GONE );
            } else if ( i== 1 ) {
                txtOne.setText( R.string.guide_two_tip1 );
                txtTwo.setVisibility( View.GONE );
            } else if ( i == 2 ) {
                txtOne.setText(R.string.guide_third_tip1);
                txtTwo.setVisibility( View.GONE );
            }
            pageViews.add( item );
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setAdapter( adapter );
        viewPager.setCurrentItem( 0 );
        pageViews.get( 0 ).setVisibility( View.VISIBLE);
        // Page 0 is animated here, while onPageSelected covers pages chosen afterwards.
        startPageAnimation( 0 );
    }

    @Override
    protected void initListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the dots first, then restarts the animation on the newly selected page.
                updateDots( position );
                startPageAnimation( position );
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initTitle() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores 261 under "version", then opens LoginActivity and finishes this screen.
                PreferenceHelper.getInstance().putInt("version", 261 );
                ActivityNavigator.startAndFinish( GuideActivity.this, LoginActivity.class );
            }
        });
    }

    private void updateDots( int position ) {
        // Exactly one dot is checked for each position from 0 to 4; any other position leaves the
        // dots unchanged.
        if ( position == 0 ) {
            dotOne.setChecked(true);
            dotTwo.setChecked(false);
            dotThree.setChecked(false);
            dotFour.setChecked(false);
            dotFive.setChecked(false);
        } else if ( position == 1) {
            dotOne.setChecked(false);
            dotTwo.setChecked(true);
            dotThree.setChecked(false);
            dotFour.setChecked(false);
            dotFive.setChecked(false);
        } else if ( position == 2 ) {
            dotOne.setChecked(false);
            dotTwo.setChecked(false);
            dotThree.setChecked(true);
            dotFour.setChecked(false);
            dotFive.setChecked(false);
        } else if ( position == 3 ) {
            dotOne.setChecked(false);
            dotTwo.setChecked(false);
            dotThree.setChecked(false);
            dotFour.setChecked(true);
            dotFive.setChecked(false);
        } else if ( position == 4) {
            dotOne.setChecked(false);
            dotTwo.setChecked(false);
            dotThree.setChecked(false);
            dotFour.setChecked(false);
            dotFive.setChecked(true);
        }
    }

    private void startPageAnimation( int position ) {
        // Cancelled first so an animation still running on the previous page does not carry on
        // while the instance is reused.
        guideAnimation.cancel();
        ImageView guideImage = (ImageView) pageViews.get( position ).findViewById( R.id.iv_guide );
        guideImage.startAnimation( guideAnimation );
        // The image resource is set on each selection, using the same index as pageViews.
        guideImage.setImageResource( imageIds[position] );
    }

    private class GuidePagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is its own key, since instantiateItem returns the view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in pageViews so it can be added
            // again.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }
}
