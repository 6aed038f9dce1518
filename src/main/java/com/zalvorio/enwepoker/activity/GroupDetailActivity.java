/*
 * Shows and manages one group's detail screen. It reads the group and its members from the local
 * GroupDao, falls back to GroupApi requests run through TaskExecutor when that cache is empty, and
 * renders the header, name, intro, tags, setting switches and a row of member avatars. Taps either
 * open other screens or send group updates; the server's reply is written back to the local store
 * and, for several changes, announced by broadcast. The fields groupInfo, members and groupId are
 * shared by the click, result and request callbacks, and groupId must be set by initData before
 * initTitle loads anything. Avatar changes flow from the camera or gallery through cropping into
 * onActivityResult and then updateGroupAvatar, while share outcomes reach the user as toasts
 * through the handler.
 */
package com.zalvorio.enwepoker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.CircleCropTransformation;
import com.zalvorio.enwepoker.customview.KickedDialog;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PhotoSelectPopupAlt;
import com.zalvorio.enwepoker.customview.SharePopupWindow;
import com.zalvorio.enwepoker.customview.TwoButtonPopup;
import com.zalvorio.enwepoker.customview.switvhbutton.SwitchButton;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.photopicker.PhotoPicker;
import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;
import com.zalvorio.enwepoker.photopicker.ui.ImageCropActivity;
import com.zalvorio.enwepoker.photopicker.ui.ImageGridActivity;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own views and for the popups it creates, which receive this
 * activity as their listener. It is also the PlatformActionListener that ShareSDK reports share
 * outcomes to.
 */
