/*
 * Renders PokerClubInfo rows for a winnings list: ownerId picks the head image, roomCode gives the
 * name, seatCount gives the amount text, and the row position picks a rank icon from the
 * lose_list_color resource array.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.PokerClubInfo;

import java.util.List;

public class WinGoldWaterAdapter extends BaseListAdapter<PokerClubInfo> {
	private TypedArray loseListColors;
    public WinGoldWaterAdapter(Activity activity, List<PokerClubInfo> dataList) {
        super(activity, dataList, R.layout.win_gold_water_item);
    }

    @Override
    public void convert(ViewHolder holder, PokerClubInfo p) {
        if (p != null) {
        	String type = p.getOwnerId();
        	ImageView headView = (ImageView) holder.getView(R.id.iv_me_header);
            if (type != null) {
            	// The value "1003" shows a fixed insurance icon, any other non-null value loads
            	// tableCode as an image URL with the default head on error, and null leaves the
            	// image untouched.
            	if (type.equals("1003")) {
            		headView.setImageResource(R.mipmap.insurance_small_icon);
				}else {
					Glide.with(activity).load(p.getTableCode()).error(R.mipmap.head_default).into((ImageView) holder.getView(R.id.iv_me_header));
				}
			}
            holder.setText2(R.id.txt_me_nicie_name, p.getRoomCode());
            TextView textView = (TextView) holder.getView(R.id.txt_win_gold);
            textView.setText(p.getHandId());
            textView.setTextColor(Color.parseColor("#06AF76"));
            holder.setText2(R.id.txt_win_gold, p.getSeatCount()+"");
            // The resource array is obtained again on each bind, so edits to lose_list_color need
            // no code change.
            loseListColors = activity.getResources().obtainTypedArray(R.array.lose_list_color);
            int position = holder.getPosition();
            // Row n shows the n-th resource of the array, and 0 is used when that entry is not a
            // resource.
            holder.setImageResource2(R.id.win_icon, loseListColors.getResourceId(position, 0));
            
        }
    }

}
