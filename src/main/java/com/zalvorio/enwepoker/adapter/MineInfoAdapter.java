/*
 * Backs a list view with PokerClubInfo entries, each row showing a circular avatar and a name.
 * getView reuses inflated rows through a MineInfoHolder kept as the view's tag, shows roomCode as
 * the name and loads tableCode as the image URL through Glide, falling back to the default head
 * image when loading fails.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.model.PokerClubInfo;
import com.zalvorio.enwepoker.utils.ImageOptions;

import java.util.List;

/**
 * The row count and every row's content come from topList.
 */
public class MineInfoAdapter extends BaseAdapter{

	private List<PokerClubInfo> topList;
	
	private List<PokerClubInfo> list;
	
	private Context context;

	private ImageLoader imageLoader;

	private DisplayImageOptions imageOptions;
	
	public MineInfoAdapter(Context context,List<PokerClubInfo> topList,List<PokerClubInfo> list){
		this.topList=topList;
		this.list=list;
		this.context=context;
		imageLoader = ImageLoader.getInstance();
		imageOptions = ImageOptions.create();
	}
	
	@Override
	public int getCount() {
		// topList must be non-null; getCount, getItem and getView all index into it without a
		// check.
		return topList.size();
	}

	@Override
	public Object getItem(int position) {
		return topList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MineInfoHolder mineInfoHolder;
		// Only a newly inflated row runs findViewById; a recycled row reads its holder back from
		// the tag.
		if (convertView == null) {
			mineInfoHolder = new MineInfoHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_info_list_item, null);
			mineInfoHolder.headerImage=(CircleImageView) convertView.findViewById(R.id.iv_me_header);
			mineInfoHolder.nameText=(TextView) convertView.findViewById(R.id.txt_me_nicie_name);
			convertView.setTag(mineInfoHolder);
		}else{
			mineInfoHolder = (MineInfoHolder) convertView.getTag();
		}
		
		// Each row binds the entry of topList at its own position.
		PokerClubInfo info = topList.get(position);
		// A null entry leaves the recycled row showing whatever text and image it last held.
		if(info!=null){
			String roomCode=info.getRoomCode();
			mineInfoHolder.nameText.setText(roomCode);
			Glide.with(context).load(info.getTableCode()).error(R.mipmap.head_default).into(mineInfoHolder.headerImage);
		}
		return convertView;
	}

	class MineInfoHolder{
		CircleImageView headerImage;
		TextView nameText;
	}
}
