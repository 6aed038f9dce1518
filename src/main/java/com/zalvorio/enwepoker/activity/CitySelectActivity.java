/*
 * Lets the user pick a city from a list read out of a bundled XML resource and hands the chosen
 * name back to the caller as the "cityname" extra with RESULT_OK. Views are found in initViews,
 * and initTitle then builds the list, adapter, location label and side letter bar from those
 * views, so it needs initViews to have run first. A touch on the side bar moves the list to the
 * position the adapter gives for that letter, and a tap on a row ends the activity with that row's
 * value.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.CityAdapter;
import com.zalvorio.enwepoker.model.KeyValue;
import com.zalvorio.enwepoker.customview.SideBar;
import com.zalvorio.enwepoker.customview.TitleView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CitySelectActivity extends BaseActivity
{

	private TitleView titleView;

	private TextView locationText;

	private ListView cityListView;

	private SideBar sideBar;

	private ArrayList<KeyValue> cities;

	private CityAdapter cityAdapter;

	/**
	 * Side bar labels, A to Z then "#"; only the first character of a touched label is used to
	 * look up a list position.
	 */
	private String letters[] = new String[] { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	@Override
	protected int getLayoutId()
	{
		return R.layout.city_select_layout;
	}

	@Override
	protected void initViews()
	{
		titleView = (TitleView) findViewById(R.id.view_title);
		locationText = (TextView) findViewById(R.id.txt_city_location);
		cityListView = (ListView) findViewById(R.id.lv_city);
		sideBar = (SideBar) findViewById(R.id.view_side);
	}

	@Override
	protected void initTitle()
	{
		titleView.setTitle(R.string.select_city_title);
		titleView.setLeftImage(R.mipmap.arrow_left_white);
		titleView.setLeftImageFinish(this);
		cities = loadCities();
		cityAdapter = new CityAdapter(this, cities);
		cityListView.setAdapter(cityAdapter);
		if (!TextUtils.isEmpty(app.getLocatedCity())) locationText.setText(app.getLocatedCity());
		else locationText.setText(R.string.unknown_text);
		sideBar.setLetters(letters);
	}

	@Override
	protected void initData()
	{
	}

	@Override
	protected void initListeners()
	{
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// This list has no header row, so position indexes cities directly; the KeyValue's
				// value, not its key, is returned.
				String city = cities.get(position).getValue();

				Intent intent = new Intent();
				intent.putExtra("cityname", city);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{

			@Override
			public void onTouchingLetter(String str)
			{
				int position = cityAdapter.getPositionForLetter(str.charAt(0));
				// -1 means the adapter has no entry for that letter, so the list stays where it
				// is.
				if (position != -1) cityListView.setSelection(position);
			}
		});
	}

	/**
	 * Walks the parser's events once: each "item" start tag adds a new KeyValue at once, and later
	 * "key" and "string" tags fill that latest item via nextText. On an IO or parse error the
	 * trace is printed and the items read so far are returned.
	 */
	private ArrayList<KeyValue> loadCities()
	{
		ArrayList<KeyValue> array = new ArrayList<>();
		try
		{
			XmlResourceParser parser = getResources().getXml(R.xml.citydict);
			int eventType = parser.getEventType();
			KeyValue item = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("item"))
						{
							item = new KeyValue();
							array.add(item);
						}
						else if (name.equals("key"))
							item.setKey(parser.nextText());
						else if (name.equals("string"))
							item.setValue(parser.nextText());
						break;
					default:
						break;
				}
				eventType = parser.next();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		return array;
	}
}
