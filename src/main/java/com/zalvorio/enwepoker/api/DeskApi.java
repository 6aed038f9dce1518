/*
 * Builds desk, room and table-authorization requests for the poker service and turns the replies
 * into model objects. Each method fills two parallel copies of the same parameters: a nested
 * "request" JSON object inside the body from RequestParams, and a TreeMap holding the same values
 * as strings. Both go to the inherited request call. Every method sends the current user's id,
 * read from TApplication's user info through getNote. When the reply status is "1", the list and
 * lookup methods swap the raw payload for GameTable, RoomConfig or Player objects, while the
 * authorization action, count and apply methods return the reply unchanged.
 */
package com.zalvorio.enwepoker.api;

import android.text.TextUtils;

import com.zalvorio.enwepoker.config.RequestParams;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.model.NewsDetail;
import com.zalvorio.enwepoker.model.Player;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.RoomConfig;
import com.zalvorio.enwepoker.model.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeskApi extends ApiClient {

	/**
	 * Fetches the current user's desk list. On status "1", parsing of the "desk_list" key into
	 * GameTable items is handed to BaseBean.parseResponseKey; any other status returns the reply
	 * untouched.
	 */
	public ResponseBean getDeskList() {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			request.put("method", "pokerabout#usergetdesklist");
			request.put("uid", TApplication.getUserInfo().getNote());
			requests.put("request", request);

			paramsMap.put("method", "pokerabout#usergetdesklist");
			// Appending "" turns the uid into a String, because the parameter map carries only
			// string values while the JSON copy keeps the original type.
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The same first argument, 20000, is passed to request by every method here; a
		// JSONException above only logs and still sends whatever was filled in before it.
		ResponseBean response = request(20000, requests, paramsMap);

		if (response.getStatus().equals("1")) {

			BaseBean.parseResponseKey(response, GameTable.class, "desk_list");
		}

		return response;

	}

	/**
	 * 获取房间剩余时间
	 */
	public ResponseBean getDeskTimes(ArrayList<NewsDetail> sharedRooms) {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			request.put("method", "pokerabout#getdesktime");
			JSONArray jsonArray = new JSONArray();
			for (NewsDetail newsDetail : sharedRooms) {
				jsonArray.put(newsDetail.getContent());
			}
			request.put("uid", TApplication.getUserInfo().getNote());
			request.put("invite_codes", jsonArray);

			requests.put("request", request);

			paramsMap.put("method", "pokerabout#getdesktime");
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");
			// The map gets the array's JSON text, for example ["A1","B2"], so both copies describe
			// the same codes.
			paramsMap.put("invite_codes", jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean response = request(20000, requests, paramsMap);
		if (response.getStatus().equals("1")) {

			try {
				// String.valueOf accepts whatever object the response holds, so a non-String
				// payload is still parsed from its text form.
				JSONObject jsonObject = new JSONObject(String.valueOf(response.getObject()));
				Iterator<String> keys = jsonObject.keys();
				ArrayList<RoomConfig> roomConfigs = new ArrayList<>();
				// Each top-level key of the reply names one room and becomes the RoomConfig title;
				// every key yields one entry.
				while (keys.hasNext()) {
					String key = keys.next();
					String stringValue = jsonObject.optString(key);
					// Each value is read as text and parsed again, so one value that is not a JSON
					// object throws, and the catch below discards the whole list.
					JSONObject roomObject = new JSONObject(stringValue);
					RoomConfig roomConfig = new RoomConfig();
					// Server fields land in RoomConfig setters under other names, so callers must
					// read them back through the same getters; for example
					// {"K1":{"remain_time":300,"game_started":2}} gives title "K1", maxPlayers 300
					// and enabled true.
					roomConfig.setMaxPlayers(roomObject.optInt("remain_time"));
					// Any non-zero game_started counts as enabled here.
					roomConfig.setEnabled(roomObject.optInt("game_started") != 0);
					roomConfig.setMinBet(roomObject.optInt("players_num"));
					roomConfig.setMaxBet(roomObject.optInt("seat_limit"));
					roomConfig.setTitle(key);
					roomConfig.setTimeout(roomObject.optInt("is_authorized"));
					roomConfig.setPassword(roomObject.optString("desk_id"));
					roomConfig.setRegion(roomObject.optString("desk_name"));
					roomConfig.setDescription(roomObject.optString("master_uid"));
					roomConfig.setLevel(roomObject.optInt("discussion_id"));
					roomConfig.setAnte(roomObject.optInt("group_id"));
					roomConfigs.add(roomConfig);
				}
				response.setObject(roomConfigs);
			} catch (JSONException e) {
				response.setObject(null);
			}
		}
		return response;
	}

	/**
	 * Looks up a single invite code with the same getdesktime method and builds one RoomConfig
	 * instead of a list.
	 */
	public ResponseBean copyString(String copyString) {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			request.put("method", "pokerabout#getdesktime");
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(copyString);

			request.put("uid", TApplication.getUserInfo().getNote());
			request.put("invite_codes", jsonArray);

			requests.put("request", request);

			paramsMap.put("method", "pokerabout#getdesktime");
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");
			paramsMap.put("invite_codes", jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean response = request(20000, requests, paramsMap);
		if (response.getStatus().equals("1")) {

			try {
				JSONObject jsonObject = new JSONObject(String.valueOf(response.getObject()));
				jsonObject.keys();
				String key = copyString;
				// optString returns an empty string when the code is not a key of the reply, so an
				// unknown code leaves a null object even with status "1".
				String stringValue = jsonObject.optString(key);
				if (TextUtils.isEmpty(stringValue)) {
					response.setObject(null);
				} else {
					JSONObject roomObject = new JSONObject(stringValue);
					RoomConfig roomConfig = new RoomConfig();
					// The field-to-setter mapping matches getDeskTimes, so both methods produce
					// interchangeable RoomConfig values.
					roomConfig.setMaxPlayers(roomObject.optInt("remain_time"));
					roomConfig.setEnabled(roomObject.optInt("game_started") != 0);
					roomConfig.setMinBet(roomObject.optInt("players_num"));
					roomConfig.setMaxBet(roomObject.optInt("seat_limit"));
					roomConfig.setTitle(key);
					roomConfig.setTimeout(roomObject.optInt("is_authorized"));
					roomConfig.setPassword(roomObject.optString("desk_id"));
					roomConfig.setRegion(roomObject.optString("desk_name"));
					roomConfig.setDescription(roomObject.optString("master_uid"));
					roomConfig.setLevel(roomObject.optInt("discussion_id"));
					roomConfig.setAnte(roomObject.optInt("group_id"));
					response.setObject(roomConfig);
				}
			} catch (JSONException e) {
				response.setObject(null);
			}
		}
		return response;

	}

	/**
	 * Sends one id wrapped in a one-element "idlist" array, then reads the "info" array found
	 * under that same id in the reply.
	 */
	public ResponseBean getDeskListByType(int type, String idlist) {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(idlist);

			request.put("method", "pokerabout#getdesklist");
			request.put("uid", TApplication.getUserInfo().getNote());
			request.put("type", type);
			request.put("idlist", jsonArray);
			requests.put("request", request);

			paramsMap.put("method", "pokerabout#getdesklist");
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");
			paramsMap.put("type", type + "");
			paramsMap.put("idlist", jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean response = request(20000, requests, paramsMap);

		if (response.getStatus().equals("1")) {
			try {
				// The payload is cast to String, so this parse expects the raw text the request
				// call left there.
				JSONObject jsonObject = new JSONObject((String) response.getObject());
				jsonObject = jsonObject.optJSONObject(idlist);
				ArrayList<GameTable> gameTables = new ArrayList<>();

				// A missing id object or a missing "info" array still yields an empty list, not
				// null; only a JSONException nulls the object.
				if (jsonObject != null) {
					JSONArray array = jsonObject.optJSONArray("info");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							GameTable gameTable = new GameTable();
							// The jsonObject variable is reused for each info element, since the
							// id object is no longer needed once its array has been taken.
							jsonObject = array.getJSONObject(i);
							gameTable.setBigBlind(jsonObject.optInt("big_blind"));
							gameTable.setSmallBlind(jsonObject.optInt("small_blind"));

							gameTable.setMasterUid(jsonObject.optString("master_uid"));
							gameTable.setMasterIcon(jsonObject.optString("master_icon"));
							gameTable.setMasterGender(jsonObject.optString("master_gender"));
							gameTable.setMasterName(jsonObject.optString("master_username"));
							gameTable.setDeskName(jsonObject.optString("desk_name"));
							gameTable.setLastTime(jsonObject.optInt("last_time"));
							gameTable.setRemainTime(jsonObject.optInt("remain_time"));
							gameTable.setInviteCode(jsonObject.optString("invite_code"));
							gameTable.setBeginTime(jsonObject.optInt("begin_time"));
							gameTable.setPlayersNum(jsonObject.optInt("players_num"));
							gameTable.setMustSpendAmount(jsonObject.optInt("must_spend_amount"));
							// Only game_started equal to 1 counts as started, so a value of 2
							// gives false here but true in the RoomConfig methods.
							gameTable.setGameStarted(jsonObject.optInt("game_started") == 1);
							gameTable.setSeatLimit(jsonObject.optInt("seat_limit"));
							gameTable.setAuthorized(jsonObject.optInt("is_authorized"));
							gameTable.setPaused(jsonObject.optInt("is_paused"));
							gameTable.setMustSpendAmount(jsonObject.optInt("must_spend_amount"));
							gameTable.setPreviousBet(jsonObject.optInt("previous_bet"));
							gameTables.add(gameTable);
						}

					}
				}

				response.setObject(gameTables);
			} catch (JSONException e) {
				response.setObject(null);
			}

		}

		return response;

	}

	/**
	 * Batch form of getDeskListByType that returns a HashMap from each requested id to its tables.
	 */
	public ResponseBean getDeskListsByIds(int type, ArrayList<String> lists) {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < lists.size(); i++) {
				jsonArray.put(lists.get(i));
			}
			request.put("method", "pokerabout#getdesklist");
			request.put("uid", TApplication.getUserInfo().getNote());
			request.put("type", type);
			request.put("idlist", jsonArray);
			requests.put("request", request);

			paramsMap.put("method", "pokerabout#getdesklist");
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");
			paramsMap.put("type", type + "");
			paramsMap.put("idlist", jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean response = request(20000, requests, paramsMap);

		if (response.getStatus().equals("1")) {
			try {
				// The map keeps only ids whose object exists and has a non-zero "count", so
				// callers must treat a missing key as no tables.
				HashMap<String, ArrayList<GameTable>> mapTables = new HashMap<String, ArrayList<GameTable>>();
				JSONObject root = new JSONObject((String) response.getObject());
				for (int p = 0; p < lists.size(); p++) {

					String idlist = lists.get(p);
					JSONObject jsonObject = root.optJSONObject(idlist);
					if (jsonObject == null || jsonObject.optInt("count") == 0) {
						continue;
					}
					ArrayList<GameTable> gameTables = new ArrayList<GameTable>();
					// The list goes into the map before it is filled, so the map entry sees each
					// table added below.
					mapTables.put(idlist, gameTables);

					JSONArray array = jsonObject.optJSONArray("info");
					for (int i = 0; i < array.length(); i++) {
						GameTable gameTable = new GameTable();
						jsonObject = array.getJSONObject(i);
						// Fewer fields are copied than in getDeskListByType: seat limit,
						// authorization, pause and previous bet stay at their defaults.
						gameTable.setBigBlind(jsonObject.optInt("big_blind"));
						gameTable.setSmallBlind(jsonObject.optInt("small_blind"));

						gameTable.setMasterUid(jsonObject.optString("master_uid"));
						gameTable.setMasterIcon(jsonObject.optString("master_icon"));
						gameTable.setMasterGender(jsonObject.optString("master_gender"));
						gameTable.setMasterName(jsonObject.optString("master_username"));
						gameTable.setDeskName(jsonObject.optString("desk_name"));
						gameTable.setLastTime(jsonObject.optInt("last_time"));
						gameTable.setRemainTime(jsonObject.optInt("remain_time"));
						gameTable.setInviteCode(jsonObject.optString("invite_code"));
						gameTable.setBeginTime(jsonObject.optInt("begin_time"));
						gameTable.setPlayersNum(jsonObject.optInt("players_num"));
						gameTable.setMustSpendAmount(jsonObject.optInt("must_spend_amount"));
						gameTable.setGameStarted(jsonObject.optInt("game_started") == 1);
						gameTables.add(gameTable);
					}
				}
				// setObject runs only after every id parses, so on a JSONException the response
				// keeps its raw string payload.
				response.setObject(mapTables);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return response;

	}

	/**
	 * Reads the list of pending authorization entries, each becoming a Player.
	 */
	public ResponseBean getPokerAuths() {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			request.put("method", "pokerabout#getpokerauth");
			request.put("uid", TApplication.getUserInfo().getNote());
			requests.put("request", request);

			paramsMap.put("method", "pokerabout#getpokerauth");
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ResponseBean response = request(20000, requests, paramsMap);

		if (response.getStatus().equals("1")) {
			ArrayList<Player> players = new ArrayList<>();
			try {
				JSONArray jsonArray = new JSONArray((String) response.getObject());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.optJSONObject(i);
					Player player = new Player();
					// Fields are stored under other Player names: pid goes to remark, status to
					// score, type to rank, desk_name to extra and name to note.
					player.setRemark(object.optString("pid"));
					player.setFromType(object.optInt("fromtype"));
					player.setUid(object.optString("uid"));
					// a local friend remark takes precedence over the server user name
					Friend friend = TApplication.getConfigMap().get(player.getUid());
					// A friend with a null or empty remark falls back to the server username as
					// well.
					if (friend == null || TextUtils.isEmpty(friend.getRemark())) {
						player.setUsername(object.optString("username"));
					} else {
						player.setUsername(friend.getRemark());
					}
					player.setIcon(object.optString("icon"));
					player.setGender(object.optInt("gender"));
					player.setChips(object.optInt("chips"));
					player.setTime(object.optInt("ptime"));
					player.setScore(object.optInt("status"));
					player.setExtra(object.optString("desk_name"));
					player.setRank(object.optInt("type"));
					player.setNote(object.optString("name"));
					players.add(player);
				}
			} catch (JSONException e) {
				// keep the players parsed so far
			}
			// With three elements where the third is malformed, the response carries the first two
			// players.
			response.setObject(players);
		}

		return response;

	}

	/**
	 * Forwards one decision on the entry identified by pid; the reply is returned unparsed for the
	 * caller to check.
	 */
	public ResponseBean dealPokerAuth(String pid, int action) {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			request.put("method", "pokerabout#dealpokerauth");
			request.put("uid", TApplication.getUserInfo().getNote());
			request.put("pid", pid);
			request.put("action", action);
			requests.put("request", request);

			paramsMap.put("method", "pokerabout#dealpokerauth");
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");
			paramsMap.put("pid", pid);
			paramsMap.put("action", action + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request(20000, requests, paramsMap);

	}

	/**
	 * Returns the count reply as is, without reading its payload.
	 */
	public ResponseBean countPokerAuths() {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			request.put("method", "pokerabout#countpokerauth");
			request.put("uid", TApplication.getUserInfo().getNote());
			requests.put("request", request);

			paramsMap.put("method", "pokerabout#countpokerauth");
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request(20000, requests, paramsMap);

	}

	/**
	 * Sends an authorization request for a desk, adding the current user's name as nickname.
	 */
	public ResponseBean applyAuthorized(String master_uid, String desk_id, String desk_name, int discussion_id, int group_id) {
		JSONObject requests = RequestParams.buildRequestBody();
		JSONObject request = new JSONObject();
		TreeMap paramsMap = RequestParams.buildParamMap();

		try {
			request.put("method", "pokerabout#authorized_apply");
			request.put("uid", TApplication.getUserInfo().getNote());
			request.put("nickname", TApplication.getUserInfo().getUsername());
			request.put("master_uid", master_uid);
			request.put("desk_id", desk_id);
			request.put("desk_name", desk_name);
			request.put("discussion_id", discussion_id);
			// The TreeMap keeps keys sorted, so placing these puts between the JSON writes does
			// not change the map's order.
			paramsMap.put("discussion_id", discussion_id + "");
			request.put("group_id", group_id);
			paramsMap.put("group_id", group_id + "");

			requests.put("request", request);

			paramsMap.put("method", "pokerabout#authorized_apply");
			paramsMap.put("uid", TApplication.getUserInfo().getNote() + "");
			paramsMap.put("master_uid", master_uid);
			paramsMap.put("desk_id", desk_id);
			paramsMap.put("desk_name", desk_name);
			paramsMap.put("nickname", TApplication.getUserInfo().getUsername());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request(20000, requests, paramsMap);

	}
}
