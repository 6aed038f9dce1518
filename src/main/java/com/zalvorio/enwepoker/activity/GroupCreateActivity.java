/*
 * Collects a new group's name, city, avatar and one to four tags, then creates the group through
 * GroupApi.createGroup and returns the resulting Group to the caller under "groupBean". tagList
 * holds the tag texts with a trailing "add" placeholder, and selectedTags holds positions in it,
 * so each insertion keeps the placeholder last and the names are looked up from positions only on
 * submit. The avatar comes from the camera (request 1001, then a crop with request 100) or the
 * gallery (request 100), and the city from the located city, a "cityname" extra or CountryActivity
 * (request 1005). A TextWatcher caps the name's weighted length while typing, and validateForm
 * checks every field before the request.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.customview.KickedDialog;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.PhotoSelectPopupAlt;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.flowlayout.FlowLayout;
import com.zalvorio.enwepoker.customview.flowlayout.TagAdapter;
import com.zalvorio.enwepoker.customview.flowlayout.TagFlowLayout;
import com.zalvorio.enwepoker.fragment.EditDialogFragment;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.photopicker.PhotoPicker;
import com.zalvorio.enwepoker.photopicker.bean.PhotoItem;
import com.zalvorio.enwepoker.photopicker.ui.ImageCropActivity;
import com.zalvorio.enwepoker.photopicker.ui.ImageGridActivity;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 创建群信息
 */

public class GroupCreateActivity extends BaseFragmentActivity implements View.OnClickListener, EditDialogFragment.OnConfirmListener {

    //控件
    private TitleView titleView;
    private ImageView avatarImage;
    private ImageView editAvatarIcon;
    private EditText nameEdit;
    private TextView addressText;
    private TextView memberCountText;
    private RelativeLayout addressLayout;
    private TagFlowLayout tagFlowLayout;//标签布局&适配器
    /**
     * Tag texts shown by tagFlowLayout; the last entry is the "add" placeholder, which
     * TagListAdapter draws as an icon.
     */
    private List<String> tagList;
    private TagListAdapter tagAdapter;

