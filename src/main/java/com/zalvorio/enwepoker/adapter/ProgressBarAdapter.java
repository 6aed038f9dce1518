/*
 * Shows one horizontal progress bar per integer in the given list, all scaled against a shared
 * maximum set through setMax. getView reuses the inflated row and sets the bar's progress to that
 * position's value. It then picks a bar width and height from the exact screen resolution, logs
 * that resolution and applies the shared maximum. setMax does not notify the list, so it needs to
 * come before the bars are drawn or be followed by notifyDataSetChanged.
 */
package com.zalvorio.enwepoker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.HorizontalProgressBarView;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgressBarAdapter extends BaseAdapter {
	Context context;
	private List<Integer> values;
	/**
	 * Holds the value of whichever row getView bound last. It is overwritten on every call.
	 */
	private int progress;
	/**
	 * The shared maximum for every bar. It stays 0 until setMax is called.
	 */
	private int max;

	/**
	 * Set from the sign of the last bound value.
	 */
	private boolean negative;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public ProgressBarAdapter(Context context,List<Integer> values) {
		super();
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		if(values == null) {
			return 0;
		} else {
			return values.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return this.values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.progress_item_layout, null);
		}
			HorizontalProgressBarView progressBar = (HorizontalProgressBarView) convertView
					.findViewById(R.id.value_pb);
			// The cast unboxes the Integer, so a null entry in the list would throw.
			progress = (int) values.get(position);
			String str = String.valueOf(progress);
			progressBar.setProgress(progress);

			// Sizes are picked by exact screen pixels: 720x1280 gives 280x55, 540x960 gives 200x50
			// and 720x1184 gives 275x50. Any other resolution, for example 1080x1920, falls back
			// to 450x55.
			int wid = DensityUtils.getScreenWidth(context);
			int hid = DensityUtils.getScreenHeight(context);
			if(wid == 720 && hid == 1280){
				progressBar.setmWidth(280);
				progressBar.setmHeight(55);
			}else if(wid == 540 && hid == 960){
				progressBar.setmWidth(200);
				progressBar.setmHeight(50);
			}else if(wid == 720 && hid == 1184){
				progressBar.setmWidth(275);
				progressBar.setmHeight(50);
			}else{
				progressBar.setmWidth(450);
				progressBar.setmHeight(55);
			}
			LogUtils.log("Log", "============分辨率= 宽====="+wid);
			LogUtils.log("Log", "============分辨率= 高====="+hid);


			// The sign is read from the decimal text. For example -30 gives "-30", which sets
			// negative.
			if(str.contains("-")){
				negative = true;
			}else{
				negative = false;
			}

			List<Integer> abs = new ArrayList<>();
			for(int i=0;i<values.size();i++){
				abs.add(progress);
			}

			if(negative==true){
				max =  this.getMax();
				progressBar.setMax(this.getMax());
			}else{
				max =  this.getMax();
				progressBar.setMax(this.getMax());
			}
		return convertView;
	}


}
