/*
 * Renders friends for an invite picker, with a checkbox, an avatar and a label per row. The member
 * passed to the constructor is shown checked whenever a row's friend uid matches it; every other
 * row shows that Friend's own isSelected flag. The label is the remark when one is set, otherwise
 * the nickname.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.Friend;

import java.util.List;

public class InviteMemberAdapter extends BaseListAdapter<Friend> {

    private Friend selectedMember;
    
    /**
     * selectedMember may be null, in which case only each friend's own selected flag decides the
     * checkbox.
     */
    public InviteMemberAdapter(Activity activity, List<Friend> dataList,Friend selectedMember) {
        super(activity, dataList, R.layout.item_invite_member);
        this.selectedMember=selectedMember;
    }
    
    @Override
    public void convert(ViewHolder holder, Friend t) {
        CheckBox select=(CheckBox) holder.getView(R.id.cb_select);
        // The match compares uids with equals called on selectedMember's uid, so a given member
        // must carry a non-null uid.
        if(selectedMember!=null&&selectedMember.getFriendUid().equals(t.getFriendUid())){
        	select.setChecked(true);
        }else{
        	select.setChecked(t.isSelected());
        }
        // An empty icon shows the default avatar.
        if (!TextUtils.isEmpty(t.getIcon())) {
        	Glide.with(activity).load(t.getIcon()).centerCrop().placeholder(R.mipmap.head_default).into(((ImageView)holder.getView(R.id.iv_member_header)));
        } else {
        	// Loading a null model with only a placeholder set makes Glide show the default avatar
        	// and drops any image left from a recycled row.
        	Glide.with(activity).load((String) null).placeholder(R.mipmap.head_default).into(((ImageView)holder.getView(R.id.iv_member_header)));
        }
        if(TextUtils.isEmpty(t.getRemark())){
        	holder.setText2(R.id.txt_member_nickname, t.getNickname());
        }else{
        	holder.setText2(R.id.txt_member_nickname, t.getRemark());
        }
    }
}