    //数据
    private String groupName;
    private String cityName;
    /**
     * Local file path of the picked or cropped photo; null until one is chosen, and passed as is
     * to createGroup.
     */
    private String avatarPath;
    /**
     * Positions in tagList, not names, so they depend on where tags are inserted.
     */
    private Set<Integer> selectedTags;
    /**
     * Rebuilt from selectedTags on each submit.
     */
    private ArrayList<String> selectedTagNames;
    private PhotoSelectPopupAlt avatarPopup;
    private UserApi cityHelper;
    private EditDialogFragment tagInputDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_create;
    }

    @Override
    protected void findViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        avatarImage = (ImageView) findViewById(R.id.iv_group_header);
        editAvatarIcon = (ImageView) findViewById(R.id.iv_group_create_edit);
        nameEdit = (EditText) findViewById(R.id.et_group_create_name);
        addressText = (TextView) findViewById(R.id.et_group_create_address);
        memberCountText = (TextView) findViewById(R.id.txt_group_num);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_group_create_address_change);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.view_group_create_tag);
    }

    @Override
    protected void initData() {
        titleView.setTitle(R.string.create_group_title);
        titleView.setRightText(R.string.create_group_complete);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setLeftImageFinish(this);
        titleView.setRightTxtClickListener(this);

        tagList = new ArrayList<String>();
        // The placeholder goes in first; loaded tags are inserted in front of it and user tags
        // just before it.
        tagList.add("add");
        selectedTags = new HashSet<Integer>();
        selectedTagNames = new ArrayList<String>();
        tagAdapter = new TagListAdapter(tagList);
        tagFlowLayout.setAdapter(tagAdapter);

        cityHelper = new UserApi();
        // The located city (TApplication session id) is the default city.
        if (!TextUtils.isEmpty(((TApplication) getApplication()).getLocatedCity())) {
            addressText.setText(((TApplication) getApplication()).getLocatedCity());
            // cityName is overwritten by the extra read just below, so this assignment only
            // matters through the fallback there.
            cityName = ((TApplication) getApplication()).getLocatedCity();
        } else {
            addressText.setText(R.string.unknown_text);
        }
        // A non-empty "cityname" extra overrides the default; otherwise cityName falls back to
        // the located city.
        cityName = getIntent().getStringExtra("cityname");
        if (!TextUtils.isEmpty(cityName)) {
            addressText.setText(cityName);
        } else {
            cityName = ((TApplication) getApplication()).getLocatedCity();
        }

        loadTags();
    }

    /**
     * 加载群标签
     */
    private void loadTags() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                GroupApi api = new GroupApi();
                return api.getSystemTags();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ArrayList<String> strings = (ArrayList<String>) responseBean.getObject();
                // Server tags are inserted at position 0 in their own order, which shifts every
                // existing position by the number of tags added.
                tagList.addAll(0, strings);
                tagAdapter.notifyDataChanged();
            }

            @Override
            public void onFail(ResponseBean error) {
                LoadingDialog.dismissLoading();
                String[] defaultTags = getResources().getStringArray(R.array.default_group_tags);
                for (String tag : defaultTags) {
                    // Each default tag is inserted at 0, which reverses the array's order: [A, B,
                    // C] becomes [C, B, A, "add"].
                    tagList.add(0, tag);
                }
                tagAdapter.notifyDataChanged();
            }
        });
    }

    @Override
    public void onConfirm(String content) {
        // Adds the new tag just before the placeholder and selects it only while fewer than 4 tags
        // are selected; e.g. [A, B, "add"] becomes [A, B, X, "add"] and X sits at size - 2 = 2.
        // Unlike the listener set in setListeners, this one does no duplicate check.
        tagList.add(tagList.size() - 1, content);
        if (selectedTags.size() >= 4) {
            tagAdapter.setSelectedItems(selectedTags);
            // At the limit the new tag stays unselected; the selection is re-applied and the
            // layout redrawn so the new chip appears.
            tagAdapter.notifyDataChanged();
        } else {
            selectedTags.add(tagList.size() - 2);
            tagAdapter.setSelectedItems(selectedTags);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_group_header://上传照片
                // Created on first use with this activity as its click listener; the camera and
                // local cases below dismiss it, so they rely on it existing.
                if (avatarPopup == null) {
                    avatarPopup = new PhotoSelectPopupAlt(this, this);
                }
                avatarPopup.toggle(getWindow().getDecorView());
                break;
            case R.id.rl_group_create_address_change:
                // CountryActivity answers with "cityname", read in onActivityResult under 1005.
                ActivityNavigator.startActivityForResult(GroupCreateActivity.this, CountryActivity.class, 1005);
                break;
            case R.id.txt_title_right://创建

                if (validateForm()) {
                    //连接服务器创建
                    selectedTagNames.clear();
                    // selectedTags is a HashSet, so the names are collected in no fixed order.
                    for (Integer index : selectedTags) {
                        selectedTagNames.add(tagList.get(index));
                    }
                    createGroup(groupName, cityName, avatarPath, selectedTagNames);
                }
                break;
            case R.id.btn_select_take_camera:
                avatarPopup.dismiss();
                takePhoto();
                break;
            case R.id.btn_select_local:
                avatarPopup.dismiss();
                // Clears the shared PhotoPicker selection before the grid opens; the grid's result
                // comes back under request 100.
                PhotoPicker.getInstance().clearSelection();
                Intent intent = new Intent(GroupCreateActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 100);
                break;
        }
    }

   

    /**
     * EasyPermissions calls this method again once the camera permission requested with code 17 is
     * granted.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(17)
    private void takePhoto() {
        // 检查相机的申请权限
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, "android.permission.CAMERA")) {
            PhotoPicker.getInstance().setShowCamera(true);
            // The camera's result returns as request 1001 and is sent on to cropping.
            PhotoPicker.getInstance().openCamera(this, 1001);
        } else {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.permission_camera), 17, new String[]{"android.permission.CAMERA"});
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The grant callback opens the camera with the same 1001 request code as takePhoto.
        PhotoPicker.getInstance().setShowCamera(true);
        PhotoPicker.getInstance().openCamera(this, 1001);
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The dialog cannot be dismissed by tapping outside; the left button has no action of its
        // own, and the right one opens the system settings.
        KickedDialog kickedDialog = new KickedDialog(this);
        kickedDialog.setTitleText(getString(R.string.permission_title));
        kickedDialog.setContentText(getString(R.string.permission_camera));
        kickedDialog.setDismissable(false);
        kickedDialog.setLeftText(getString(R.string.permission_btn_cancel));
        kickedDialog.setRightText(getString(R.string.permission_btn_setting));

        kickedDialog.setListener(new KickedDialog.KickedDialogListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                try {
                    // Any exception while starting the settings screen is swallowed, leaving the
                    // user on this screen.
                    Intent intent = new Intent("android.settings.SETTINGS");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        kickedDialog.show();
    }


    private boolean validateForm() {
        //名称：非空且不能超过12个中文字符
        groupName = nameEdit.getText().toString().trim();
        // Checks run in order and only the first failure is shown: empty name, name over 24 by
        // getByteLength, no tags, more than 4 tags, then empty city.
        boolean isValid = false;
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.showShortToast(this, R.string.create_group_name_none);
        } else if (DateCardFormatUtils.getByteLength(groupName) > 24) {
            ToastUtils.showShortToast(this, R.string.create_group_name_error);
        } else if (selectedTags.size() == 0) {
            ToastUtils.showShortToast(this, R.string.edit_group_tag_error2);
        } else if (selectedTags.size() > 4) {
            ToastUtils.showShortToast(this, R.string.edit_group_tag_error3);
        } else if (TextUtils.isEmpty(cityName)) {
            ToastUtils.showShortToast(this, R.string.edit_group_city_error);
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK covers the camera and city answers; the photo grid and crop answer with result
        // code 1004 instead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    PhotoPicker picker = PhotoPicker.getInstance();
                    // The new camera file is announced to the media scanner before it is used.
                    PhotoPicker.notifyMediaScan(this, picker.getCameraFile());
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.path = picker.getCameraFile().getAbsolutePath();

                    // The picker is emptied so the camera photo is its only item, and the crop
                    // uses request 100 like the grid, so both end in the 1004 branch.
                    picker.clear();
                    picker.addPhoto(0, photoItem, true);
                    Intent intent2 = new Intent(GroupCreateActivity.this, ImageCropActivity.class);
                    startActivityForResult(intent2, 100);
                    break;
                case 1005:
                    // Replaces any earlier city, including the located one and the intent extra.
                    cityName = data.getStringExtra("cityname");
                    addressText.setText(cityName);
                    break;
            }
        } else if (resultCode == 1004) {
            // With request 100 the result holds the photos under "extra_result_items" and only the
            // first is used; any other 1004 answer shows the avatar error, and codes such as a
            // cancel do nothing.
            if (data != null && requestCode == 100) {
                ArrayList<PhotoItem> selectedPhotoList = (ArrayList<PhotoItem>) data.getSerializableExtra(
                        "extra_result_items");
                avatarPath = selectedPhotoList.get(0).path;
                // The file is decoded at full size for the preview.
                avatarImage.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
            } else {
                Toast.makeText(this, R.string.edit_group_head_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 创建群
     */
    private void createGroup(final String groupName, final String cityName, final String avatarPath, final ArrayList<String> tags) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                GroupApi groupApi = new GroupApi();
                return groupApi.createGroup(groupName, cityName, avatarPath, tags);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupCreateActivity.this, R.string.toast_create_success);

                Intent intent = new Intent();
                // The created Group is returned under "groupBean", the same key GroupApplyActivity
                // reads its group from.
                intent.putExtra("groupBean", (Group) responseBean.getObject());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(ResponseBean error) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(GroupCreateActivity.this, error.getInfo());
            }
        });
    }

    @Override
    protected void initTitle() {
        // Missing extras default to 0, showing "0/0".
        int createNum = getIntent().getIntExtra("create_num", 0);
        int limitNum = getIntent().getIntExtra("limit_num", 0);
        memberCountText.setText(createNum + "/" + limitNum);
    }

    @Override
    protected void setListeners() {
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Opens the add-tag dialog only when the placeholder was tapped.
                if (position != tagList.size() - 1) {
                    return false;
                }
                // Re-applies selectedTags to the adapter before the add dialog opens.
                tagAdapter.setSelectedItems(selectedTags);
                tagInputDialog = new EditDialogFragment();
                tagInputDialog.setOnConfirmListener(new EditDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(String content) {
                        tagInputDialog.dismiss();
                        // Compares against every real tag but not the placeholder,
                        // case-sensitively: for [A, B, "add"] it checks positions 0 and 1, and an
                        // exact match aborts with a toast.
                        for (int i = 0; i <= tagList.size() - 2; i++) {
                            if (content.equals(tagList.get(i))) {
                                ToastUtils.showShortToast(GroupCreateActivity.this, R.string.group_tag_exist);
                                return;
                            }
                        }

                        tagList.add(tagList.size() - 1, content);
                        // Same insert-and-select rule as the activity's own onConfirm: new tag at
                        // size - 2, selected only below 4 selections.
                        if (selectedTags.size() >= 4) {
                            tagAdapter.setSelectedItems(selectedTags);
                            tagAdapter.notifyDataChanged();
                        } else {
                            selectedTags.add(tagList.size() - 2);
                            tagAdapter.setSelectedItems(selectedTags);
                        }

                    }
                });
                tagInputDialog.show(getSupportFragmentManager(), "add_tag");
                return true;
            }
        });

        tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Replaces selectedTags with the layout's current selection, minus the placeholder.
                selectedTags.clear();
                selectedTags.addAll(selectPosSet);
                // Keeps selectedTags holding real tag positions only, so the count checked in
                // validateForm ignores the placeholder.
                selectedTags.remove(Integer.valueOf(tagList.size() - 1));
            }
        });

        avatarImage.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        nameEdit.addTextChangedListener(nameWatcher);
    }

    private class TagListAdapter extends TagAdapter<String> {

        public TagListAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            TextView textView = (TextView) LayoutInflater.from(GroupCreateActivity.this).inflate(R.layout.item_group_create_tag, null);
            // The last position is always the placeholder, drawn as the add icon with no text.
            if (position == getCount() - 1) {
                textView.setBackgroundResource(R.mipmap.group_create_add_tag);
            } else {
                textView.setText(s);
            }
            return textView;
        }
    }

    //限制长度的TextWatcher
    public TextWatcher nameWatcher = new TextWatcher() {
        // Caret positions captured before trimming so the deletion and the final caret follow
        // where the user typed.
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            selectionStart = nameEdit.getSelectionStart();
            selectionEnd = nameEdit.getSelectionEnd();
            // 先去掉监听器，否则会出现栈溢出
            nameEdit.removeTextChangedListener(nameWatcher);

            String tempStr = s.toString();
            // While the weighted length is over 12, the character just before the caret is deleted
            // and the caret moves back one, with a toast each round; e.g. typing one character too
            // many at the end removes exactly that character.
            while (DateCardFormatUtils.getWeightedLength(tempStr) > 12) {
                s.delete(selectionStart - 1, selectionEnd);
                selectionStart--;
                selectionEnd--;
                tempStr = s.toString();
                ToastUtils.showShortToast(GroupCreateActivity.this, R.string.edit_nickname_too_long);
            }
            // setText moves the caret, so the saved position is restored right after it.
            nameEdit.setText(s);
            nameEdit.setSelection(selectionStart);

            // 恢复监听器
            nameEdit.addTextChangedListener(nameWatcher);

        }
    };

}
