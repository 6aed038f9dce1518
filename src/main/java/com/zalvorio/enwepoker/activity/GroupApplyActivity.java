/*
 * Shows a group's profile (header image over a blurred copy of it, id, name, intro, member count,
 * creation date, area and tags) and offers an apply button to users not yet in the group. The
 * Group comes from the "groupBean" intent extra or, when that is absent, from
 * GroupApi.getGroupInfo run through TaskExecutor in loadGroupInfo. fillGroupInfo renders whatever
 * groupBean holds at the moment and does nothing while it is null, so it is called both from
 * initTitle and from the load's success callback. Applying hands the group id and the incoming
 * "flag" on to GroupApplyActivity2.
 */
package com.zalvorio.enwepoker.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.ImageUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 群信息
 */

public class GroupApplyActivity extends BaseActivity {

    private TextView titleText;
    private ImageView backButton;
    private RelativeLayout topLayout;
    private ImageView headerImage;
    private LinearLayout tagLayout;
    private TextView introText;
    private TextView numText;
    private TextView createTimeText;
    private TextView addressText;
    private TextView idText;
    private Button applyButton;

    /**
     * Set either from the intent in initData or by loadGroupInfo; every display step and the apply
     * click read it.
     */
    private Group groupBean;//群信息
    private String groupId;
    /**
     * Caller tag passed through unchanged to GroupApplyActivity2, which uses it to choose the
     * screen to return to after a successful apply.
     */
    private String flag;
    private GroupApi groupApi;
    private ImageLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_apply_layout;
    }

    @Override
    protected void initViews() {

        titleText = (TextView) findViewById(R.id.txt_group_apply_title);
        backButton = (ImageView) findViewById(R.id.iv_group_back);
        topLayout = (RelativeLayout) findViewById(R.id.rl_apply_group_top);
        headerImage = (ImageView) findViewById(R.id.iv_apply_group_header);
        tagLayout = (LinearLayout) findViewById(R.id.ll_group_tag);
        introText = (TextView) findViewById(R.id.txt_group_instro);
        numText = (TextView) findViewById(R.id.txt_group_num);
        createTimeText = (TextView) findViewById(R.id.txt_group_create_time);
        addressText = (TextView) findViewById(R.id.txt_group_address);
        idText = (TextView) findViewById(R.id.txt_group_apply_id);
        applyButton = (Button) findViewById(R.id.btn_group_apply);
    }

    @Override
    protected void initTitle() {
        // Fills the views only if groupBean is already set when this runs; otherwise loadGroupInfo
        // fills them once its response arrives.
        fillGroupInfo();
    }

    private void fillGroupInfo() {
        if (groupBean != null) {
            idText.setText("ID:" + groupBean.getGroupId());
            titleText.setText(groupBean.getName());
            imageLoader = ImageLoader.getInstance();
            // The icon is loaded as a raw Bitmap instead of straight into the ImageView because
            // the same bitmap also feeds ImageUtils.setBlurredBackground for the top layout.
            Glide.with(this).load(groupBean.getIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    headerImage.setImageBitmap(resource);
                    // The header image is set whatever arrives, but the blurred background is
                    // built only from a non-null bitmap.
                    if (resource != null) {
                        ImageUtils.setBlurredBackground(GroupApplyActivity.this, resource, topLayout, 12);
                    }
                }
            });

            //群描述，没有时为群名+欢迎语
            String intro;
            if (TextUtils.isEmpty(groupBean.getIntro())) {
                intro = groupBean.getName() + getString(R.string.club_welcome);
            } else {
                intro = groupBean.getIntro();
            }
            introText.setText(intro);
            // Member count is shown as current over maximum, e.g. 5 members of 50 gives "5/50".
            numText.setText(groupBean.getMemberNum() + "/" + groupBean.getMaxNum());
            // The creation time set after this is a string of seconds, parsed and multiplied by
            // 1000 into the milliseconds the formatter takes, e.g. "60" becomes 60000; a null or
            // non-numeric value makes Long.parseLong throw NumberFormatException.
            addressText.setText(groupBean.getArea());

            //群创建时间要格式化才能显示
            createTimeText.setText(DateCardFormatUtils.formatDateWithPattern(Long.parseLong(groupBean.getCreateTime()) * 1000, "dd/MM/yyyy"));

            //标签
            ArrayList<String> noSysTags = groupBean.getNoSysTags();
            ArrayList<String> sysTags = groupBean.getSysTags();

            // Earlier chips are removed so that a second fill, such as after the network load,
            // does not append the tags twice.
            tagLayout.removeAllViews();

            // One LayoutParams with a 3dp left margin is shared by every chip; the two loops build
            // identical grey 11sp chips, non-system tags first and system tags after them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtils.dp2px(this, 3);

            // A null tag list skips its loop, and an empty one adds nothing.
            if (groupBean.getNoSysTags() != null) {
                for (String tag : noSysTags) {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(layoutParams);
                    textView.setText(tag);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    textView.setTextColor(0xffBCBCBC);
                    textView.setBackgroundResource(R.drawable.tag_bg);
                    textView.setGravity(Gravity.CENTER);
                    tagLayout.addView(textView);
                }
            }

            if (groupBean.getSysTags() != null) {
                for (String tag : sysTags) {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(layoutParams);
                    textView.setText(tag);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    textView.setTextColor(0xffBCBCBC);
                    textView.setBackgroundResource(R.drawable.tag_bg);
                    textView.setGravity(Gravity.CENTER);
                    tagLayout.addView(textView);
                }
            }


            // Users already in the group (isIn) get no apply button; everyone else sees it.
            if (groupBean.isIn()) {
                applyButton.setVisibility(View.GONE);
            } else {
                applyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initData() {
        // Created before the possible loadGroupInfo call, whose request uses it.
        groupApi = new GroupApi();
        // A Group passed in under "groupBean" is used as is. Only when it is absent is the group
        // fetched by the id extra (named "", as the QR scan passes it).
        if (getIntent().getSerializableExtra("groupBean") != null) {
            groupBean = (Group) getIntent().getSerializableExtra("groupBean");
        }
        // Both extras are read even when a groupBean was passed in, but groupId is used only when
        // it was not.
        groupId = getIntent().getStringExtra("");
        flag = getIntent().getStringExtra("flag");

        if (groupBean == null) {
            loadGroupInfo(groupId);
        }

    }

    private void loadGroupInfo(final String groupId) {
        // The loading dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupApi.getGroupInfo(groupId);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                // The response object is cast to Group, and fillGroupInfo redraws every field,
                // rebuilding the tags from scratch.
                groupBean = (Group) responseBean.getObject();
                fillGroupInfo();
            }

            @Override
            public void onFail(ResponseBean error) {
                LoadingDialog.dismissLoading();
                // On failure the views keep their layout defaults, and only the server's info
                // message is shown.
                ToastUtils.showShortToast(GroupApplyActivity.this, error.getInfo());
            }
        });
    }

    @Override
    protected void initListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // groupBean is read at click time, so a group must already have been passed in or
                // loaded; the id travels under "guid", the key GroupApplyActivity2 reads.
                bundle.putString("guid", groupBean.getGroupId());
                bundle.putString("flag", flag);
                ActivityNavigator.startActivity(GroupApplyActivity.this, GroupApplyActivity2.class, bundle);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupApplyActivity.this.finish();
            }
        });
    }
}
