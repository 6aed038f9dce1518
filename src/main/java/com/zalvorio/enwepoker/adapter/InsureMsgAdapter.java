/*
 * Renders each Announcement into the item_insure_msg row, setting its title, its content and its
 * time formatted through DateCardFormatUtils; the base list adapter supplies the view holder and
 * calls convert for each row it binds.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.Announcement;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;

import java.util.List;

public class InsureMsgAdapter extends BaseListAdapter<Announcement> {

    public InsureMsgAdapter(Activity activity, List<Announcement> dataList) {
        super(activity, dataList, R.layout.item_insure_msg);
    }

    @Override
    public void convert(ViewHolder holder, Announcement item) {
        holder.setText2(R.id.txt_insure_title, item.getTitle());
        holder.setText2(R.id.txt_insure_content, item.getContent());
        String timeStr = DateCardFormatUtils.formatDateWithPattern(item.getTime(), "MM月dd日 hh:mm");
        holder.setText2(R.id.txt_insure_time, timeStr);
    }
}
