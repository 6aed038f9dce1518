/*
 * Lets a user edit a group's name, introduction and up to four tags, sends the changes to the
 * server and returns the updated group to the caller. initTitle reads the "tags", "group" and
 * "ismanager" extras and builds the tags list, which ends with a placeholder "add" entry that the
 * flow layout draws as the add button. initData then binds that list to TagEditAdapter. The tag
 * click handler, the remove icons and the two text watchers all change the same tags list and the
 * enabled state of the title's right-hand button. Saving copies the list, drops the placeholder on
 * the request thread, calls GroupApi.setGroupInfo and hands the result back through setResult.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.flowlayout.FlowLayout;
import com.zalvorio.enwepoker.customview.flowlayout.TagAdapter;
import com.zalvorio.enwepoker.customview.flowlayout.TagFlowLayout;
import com.zalvorio.enwepoker.fragment.EditDialogFragment;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑群信息/标签界面
 */
public class GroupTagEditActivity extends BaseFragmentActivity {

    private TitleView titleView;
    private TagFlowLayout tagLayout;
    private TextView tagCountText;
    private EditText nameEdit;
    private EditText introEdit;
    private TextView introLengthText;
    private TextView nameLengthText;
    private EditDialogFragment tagDialog;
    /**
     * Tag texts followed by one trailing "add" placeholder, so the real tag count is size() - 1;
     * the counters and limits below all rely on the placeholder staying last.
     */
    private ArrayList<String> tags;
    private TagEditAdapter tagAdapter;
    private Group group;
    /**
     * Full introduction from the group, kept so that an untouched, truncated intro is saved with
     * its original text.
     */
    private String groupIntro;
    /**
     * Trimmed name from the last save attempt. The name watcher compares input against it, so
     * before the first save it is null and no typed text equals it.
     */
    private String newName;
    /**
     * Introduction as shown in the edit box: the first 50 characters of groupIntro, or groupIntro
     * itself when shorter or empty.
     */
    private String displayIntro;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_tag_edit;
    }

    @Override
    protected void findViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        nameEdit = (EditText) findViewById(R.id.et_group_name);
        introEdit = (EditText) findViewById(R.id.et_group_instro);
        introLengthText = (TextView) findViewById(R.id.txt_edit_length);
        nameLengthText = (TextView) findViewById(R.id.txt_name_edit_length);
        tagCountText = (TextView) findViewById(R.id.txt_tag_length);
        titleView.setLeftFinish(this);
        titleView.setTitle(R.string.group_info_edit_title);
        titleView.setRightText(R.string.complete);
        tagLayout = (TagFlowLayout) findViewById(R.id.view_group_create_tag);
    }

    @Override
    protected void initData() {
        // tags is built in initTitle, so this method depends on initTitle having run before it.
        tagAdapter = new TagEditAdapter(tags);
        tagLayout.setAdapter(tagAdapter);
        // Subtracts the placeholder: with two real tags the list holds 3 entries and the label
        // reads 2/4.
        tagCountText.setText((tags.size() - 1) + "/4");
    }

    @Override
    protected void initTitle() {
        // Both extras are required here, because tags.addAll(t) and group.getName() below need
        // them to be non-null.
        ArrayList<String> t = getIntent().getStringArrayListExtra("tags");
        group = (Group) getIntent().getSerializableExtra("group");
        groupIntro = group.getIntro();
        // Example: a 60-character intro is cut to its first 50 characters for display, while a
        // 30-character one is shown whole.
        if ( !TextUtils.isEmpty(groupIntro) && groupIntro.length() > 50 ) {
            displayIntro = groupIntro.substring( 0, 50 );
        } else {
            displayIntro = groupIntro;
        }
        introEdit.setText(displayIntro);
        this.tags = new ArrayList<>();
        tags.addAll(t);
        // Placeholder entry that TagEditAdapter renders as the add button; saveGroupEdit strips it
        // again before sending.
        tags.add("add");

        nameEdit.setText( group.getName() );
        // Places the cursor at the end of the prefilled name and intro.
        nameEdit.setSelection(group.getName().length());
        introEdit.setSelection(introEdit.getText().length());

        // Only managers get editable fields, a length counter and the save action; everyone else
        // sees read-only text.
        boolean ismanager = getIntent().getBooleanExtra( "ismanager", false );
        if ( ismanager ) {
            if (TextUtils.isEmpty(displayIntro)) {
                introLengthText.setText("0/100");
            } else {
                introLengthText.setText(DateCardFormatUtils.getByteLength(groupIntro) + "/100");
                introEdit.setText(displayIntro);
            }
            introEdit.setFocusable(true);
            introEdit.setEnabled(true);
            introLengthText.setVisibility( View.VISIBLE );

            titleView.setRightText(R.string.group_instro_save);
            if ( TextUtils.isEmpty(displayIntro) || displayIntro.equals("") ) {
                // With no intro to start from, save stays disabled until a text change or a tag
                // edit enables it.
                titleView.setRightTxtEable(false);
            }
            titleView.setRightTxtClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newIntro = introEdit.getText().toString();
                    // If the box still holds the truncated display text, the full original is sent
                    // instead, so saving does not cut the stored intro to 50 characters.
                    if ( newIntro.equals( displayIntro ) ) {
                        newIntro = groupIntro;
                    }
                    newName = nameEdit.getText().toString().trim();
                    // Checks run in order: empty name, name over 24 bytes, then no real tags left.
                    // The first check that fails shows its toast and nothing is sent.
                    if ( TextUtils.isEmpty( newName ) ) {
                        ToastUtils.showShortToast(GroupTagEditActivity.this, R.string.toast_group_name_edit_error);
                    } else if ( DateCardFormatUtils.getByteLength( newName ) > 24 ) {
                        ToastUtils.showShortToast(GroupTagEditActivity.this, R.string.create_group_name_error);
                    } else if ( tags.size() <= 1 ) {
                        ToastUtils.showShortToast( GroupTagEditActivity.this,  R.string.toast_group_tag_delete_error );
                    } else {
                        saveGroupEdit( newName, newIntro );
                    }
                }
            });
        } else {
            introEdit.setFocusable( false );
            introEdit.setEnabled( false );
            nameEdit.setFocusable( false );
            nameEdit.setEnabled( false );
            introLengthText.setVisibility( View.GONE );
        }
    }

    @Override
    protected void setListeners() {
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Only the last cell, the add placeholder, reacts here; real tags are removed
                // through their own remove icon.
                if (position == tags.size() - 1) {
                    // At four real tags the list size is 5, and adding is refused.
                    if (tags.size() - 1 >= 4) {
                        ToastUtils.showShortToast(GroupTagEditActivity.this, R.string.group_tag_much);
                    } else {
                        tagDialog = new EditDialogFragment();
                        tagDialog.setOnConfirmListener(new EditDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(String value) {
                                tagDialog.dismiss();
                                // Scans only the real tags, indices 0 to size - 2, so the
                                // placeholder is never compared. An exact, case-sensitive match is
                                // rejected with a toast.
                                for (int i = 0; i <= tags.size() - 2; i++) {
                                    if (value.equals(tags.get(i))) {
                                        ToastUtils.showShortToast(GroupTagEditActivity.this, R.string.group_tag_exist);
                                        return;
                                    }
                                }
                                // Inserts just before the placeholder so it stays last, e.g. [a,
                                // add] becomes [a, value, add].
                                tags.add(tags.size() - 1, value);
                                tagCountText.setText((tags.size() - 1 ) + "/4");
                                if ( tags.size()-1 == 4) {
                                }
                                // Redraws the layout so the add cell can be hidden once four tags
                                // exist, see TagEditAdapter.getView.
                                tagAdapter.notifyDataChanged();
                                titleView.setRightTxtEable(true);
                            }
                        });
                        tagDialog.show(getSupportFragmentManager(), "add_tag");
                    }
                }
                return true;
            }
        });
        bindNameWatcher();
        bindIntroWatcher();
    }

    /**
     * 群信息编辑完成 -- 保存
     */
    private void saveGroupEdit(final String name, final String intro) {
        // The loading dialog stays up until onSuccess or onFail dismisses it.
        LoadingDialog.showLoading( this );
        // Copy so the request can strip the placeholder without changing the list the UI is still
        // showing.
        final ArrayList<String> sendTags = new ArrayList<>( tags );
        TaskExecutor.execute(new BaseRequestTask() {

            @Override
            public ResponseBean sendRequest() {
                //发送前去掉末尾的 add 占位项
                if ( sendTags.get( sendTags.size() -1 ).equals( "add" ) ) {
                    sendTags.remove(sendTags.size() - 1 );
                }
                // Only the group id, name, tags and intro are given values; the remaining
                // arguments are passed as null or -1.
                return  new GroupApi().setGroupInfo( group.getGroupId(), name, null, null, sendTags, intro, -1, null, -1 );
            }

            @Override
            public void onSuccess( ResponseBean response ) {
                LoadingDialog.dismissLoading();
                // The response object is cast to Group, and maxNum is copied from the local group
                // onto it before it goes back.
                Group groupBean = (Group) response.getObject();
                groupBean.setMaxNum( group.getMaxNum() );
                if (groupBean.getRole().equals("2") ) {
                    groupBean.setUnreadCount(1);
                } else {
                    groupBean.setUnreadCount(2);
                }
                ToastUtils.showShortToast( GroupTagEditActivity.this, R.string.toast_group_name_edit_success );
                Intent intent = new Intent();
                intent.putExtra("groupBean", groupBean);
                // The caller receives the updated group under "groupBean" with RESULT_OK. On
                // failure the screen stays open and shows the server's info text instead.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail( ResponseBean response ) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast( GroupTagEditActivity.this, response.getInfo() );
            }
        });
    }

    /**
     * 群简介编辑
     */
    private void bindIntroWatcher() {
        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached while editing so the delete and setText calls below do not re-enter
                // this watcher; it is attached again at the end.
                introEdit.removeTextChangedListener( this );
                int selectionStart = introEdit.getSelectionStart();
                int selectionEnd = introEdit.getSelectionEnd();
                if ( !TextUtils.isEmpty( s ) ) {
                    // Save is enabled only when the text differs from the intro loaded at start.
                    if (s.toString().equals( displayIntro )) {
                        titleView.setRightTxtEable( false );
                    } else {
                        titleView.setRightTxtEable( true );
                    }
                    // While the weighted length is over 50, the character just before the cursor
                    // is dropped and the cursor moves back one. Pasting past the limit therefore
                    // trims the pasted text from its end until it fits, with one toast per removed
                    // character.
                    while (DateCardFormatUtils.getWeightedLength(s.toString()) > 50) {
                        s.delete(selectionStart - 1, selectionEnd);
                        selectionStart--;
                        selectionEnd--;
                        ToastUtils.showShortToast(GroupTagEditActivity.this, R.string.edit_nickname_too_long);
                    }
                    // Writes the trimmed text back and restores the cursor to its adjusted
                    // position.
                    introEdit.setText(s);
                    introEdit.setSelection(selectionStart);
                    // The counter shows byte length out of 100, while trimming above uses a
                    // weighted length limit of 50.
                    introLengthText.setText(DateCardFormatUtils.getByteLength(s.toString()) + "/100");
                } else {
                    // Emptying the box resets the counter but leaves the save button in whatever
                    // state it was.
                    introLengthText.setText("0/100");
                }
                introEdit.addTextChangedListener( this );
            }
        });
    }

    /**
     * 群名称编辑
     */
    private void bindNameWatcher() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trimming scheme as bindIntroWatcher, but with a weighted limit of 12 and a
                // 24-byte counter. Here the selection is read before the watcher is detached.
                int selectionStart = nameEdit.getSelectionStart();
                int selectionEnd = nameEdit.getSelectionEnd();
                nameEdit.removeTextChangedListener(this);
                if ( !TextUtils.isEmpty( s ) ) {
                    // Compared with newName, which is set only after a save attempt; before that,
                    // any non-empty text enables save.
                    if ( s.toString().equals( newName ) ) {
                        titleView.setRightTxtEable( false );
                    } else {
                        titleView.setRightTxtEable( true );
                    }
                    while (DateCardFormatUtils.getWeightedLength(s.toString()) > 12) {
                        s.delete( selectionStart - 1, selectionEnd );
                        selectionStart--;
                        selectionEnd--;
                        ToastUtils.showShortToast( GroupTagEditActivity.this, R.string.edit_nickname_too_long );
                    }
                    nameEdit.setText( s );
                    nameEdit.setSelection( selectionStart );
                    nameLengthText.setText( DateCardFormatUtils.getByteLength( s.toString() ) + "/24" );
                } else {
                    nameLengthText.setText("0/24");
                }
                nameEdit.addTextChangedListener(this);
            }
        });
    }

    /**
     * Renders each real tag with a remove icon and the last entry as the add button.
     */
    private class TagEditAdapter extends TagAdapter<String> {


        public TagEditAdapter(List<String> list) {
            super(list);
        }

        @Override
        public View getView(FlowLayout parent, final int position, String o) {
            View item = LayoutInflater.from(GroupTagEditActivity.this).inflate(R.layout.item_group_tag_edit, null);
            TextView tagName = (TextView) item.findViewById(R.id.txt_tag_name);
            ImageView remove = (ImageView) item.findViewById(R.id.iv_remove);
            // The last position is always the placeholder, so it gets only the add background and
            // no text.
            if ( position == getCount() - 1 ) {
                tagName.setBackgroundResource(R.mipmap.group_create_add_tag);
                remove.setVisibility(View.GONE);
                // Hidden at four real tags so that no more can be added.
                if ( tags.size()-1 >= 4 ) {
                    tagName.setVisibility( View.GONE );
                } else {
                    tagName.setVisibility( View.VISIBLE );
                }
            } else {
                remove.setVisibility(View.VISIBLE);
                tagName.setText(o);
                // position is the index captured when this view was built.
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Size 2 means one real tag plus the placeholder, so the last real tag
                        // cannot be removed.
                        if (tags.size() <= 2) {
                            ToastUtils.showShortToast(GroupTagEditActivity.this, R.string.toast_group_tag_delete_error);
                            return;
                        }
                        titleView.setRightTxtEable( true );
                        tags.remove( position );
                        tagCountText.setText( (tags.size()-1) + "/4" );
                        notifyDataChanged();
                        titleView.setRightTxtEable( true );
                    }
                });
            }

            return item;
        }
    }
}
