/*
 * Wraps one page of a paged server reply: the count, page and rows values, plus a list of beans of
 * the given class built from the "datalist" entry.
 */
package com.zalvorio.enwepoker.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PagedList extends BaseBean {

	private ArrayList<? extends BaseBean> modelList;
	private Class<? extends BaseBean> clazz;
	private int count;
	private int page;
	private int rows;

	public PagedList(String json, Class<? extends BaseBean> clazz) throws JSONException {
		// clazz must be set before fromJson runs, because fromJson passes it to parseBeanList.
		this.clazz = clazz;
		fromJson(new JSONObject(json));
	}

	@Override
	protected void fromJson(JSONObject json) throws JSONException {

		// Each of the three numbers falls back to 0 when its key is missing.
		count = json.optInt("count", 0);
		page = json.optInt("page", 0);
		rows = json.optInt("rows", 0);
		String datalist = json.optString("datalist");
		modelList = parseBeanList(datalist, clazz);
	}

	@Override
	public String toString() {
		return "ListBean [clazz=" + clazz + ", count=" + count + ", page=" + page + ", rows=" + rows
				+ ", modelList=" + modelList + "]";
	}
}
