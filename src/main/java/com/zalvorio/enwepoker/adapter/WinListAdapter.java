package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.PokerClubInfo;

import java.util.List;

/**
 * Winners' list: the same row as WinGoldWaterAdapter (used for the losers), with the amount in red
 * instead of green.
 */
public class WinListAdapter extends WinGoldWaterAdapter {

    public WinListAdapter(Activity activity, List<PokerClubInfo> dataList) {
        super(activity, dataList);
    }

    @Override
    public void convert(ViewHolder holder, PokerClubInfo p) {
        super.convert(holder, p);
        if (p != null) {
            ((TextView) holder.getView(R.id.txt_win_gold)).setTextColor(Color.parseColor("#E8412E"));
        }
    }
}
