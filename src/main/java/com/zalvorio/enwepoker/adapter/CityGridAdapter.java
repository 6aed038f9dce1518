/*
 * Binds a list of city names to a RecyclerView. Each bind sets the row text and attaches click and
 * long-click handlers. The handlers pass the holder's current position to an optional
 * CityClickListener.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;

import java.util.List;

/**
 * Hot city names in SearchClubActivity's RecyclerView grid; taps report the index in the list.
 */
public class CityGridAdapter extends RecyclerView.Adapter<CityGridAdapter.CityHolder> {
	private Activity activity;
	private List<String> cities;
	/**
	 * May stay null; taps are then ignored.
	 */
	private CityClickListener cityClickListener;

	public interface CityClickListener {
		void onCityClick(View v, int pos);

		void onCityLongClick(View v, int pos);
	}

	public CityGridAdapter(Activity activity, List<String> cities) {
		this.activity = activity;
		this.cities = cities;
	}

	public void setCityClickListener(CityClickListener cityClickListener) {
		this.cityClickListener = cityClickListener;
	}

	@Override
	public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CityHolder(activity.getLayoutInflater().inflate(R.layout.item_city_list, parent, false));
	}

	@Override
	public void onBindViewHolder(final CityHolder holder, int position) {
		((TextView) holder.itemView).setText(cities.get(position));
		// Listeners are set again on every bind. The position is read from getAdapterPosition at
		// tap time rather than from position, so it stays correct after items move. It can be
		// RecyclerView.NO_POSITION (-1) while the holder is being removed.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cityClickListener != null) {
					cityClickListener.onCityClick(v, holder.getAdapterPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (cityClickListener != null) {
					cityClickListener.onCityLongClick(v, holder.getAdapterPosition());
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return cities.size();
	}

	static class CityHolder extends RecyclerView.ViewHolder {
		CityHolder(View itemView) {
			super(itemView);
		}
	}
}