public class GroupDetailActivity extends BaseActivity
        implements View.OnClickListener, PlatformActionListener {
    private ImageLoader imageLoader;
    /**
     * Local store for group and member rows. It is read at startup and updated after every
     * successful server change.
     */
    private GroupDao groupStore;
    private GroupApi groupService;
    /**
     * Snapshot of the group being shown. Successful server replies and the tag-editor result
     * replace it whole; only the intro-edit result changes a field in place.
     */
    private Group groupInfo;
    /**
     * Cached member list. loadMembers clears and refills this same instance, so it must be a
     * non-null, mutable list. DataCache hands this instance to other screens.
     */
    private ArrayList<GroupMember> members;
    /**
     * Id of the group shown, read from the launching intent. Every request, table name and
     * broadcast extra on this screen uses it.
     */
    private String groupId;

    //view
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView groupHeader;
    private ImageView headerEditButton;
    private TextView nameText;
    private ImageView nameEditButton;
    private LinearLayout tagLayout;
    private TextView introText;
    private RelativeLayout introLayout;
    private RelativeLayout memberManagerLayout;
    private TextView memberNumText;
    private LinearLayout memberLayout;
    private RelativeLayout managerSettingLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout privateSettingLayout;
    private RelativeLayout barcodeLayout;
    private TextView clearHistoryText;

    /**
     * Created on the first header tap and reused afterwards.
     */
    private PhotoSelectPopupAlt photoPopup;
    /**
     * Created on the first tap of the more button. Its first-button label is fixed from the
     * ownership check made at that moment.
     */
    private TwoButtonPopup morePopup;
    private SwitchButton privateSwitch;
    private SwitchButton createGameSwitch;
    private LinearLayout settingLayout;
    private String shareUrl = "http://app.example/openapp.php?";


    //share
    private SharePopupWindow sharePopup;

    private TextView cityText;
    /**
     * Last intro text shown. refreshMembers and the edit results read it to decide whether the
     * intro is empty.
     */
    private String introCache;
    private TextView groupIdText;
    private SwitchButton disturbSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_group_detail_back);
        moreButton = (ImageView) findViewById(R.id.iv_group_detail_more);
        groupHeader = (ImageView) findViewById(R.id.iv_group_header);
        headerEditButton = (ImageView) findViewById(R.id.iv_group_header_edit);
        nameText = (TextView) findViewById(R.id.txt_group_name);
        nameEditButton = (ImageView) findViewById(R.id.iv_group_edit_name);
        tagLayout = (LinearLayout) findViewById(R.id.ll_group_tag);
        introText = (TextView) findViewById(R.id.txt_group_instro);
        introLayout = (RelativeLayout) findViewById(R.id.rl_group_instro);
        memberManagerLayout = (RelativeLayout) findViewById(R.id.rl_group_member_manager);
        memberNumText = (TextView) findViewById(R.id.txt_group_member_num);
        memberLayout = (LinearLayout) findViewById(R.id.ll_group_member);
        managerSettingLayout = (RelativeLayout) findViewById(R.id.rl_group_manager_setting);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_group_share);
        privateSettingLayout = (RelativeLayout) findViewById(R.id.rl_group_private_setting);
        barcodeLayout = (RelativeLayout) findViewById(R.id.rl_group_barcode);
        clearHistoryText = (TextView) findViewById(R.id.txt_group_clear_history);
        privateSwitch = (SwitchButton) findViewById(R.id.splitbutton_private);
        createGameSwitch = (SwitchButton) findViewById(R.id.splitbutton_create_game);
        settingLayout = (LinearLayout) findViewById(R.id.ll_group_seting);
        cityText = (TextView) findViewById(R.id.txt_city_name);
        disturbSwitch = (SwitchButton) findViewById(R.id.splitbutton_distub);
        groupIdText = (TextView) findViewById(R.id.txt_group_id);
    }

    /**
     * Sets up the helpers and the first render. A cached group and cached members are shown at
     * once, and each is fetched from the server only when its cache has nothing.
     */
    @Override
    protected void initTitle() {
        imageLoader = ImageLoader.getInstance();
        groupStore = new GroupDao();
        groupService = new GroupApi();

        //show group info
        //show group member
        groupInfo = groupStore.getGroup(groupId);

        if (groupInfo == null) {
            loadGroupInfo(groupId);
        } else {
            refreshGroupInfo();
        }

        // getGroupMembers must return a list, not null. An empty list, rather than null, is what
        // triggers the network load.
        members = groupStore.getGroupMembers(groupId);
        if (members.size() == 0) {
            loadMembers(groupId);
        } else {
            refreshMembers();
        }

        //init share config
        sharePopup = new SharePopupWindow(this, new ShareClickListener(), "0", "1", 2);
        groupIdText.setText(""+groupId);
    }

    /**
     * Fetches the group from the server behind a loading dialog. On success it saves the group
     * locally and renders it; on failure it shows the server's message.
     */
    private void loadGroupInfo(final String id) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupService.getGroupInfo(id);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                groupInfo = (Group) response.getObject();
                // Saved before rendering, so the local copy exists even if rendering fails
                // partway.
                groupStore.saveGroup(groupInfo);
                refreshGroupInfo();

            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, response.getInfo());
            }
        });
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("");
    }

    /**
     * Renders groupInfo into the header, name, intro, member count, area, tags and the three
     * switches. It also wires the switch listeners that send changes to the server.
     */
    private void refreshGroupInfo() {
        // The initial states are set without firing events and before the listeners are attached,
        // so rendering never sends an update request. isOpen and isAuth are strings parsed as
        // integers, and only 1 counts as on.
        privateSwitch.setCheckedImmediatelyNoEvent(Integer.parseInt(groupInfo.isOpen()) == 1);
        createGameSwitch.setCheckedImmediatelyNoEvent(Integer.parseInt(groupInfo.isAuth()) == 1);
        disturbSwitch.setCheckedImmediatelyNoEvent(groupInfo.getDisturb() == 1);
        // Each toggle sends its own request at once; there is no save button.
        privateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePrivate(isChecked);
            }
        });
        createGameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCreateGame(isChecked);
            }
        });
        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateDisturb(isChecked);
            }
        });
        // A group with no icon leaves the header showing whatever it already had.
        if (!TextUtils.isEmpty(groupInfo.getIcon())) {
            Glide.with(this)
                    .load(groupInfo.getIcon())
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                            if (resource != null) {
                                groupHeader.setImageBitmap(resource);
                            }

                        }
                    });
        }
        nameText.setText(groupInfo.getName());
        introCache = groupInfo.getIntro();
        // Text over 50 characters is not cut. The full text gets "....." appended, so a
        // 60-character intro shows as 65 characters.
        if (introCache.length() > 50) {
            introText.setText(introCache + ".....");
        } else {
            introText.setText(introCache);
        }

        // refreshMembers later overwrites this label with the size of the local member list.
        memberNumText.setText(groupInfo.getMemberNum() + " People");
        cityText.setText(groupInfo.getArea());
        //show tag
        refreshTags(groupInfo);
    }

    /**
     * Rebuilds the tag row from scratch: non-system tags first, then system tags. Each tag is a
     * white 11sp label on the tag background.
     */
    private void refreshTags(Group groupInfo) {
        // Clearing first keeps repeated refreshes, such as after a tag edit, from stacking
        // duplicate tags.
        tagLayout.removeAllViews();
        // One LayoutParams object is shared by all tag views, so every tag gets the same margins
        // of 3dp to the left and 5dp on top.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dp2px(this, 3);
        params.topMargin = DensityUtils.dp2px(this, 5);
        if (groupInfo.getNoSysTags() != null) {
            for (String label : groupInfo.getNoSysTags()) {
                TextView txt = new TextView(this);
                txt.setLayoutParams(params);
                txt.setText(label);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                txt.setTextColor(getResources().getColor(R.color.white));
                txt.setBackgroundResource(R.drawable.tag_bg);
                // The padding is in raw pixels, unlike the margins, which are converted from dp.
                txt.setPadding(10, 5, 10, 5);
                tagLayout.addView(txt);
            }
        }
        if (groupInfo.getSysTags() != null) {
            for (String label : groupInfo.getSysTags()) {
                TextView txt = new TextView(this);
                txt.setLayoutParams(params);
                txt.setText(label);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                txt.setTextColor(getResources().getColor(R.color.white));
                txt.setBackgroundResource(R.drawable.tag_bg);
                txt.setPadding(10, 5, 10, 5);
                tagLayout.addView(txt);
            }
        }
    }

    //refresh members
    private void refreshMembers() {
        // Redraws the member row and shows or hides the member-only controls. The count shown is
        // the size of the local list, not the group's stored memberNum.
        memberNumText.setText(members.size() + " People");
        int screenWidth = DensityUtils.getScreenWidth(this);
        int imageSize = DensityUtils.dp2px(this, 50);
        int imagePading = DensityUtils.dp2px(this, 10);

        // Number of 50dp avatar slots (with 10dp spacing) that fit across the screen. For example,
        // a 1080px screen at 3x density gives 150px + 30px = 180px per slot, so 6 slots.
        int rowCount = screenWidth / (imageSize + imagePading);
        // Header editing, manager setting, private setting and the settings block are shown only
        // to users whose own entry in members has a non-zero role.
        if (isGroupMember()) {
            headerEditButton.setVisibility(View.VISIBLE);
            managerSettingLayout.setVisibility(View.VISIBLE);
            privateSettingLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.VISIBLE);
            groupHeader.setClickable(true);
        } else {
            headerEditButton.setVisibility(View.GONE);
            managerSettingLayout.setVisibility(View.GONE);
            privateSettingLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.GONE);
            groupHeader.setClickable(false);
            // Non-members get the intro text re-applied, with the same "....." rule as
            // refreshGroupInfo.
            if (TextUtils.isEmpty(introCache)) {
                introText.setText("");
            } else {
                if (groupInfo.getIntro().length() > 50) {
                    introText.setText(groupInfo.getIntro() + ".....");
                } else {
                    introText.setText(groupInfo.getIntro());
                }
            }
        }
        // Shrinks the row when the members plus the add button fit. With 6 slots and 3 members, 3
        // <= 5, so the row becomes 4 slots: 3 avatars and the add button. With 10 members it stays
        // 6: 5 avatars and the add button.
        if (members.size() <= rowCount - 1) {
            rowCount = members.size() + 1;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                imageSize, imageSize);
        params.leftMargin = imagePading;
        params.topMargin = DensityUtils.dp2px(this, 5);
        // Cleared before adding, since this runs again after every member reload.
        memberLayout.removeAllViews();
        for (int i = 0; i < rowCount; i++) {
            CircularImageView headerImage = new CircularImageView(this);
            headerImage.setLayoutParams(params);
            headerImage.setScaleType(ImageView.ScaleType.CENTER);
            // The last slot is always the add-member button, so it takes one slot from the avatar
            // count.
            if (i == rowCount - 1) {
                headerImage.setImageResource(R.mipmap.add_group_member);
                //add click event to add group member
                headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //add group member
                        Bundle bundle = new Bundle();
                        bundle.putString("", groupInfo.getGroupId());

                        // The member list goes through DataCache instead of the Bundle. The invite
                        // screen can only read it while this activity still holds the list.
                        DataCache.put("", members);
                        bundle.putInt("type", 0);
                        ActivityNavigator.startActivity(GroupDetailActivity.this, GroupInviteMemberActivity.class, bundle);
                    }
                });
            } else {
                GroupMember member = members.get(i);
                // The current user's slot shows the head picture from the logged-in profile
                // instead of the icon stored on the member record.
                if(member.getUid().equals(String.valueOf(TApplication.getUserInfo().getUid()))){
                    // Glide loads are started only on the main thread; otherwise the slot stays
                    // without an image.
                    if (Util.isOnMainThread()) {
                        Glide.with(this)
                                .load(TApplication.getUserInfo().getHead())
                                .asBitmap()
                                .error(R.mipmap.head_default)
                                .transform(new CircleCropTransformation(this))
                                .into(headerImage);

                    }
                }else{
                    if (Util.isOnMainThread()) {
                        Glide.with(this)
                                .load(member.getIcon())
                                .asBitmap()
                                .error(R.mipmap.head_default)
                                .transform(new CircleCropTransformation(this))
                                .into(headerImage);

                    }
                }

            }
            memberLayout.addView(headerImage);
        }
    }

    /**
     * Fetches the member list without a loading dialog. On success it replaces the local rows and
     * the in-memory list and redraws. A failure leaves the cache and the view unchanged.
     */
    private void loadMembers(final String id) {
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupService.getGroupMembers(id);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                ArrayList<GroupMember> requests = (ArrayList<GroupMember>) response.getObject();
                groupStore.saveGroupMembers(requests);
                members.clear();
                // Refilled in place rather than reassigned, so references already handed out
                // through DataCache see the new members.
                members.addAll(requests);
                refreshMembers();
            }

            @Override
            public void onFail(ResponseBean response) {
            }
        });
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        //refresh members info
        if (intent.getAction().equals("com.qf.cpfans.remove_group_member")) {
            loadMembers(groupId);
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        groupHeader.setOnClickListener(this);
        nameEditButton.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        memberManagerLayout.setOnClickListener(this);
        managerSettingLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        barcodeLayout.setOnClickListener(this);
        clearHistoryText.setOnClickListener(this);
    }

    /**
     * Sends the open/private flag and stores the group the server returns. The switch already
     * shows the new state, so nothing is re-rendered. A failure only shows the message, and the
     * switch is not moved back.
     */
    private void updatePrivate(final boolean isPrivate) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // Only the seventh argument carries a value; the rest are null or -1, as in the
                // other setGroupInfo calls here.
                return groupService.setGroupInfo(groupId, null, null, null,
                        null, null, isPrivate ? 1 : 0, null, -1);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                groupInfo = (Group) response.getObject();
                groupStore.updateGroup(groupInfo);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, response.getInfo());
            }
        });
    }

    /**
     * Same flow as updatePrivate, but the value goes in the last argument and the seventh is -1.
     */
    private void updateCreateGame(final boolean isCreateGame) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupService.setGroupInfo(groupId, null, null, null,
                        null, null, -1, null, isCreateGame ? 1 : 0);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                groupInfo = (Group) response.getObject();
                groupStore.updateGroup(groupInfo);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, response.getInfo());
            }
        });
    }

    /**
     * Sends the do-not-disturb flag. On success it mirrors the value into both the group row and
     * the chat conversation record, so the conversation list follows the setting.
     */
    private void updateDisturb(final boolean isDisturb) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupService.setGroupMessageDisturb(
                        groupId, isDisturb ? 1 : 0);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                String result = (String) response.getObject();
                groupStore.updateGroupNotify(groupId, isDisturb ? 1 : 0);
                MessageDao.getInstance().setConversationDisturb("" + groupId, isDisturb ? "1" : "0");
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, response.getInfo());
            }
        });
    }

    /**
     * Owner means the current user's member entry has role 2. It returns false while members is
     * still empty, for example before loadMembers has finished.
     */
    private boolean isOwner() {
        for (GroupMember member : members) {
            if (member.getRole() == 2
                    && member.getUid().equals("" + TApplication.getUserInfo().getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any non-zero role counts, so owners (role 2) are also members here. A user not in the list,
     * or with role 0, is not.
     */
    private boolean isGroupMember() {
        for (GroupMember member : members) {
            if (member.getRole() != 0
                    && member.getUid().equals("" + TApplication.getUserInfo().getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One switch handles this screen's views and the buttons inside the more, photo and share
     * popups.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_group_detail_back:
                finish();
                break;
            case R.id.iv_group_detail_more:
                // Built once, so the owner or non-owner label stays as first decided even if the
                // members list changes later.
                if (morePopup == null) {
                    morePopup = new TwoButtonPopup(this, this, "1");
                    if (isOwner()) {
                        morePopup.setFirstTextRes(R.string.group_detail_throw);
                    } else {
                        morePopup.setFirstTextRes(R.string.group_detail_exit);
                        morePopup.hideSecondButton();
                    }
                }
                morePopup.toggle(getWindow().getDecorView());
                break;
            // There is no break here: the second popup button dismisses the popup and then runs
            // the name-edit case below, opening the tag editor.
            case R.id.btn_second:
                morePopup.dismiss();
            case R.id.iv_group_edit_name:
                //update info
                Bundle bundle = new Bundle();
                ArrayList<String> tags = new ArrayList<>();
                // The editor receives system tags first and then non-system tags, the reverse of
                // the display order in refreshTags.
                if (groupInfo.getSysTags() != null && groupInfo.getSysTags().size() > 0) {
                    tags.addAll(groupInfo.getSysTags());
                }
                if (groupInfo.getNoSysTags() != null && groupInfo.getNoSysTags().size() > 0) {
                    tags.addAll(groupInfo.getNoSysTags());
                }
                bundle.putStringArrayList("tags", tags);
                bundle.putSerializable("group", groupInfo);
                bundle.putBoolean("ismanager", isGroupMember());
                // Request code 17 comes back through the tag-edit branch of onActivityResult.
                ActivityNavigator.startActivityForResult(this, GroupTagEditActivity.class, bundle,
                        17);
                break;
            case R.id.btn_first:
                morePopup.dismiss();
                // The dialog text and the action both depend on ownership. Owners dissolve the
                // group and others leave it, and isOwner is checked again when the confirm button
                // is pressed.
                KickedDialog dialog = new KickedDialog(this);
                dialog.setTitleText(getString(R.string.tip));
                if (isOwner()) {
                    dialog.setContentText(getString(R.string.dissolve_club));
                } else {
                    dialog.setContentText(getString(R.string.delete_club));
                }
                dialog.setDismissable(true);
                dialog.setListener(new KickedDialog.KickedDialogListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        if (isOwner()) {
                            dissolveGroup();
                        } else {
                            exitGroup();
                        }
                    }
                });
                dialog.show();
                break;
            // Opens the photo source popup, whose camera and gallery buttons are handled by the
            // next two cases.
            case R.id.iv_group_header:
                if (photoPopup == null) {
                    photoPopup = new PhotoSelectPopupAlt(this, this);
                }
                photoPopup.toggle(getWindow().getDecorView());
                break;
            case R.id.btn_select_take_camera:
                photoPopup.dismiss();
                openCamera();
                break;
            case R.id.btn_select_local:
                photoPopup.dismiss();
                // The picker state is reset before a fresh gallery pick. Request 100 returns with
                // result code 1004 and the chosen items.
                PhotoPicker.getInstance().reset();
                startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
                break;
            case R.id.rl_group_member_manager:
                //open group member manager
                Bundle bundle1 = new Bundle();
                // Passes the members through DataCache and the group id in the Bundle. Request
                // code 16 has no branch in onActivityResult.
                DataCache.put("", members);
                bundle1.putInt("type", 0);
                bundle1.putString("", groupId);
                ActivityNavigator.startActivityForResult(this, GroupMemberListActivity.class, bundle1, 16);
                break;
            case R.id.rl_group_manager_setting:
                //if is manager, open group manager setting
                //pass args
                Bundle bundle2 = new Bundle();
                // Unlike the other screens, the manager screen gets the member list serialized
                // into the Bundle.
                bundle2.putSerializable("memberList", members);
                bundle2.putString("", groupId);
                ActivityNavigator.startActivity(this, GroupManagerActivity.class, bundle2);
                break;
            case R.id.rl_group_barcode:
                //open club bar code
                Bundle bundle3 = new Bundle();
                bundle3.putString("head", groupInfo.getIcon());
                bundle3.putString("nickname", groupInfo.getName());
                bundle3.putString("uid", groupId);
                bundle3.putInt("type", 2);
                ActivityNavigator.startActivity(this, MyClubBarCodeActivity.class, bundle3);
                break;
            case R.id.rl_group_share:
                sharePopup.toggle(getWindow().getDecorView());
                break;
            case R.id.rl_group_instro:
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("group", groupInfo);
                bundle4.putBoolean("ismanager", isGroupMember());
                // Request code 18 comes back as the intro-edit branch of onActivityResult.
                ActivityNavigator.startActivityForResult(this, GroupInstroEdit.class, bundle4, 18);
                break;
            case R.id.txt_group_clear_history:
                KickedDialog dialog1 = new KickedDialog(this);
                dialog1.setTitleText(getString(R.string.tip));
                dialog1.setContentText(getString(R.string.delete_club));
                dialog1.setDismissable(true);
                dialog1.setListener(new KickedDialog.KickedDialogListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // Deletes the group's chat table and clears the conversation preview. It
                        // then broadcasts the group id so other screens can drop their copy of the
                        // history.
                        MessageDao.getInstance().dropTable("chat_" + groupId);
                        MessageDao.getInstance().updateConversationMsg("" + groupId, "", "0");
                        Intent intent = new Intent("com.qf.cpfans.remove_history");
                        intent.putExtra("fuid", groupId);
                        sendBroadcast(intent);
                    }
                });
                dialog1.show();
                break;
        }
    }

    /**
     * EasyPermissions calls this method again after permission request 17 is granted. That code
     * lives apart from activity request 17, which is the tag editor.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(17)
    private void openCamera() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            PhotoPicker.getInstance().setCrop(true);
            // The photo comes back as request 1001, which adds it to the gallery and sends it to
            // cropping.
            PhotoPicker.getInstance().takePicture(this, 1001);
        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.permission_camera),
                    17, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        PhotoPicker.getInstance().setCrop(true);
        PhotoPicker.getInstance().takePicture(this, 1001);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        KickedDialog dialog = new KickedDialog(this);
        dialog.setTitleText(getString(R.string.permission_title));
        dialog.setContentText(getString(R.string.permission_camera));
        dialog.setDismissable(false);
        dialog.setLeftText(getString(R.string.permission_btn_cancel));
        dialog.setRightText(getString(R.string.permission_btn_setting));
        dialog.setListener(new KickedDialog.KickedDialogListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // If no settings activity can be started, the exception is dropped and the dialog
                // simply closes.
                try {
                    final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        dialog.show();
    }

    /**
     * Maps the share popup's buttons to ShareSDK platform names.
     */
    private class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wechat_text:
                    shareToPlatform(Wechat.NAME);
                    break;
                case R.id.wechat_fri_text:
                    shareToPlatform(WechatMoments.NAME);
                    break;
                case R.id.qq_fri_text:
                    shareToPlatform(QQ.NAME);
                    break;
            }
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform.getName().equals(Wechat.NAME)) {

            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {

            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(QQ.NAME)) {

            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);

    }

    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    /**
     * Builds share parameters pointing to a page for this group and shares through the chosen
     * platform. The results arrive in onComplete, onError or onCancel.
     */
    private void shareToPlatform(String platformName) {
        //share app
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle(getString(R.string.share_app_title));
        sp.setText(getString(R.string.share_content));
        // The app icon is decoded again for every share.
        sp.setImageData(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon));
        String url = "https://app.example/share_openapp.php?gid=" + groupId;
        sp.setUrl(url);
        // Only QQ gets a title link and a remote image URL in addition to the page URL.
        if (platformName.equals(QQ.NAME)) {
            sp.setTitleUrl(url);
            sp.setImageUrl("http://app.example/icon.png");
        }
        Platform plat = ShareSDK.getPlatform(platformName);
        plat.setPlatformActionListener(this);
        plat.share(sp);

        sharePopup.dismiss();
    }

    /**
     * Toasts are posted through this Handler so they run on the main looper it was created on. The
     * codes are 1–3 for success per platform, 5 for cancel and 6 for failure; any other code is
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(GroupDetailActivity.this, R.string.weixin_share_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(GroupDetailActivity.this, R.string.weixin_circle_of_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(GroupDetailActivity.this, R.string.qq_share_app_success, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(GroupDetailActivity.this, R.string.app_share_cancel, Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(GroupDetailActivity.this, R.string.app_share_fail, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    /**
     * Process-wide map used to hand objects to the next activity without serializing them. Entries
     * are weakly held, so a value survives only while something else still references it.
     */
    public static class DataCache {
        public static final Map<String, WeakReference<Object>> cache
                = new HashMap<>();

        public static void put(String key, Object data) {
            cache.put(key, new WeakReference<>(data));
        }

        public static Object get2(String key) {
            // Returns null once the value has been collected. A key that was never put makes
            // cache.get return null, so this call then throws NullPointerException.
            return cache.get(key).get();
        }
    }

    /**
     * Disbands the group on the server. On success it removes the group, its members, its
     * conversation and its chat table locally, then broadcasts the exit action with the group id.
     */
    private void dissolveGroup() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                return groupService.disbandGroup(groupId);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, R.string.toast_dissolve_group_success);
                // finish only schedules the activity's end, so the local cleanup and broadcast
                // below still run.
                GroupDetailActivity.this.finish();
                groupStore.deleteGroup(groupId);
                groupStore.deleteGroupMembers(groupId);
                MessageDao.getInstance().deleteConversation("" + groupId);
                MessageDao.getInstance().dropTable("chat_" + groupId);
                Intent intent = new Intent("com.qf.cpfans.exit_group");
                intent.putExtra("", groupId);
                GroupDetailActivity.this.sendBroadcast(intent);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, response.getInfo());
            }
        });
    }

    /**
     * Leaves the group, with the same local cleanup and broadcast as dissolveGroup; here the
     * activity finishes last.
     */
    private void exitGroup() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupService.exitGroup(groupId);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, R.string.toast_exit_group_success);
                groupStore.deleteGroup(groupId);
                groupStore.deleteGroupMembers(groupId);
                MessageDao.getInstance().deleteConversation("" + groupId);
                MessageDao.getInstance().dropTable("chat_" + groupId);
                Intent intent = new Intent("com.qf.cpfans.exit_group");
                intent.putExtra("", groupId);
                GroupDetailActivity.this.sendBroadcast(intent);
                GroupDetailActivity.this.finish();
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, response.getInfo());
            }
        });
    }

    /**
     * Sends the cropped image's path as the new icon. It shows the icon from the server's reply,
     * updates the local row and broadcasts the new group so other screens refresh.
     */
    private void updateGroupAvatar(final String avatarUrl) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return groupService.setGroupInfo(groupId, null, avatarUrl,
                        null, null, null, -1, null, -1);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                groupInfo = (Group) response.getObject();
                // This reload uses Universal Image Loader, while refreshGroupInfo loads the header
                // through Glide.
                imageLoader.displayImage(groupInfo.getIcon(), groupHeader, ImageOptions.create());
                groupStore.updateGroup(groupInfo);
                //send broadcast to refresh group info
                Intent intent = new Intent("com.qf.cpfans.receive.update_group_info");
                intent.putExtra("groupBean", groupInfo);
                sendBroadcast(intent);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupDetailActivity.this, response.getInfo());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    PhotoPicker photoPicker = PhotoPicker.getInstance();
                    PhotoPicker.addToGallery(this, photoPicker.getTakeImageFile());
                    PhotoItem photoItem = new PhotoItem();
                    // The captured file becomes the single selected item at index 0, which the
                    // crop screen then works on.
                    photoItem.path = photoPicker.getTakeImageFile().getAbsolutePath();
                    photoPicker.clearSelectedImages();
                    photoPicker.addSelectedImageItem(0, photoItem, true);
                    // Crop uses request 100, the same as a gallery pick, so both paths end in the
                    // 1004 branch below.
                    startActivityForResult(new Intent(this, ImageCropActivity.class), 100);
                    break;
                case 17:
                    //edit tag success
                    groupInfo = (Group) data.getSerializableExtra("groupBean");
                    if (groupInfo != null) {
                        introCache = groupInfo.getIntro();
                        nameText.setText(groupInfo.getName());
                        if (TextUtils.isEmpty(introCache)) {
                            introText.setText("");
                        } else {
                            introText.setText(introCache);
                        }
                        //refresh tags
                        refreshTags(groupInfo);
                        groupStore.updateGroup(groupInfo);
                    }
                    Intent intent1 = new Intent("com.qf.cpfans.receive.update_group_info");
                    intent1.putExtra("groupBean", groupInfo);
                    sendBroadcast(intent1);
                    break;
                case 18:
                    // Only the view and the in-memory group are updated here; nothing is written
                    // to the local store in this branch.
                    introCache = data.getStringExtra("instro");
                    groupInfo.setIntro(introCache);
                    introText.setText(introCache);
                    break;
            }
        } else if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                ArrayList<PhotoItem> selected = (ArrayList<PhotoItem>) data.getSerializableExtra("extra_result_items");
                // Only the first selected item is used.
                String avatarUrl = selected.get(0).path;
                updateGroupAvatar(avatarUrl);
            } else {
                // Any other 1004 result, or one without data, just asks the user to choose a
                // picture.
                Toast.makeText(this, R.string.select_picture, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the requests tracked by the application-level Glide manager, guarded to run only
        // on the main thread.
        if (Util.isOnMainThread()) {
            Glide.with(getApplicationContext()).pauseRequests();

        }

    }
}
