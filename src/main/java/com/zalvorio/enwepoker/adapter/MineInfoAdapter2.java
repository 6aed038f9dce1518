/*
 * Shows PokerClubInfo rows with a header image and the room code as the text. An ownerId of "1003"
 * shows a fixed local icon. Any other non-null ownerId loads the image from getTableCode through
 * Glide. A null ownerId leaves the image untouched, and a null item leaves the whole row
 * untouched.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.model.PokerClubInfo;

import java.util.List;

public class MineInfoAdapter2 extends BaseListAdapter<PokerClubInfo> {
	
	public MineInfoAdapter2(Activity activity, List<PokerClubInfo> items) {
		super(activity, items, R.layout.mine_info_list_item);
	}
	
	@Override
	public void convert(ViewHolder holder, PokerClubInfo item) {
		if (item != null) {
			ImageView imageView = (ImageView) holder
					.getView(R.id.iv_me_header);
			String ownerID = item.getOwnerId();
			if (ownerID != null) {
				if (ownerID.equals("1003")) {

					imageView.setImageResource(R.mipmap.insurance_small_icon);
				} else {
					Glide
							.with(activity)
							.load(item.getTableCode())
							.error(R.mipmap.head_default)
							.into((ImageView) holder
									.getView(R.id.iv_me_header));
				}

			}
			holder
					.setText2(R.id.txt_me_nicie_name,
							item.getRoomCode());
		}
	}
	

}
