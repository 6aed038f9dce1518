/*
 * Sends the app's group and discussion-group calls to the server and turns some replies into model
 * objects. Each public method sends one remote method string with the current user's uid, read
 * from TApplication at call time. Every method follows the same path: it takes a base body and a
 * parameter map from RequestParams, puts the same fields into a nested "request" JSON object and
 * into the flat map as strings, then passes both, with the value 20000, to the inherited request
 * method. A reply is post-processed only when its status is "1". Two private builders shape the
 * group-info object, and one reads an icon file into Base64 for the create and edit calls.
 */
package com.zalvorio.enwepoker.api;

import android.text.TextUtils;
import android.util.Base64;

import com.zalvorio.enwepoker.config.RequestParams;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.BaseBean;
import com.zalvorio.enwepoker.model.Conversation;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.JoinRequest;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.utils.JsonUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so its methods need no set-up and can be called in any order.
 */
public class GroupApi extends ApiClient {

	/**
	 * Fetches the user's groups and reuses each Group's unread count field as a marker, 1 or 2,
	 * that also sets its place in the list; the reply may come in two shapes, and both end as one
	 * list, or null, in the bean's object.
	 */
	public ResponseBean getGroupList() {
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		// A TreeMap keeps its keys sorted, so the flat copy of the fields is in key order whatever
		// order the puts below run in.
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			// Each field goes in twice: as a JSON value in the nested request object, and as a
			// string in the flat map; the "" + turns the uid into its text form for the map.
			requestJsonChild.put("method", "userfriends#opt_grouplist");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#opt_grouplist");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
		} catch (JSONException ex) {
			// A JSONException here only prints its trace; the call still goes out with whatever
			// fields were set before the failure.
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		// Only status "1" is parsed. Calling equals on the status means a null status throws here,
		// unlike the constant-first form used in getGroupDealMessages.
		if (responseBean.getStatus().equals("1")) {

			try {
				String jsonData = (String) responseBean.getObject();
				// An array reply is a list of lists: each element is itself the JSON text of a
				// group list, parsed one at a time and appended in array order.
				if (jsonData.startsWith("[")) {
					JSONArray jsonArray = new JSONArray(jsonData);
					// An empty array sets the object to null rather than to an empty list, so
					// callers get null when there are no groups.
					if (jsonArray.length() == 0) {
						responseBean.setObject(null);
					} else {
						ArrayList<Group> allGroups = new ArrayList<Group>();
						for (int i = 0; i < jsonArray.length(); i++) {
							ArrayList<Group> groupList = BaseBean
									.parseBeanList(jsonArray.optString(i),
											Group.class);
							for (Group group : groupList) {
								// Role must be a numeric string, since parseInt throws
								// NumberFormatException, which the JSONException catch does not
								// handle. Role 2 gives a count of 1 and any other role gives 2;
								// roles "2" and "0" give counts 1 and 2.
								if (Integer.parseInt(group.getRole()) == 2) {
									group.setUnreadCount(1);
								} else {
									group.setUnreadCount(2);
								}
							}
							allGroups.addAll(groupList);
						}
						responseBean.setObject(allGroups);
					}
				} else {
					// An object reply holds two group lists under the keys "0" and "2", looked up
					// as strings.
					HashMap<String, String> jsonMap = JsonUtils
							.jsonToMap((String) responseBean.getObject());

					List<Group> groupList = BaseBean.parseBeanList(
							jsonMap.get("0"), Group.class);

					List<Group> dealGroupList = BaseBean.parseBeanList(
							jsonMap.get("2"), Group.class);

					for (Group group : groupList) {
						group.setUnreadCount(2);
					}

					for (Group dealingGroup : dealGroupList) {
						dealingGroup.setUnreadCount(1);
					}
					// Groups from "2" get count 1 and go to the front, and groups from "0" get 2
					// and follow: with "0" = [A, B] and "2" = [C] the result is [C, A, B] with
					// counts 1, 2, 2.
					groupList.addAll(0, dealGroupList);
					responseBean.setObject(groupList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON parse failure replaces the object with null instead of leaving the raw
				// reply text.
				responseBean.setObject(null);
			}
		}

		return responseBean;

	}

	// 创建群
	public ResponseBean createGroup(String groupName, String areaCode,
			String iconPath, ArrayList<String> adviceTags) {
		// Creates a group from a name, area code, tag list and optional icon; on status "1" the
		// reply is handed to BaseBean.parseResponse with Group.class.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			JSONObject groupInfo = buildCreateGroupJson(groupName, areaCode,
					iconPath, adviceTags);
			String imgBase64 = null;
			// The icon is optional: an empty or null path sends no giconcode, and a file that
			// cannot be read gives null, which also keeps the key out of the JSON copy.
			if (!TextUtils.isEmpty(iconPath)) {
				imgBase64 = readFileAsBase64(iconPath);
				if (imgBase64 != null) {
					// The JSON copy carries the Base64 text URL-encoded, while the map copy below
					// gets it unencoded.
					groupInfo.put("giconcode", URLEncoder.encode(imgBase64));
				}
			}

			requestJsonChild.put("method", "userfriends#creategroup");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("groupinfo", groupInfo);

			requestJson.put("request", requestJsonChild);

			// A fresh object is built instead of reusing groupInfo, because groupInfo is already
			// stored by reference inside requestJsonChild, and overwriting its giconcode would
			// change the JSON being sent.
			groupInfo = buildCreateGroupJson(groupName, areaCode, iconPath,
					adviceTags);
			if (!TextUtils.isEmpty(iconPath)) {
				// If the icon read failed, imgBase64 is null here, and org.json's put with a null
				// value removes the key, so the map copy has no giconcode either.
				groupInfo.put("giconcode", imgBase64);
			}

			paramMap.put("method", "userfriends#creategroup");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			// The map holds the group info as its JSON text, not as an object.
			paramMap.put("groupinfo", groupInfo.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			BaseBean.parseResponse(responseBean, Group.class);
		}

		return responseBean;
	}

	/**
	 * Gives every new group fixed starter intro and notice texts and isopen 0. adviceTags must not
	 * be null, because the loop would throw a NullPointerException that the JSONException catch
	 * does not stop; an empty list still sends an empty gtag array.
	 */
	private JSONObject buildCreateGroupJson(String groupName, String groupArea,
			String iconPath, ArrayList<String> adviceTags) {
		JSONObject groupInfo = new JSONObject();
		try {
			groupInfo.put("gname", groupName);
			groupInfo.put("garea", groupArea);
			groupInfo.put("gintro", "群主在玩游戏呢，并没有时间留下什么~");
			groupInfo.put("isopen", 0);
			groupInfo.put("gnotice", "创建圈子成功");
			JSONArray tagArray = new JSONArray();
			for (String tag : adviceTags) {
				tagArray.put(tag);
			}
			groupInfo.put("gtag", tagArray);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return groupInfo;
	}

	/**
	 * Reads the file's bytes and returns them as Base64 with NO_WRAP, so the text holds no line
	 * breaks. Any IOException, such as a missing file, gives null, and the callers then send no
	 * icon.
	 */
	private String readFileAsBase64(String path) {
		String imgBase64 = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			byte[] bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
			imgBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgBase64;
	}

	/****
	 * 申请加群
	 * 
	 * @param message
	 * @param groupId
	 * @return
	 */
	public ResponseBean applyToGroup(String message, String groupId) {
		// Sends a join request with a message for one group; the reply comes back unparsed,
		// whatever its status.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			requestJsonChild.put("method", "userfriends#applyaddgroup");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("groupid", groupId);
			requestJsonChild.put("message", message);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#applyaddgroup");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("groupid", groupId);
			paramMap.put("message", message);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);

	}

	/***
	 * 获取与群相关的待处理消息（被邀请、审核者）
	 * 
	 * @return
	 */
	public ResponseBean getGroupDealMessages() {
		// Gathers both kinds of pending group messages into one JoinRequest list, using the unread
		// count field to tell them apart: 1 for entries under "audit" and 2 for entries under
		// "invite".
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {

			requestJsonChild.put("method", "userfriends#getgroupdealmsg");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#getgroupdealmsg");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		// The constant-first equals gives false, not an exception, for a null status.
		if ("1".equals(responseBean.getStatus())) {
			try {
				// If the reply cannot be parsed, the catch only prints the trace, so the object
				// keeps the raw reply text instead of a list.
				HashMap<String, String> jsonMap = JsonUtils
						.jsonToMap((String) responseBean.getObject());

				ArrayList<JoinRequest> auditRequests = BaseBean
						.parseBeanList(jsonMap.get("audit"),
								JoinRequest.class);
				ArrayList<JoinRequest> inviteRequests = BaseBean
						.parseBeanList(jsonMap.get("invite"),
								JoinRequest.class);

				for (JoinRequest auditRequest : auditRequests) {
					// 申请入群
					auditRequest.setUnreadCount(1);
				}
				for (JoinRequest request : inviteRequests) {
					// 被邀申请
					request.setUnreadCount(2);
				}
				// Audit entries come first: with audit = [a] and invite = [b, c] the result is [a,
				// b, c] with counts 1, 2, 2.
				auditRequests.addAll(inviteRequests);

				responseBean.setObject(auditRequests);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return responseBean;
	}

	/****
	 * 处理邀请入群
	 * 
	 * @param friendUid
	 * @return
	 */
	public ResponseBean dealInviteGroupMessage(String friendUid, String groupId,
			String messageId, int act) {

		// Answers one invitation message identified by mid, for group gid and friend fuid. act is
		// passed through unchecked, as a number in the JSON and as its decimal text in the map, so
		// 1 becomes "1".
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			requestJsonChild.put("method", "userfriends#dealinvitegroupmsg");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("fuid", friendUid);
			requestJsonChild.put("gid", groupId);
			requestJsonChild.put("mid", messageId);
			requestJsonChild.put("act", act);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#dealinvitegroupmsg");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("fuid", friendUid);
			paramMap.put("gid", groupId);
			paramMap.put("mid", messageId);
			paramMap.put("act", "" + act);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);

	}

	/***
	 * 处理申请加入群
	 * 
	 * @param friendUid
	 * @param groupId
	 * @param messageId
	 * @param act
	 * @return
	 */
	public ResponseBean dealAddGroupMessage(String friendUid, String groupId,
			String messageId, int act) {

		// Sends the same field set as dealInviteGroupMessage and differs only in the method
		// string; the reply comes back unparsed.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			requestJsonChild.put("method", "userfriends#dealaddgroupmsg");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("fuid", friendUid);
			requestJsonChild.put("gid", groupId);
			requestJsonChild.put("mid", messageId);
			requestJsonChild.put("act", act);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#dealaddgroupmsg");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("fuid", friendUid);
			paramMap.put("gid", groupId);
			paramMap.put("mid", messageId);
			paramMap.put("act", "" + act);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);

	}

	/***
	 * 获取群信息
	 * 
	 * @param groupId
	 * @return
	 */
	public ResponseBean getGroupInfo(String groupId) {
		// Fetches one group by gid; a status "1" reply is passed to BaseBean.parseResponse with
		// Group.class, and any other reply comes back as received.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			requestJsonChild.put("method", "userfriends#getgroupinfo");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("gid", groupId);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#getgroupinfo");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("gid", groupId);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			BaseBean.parseResponse(responseBean, Group.class);
		}

		return responseBean;
	}

	/****
	 * 获取群成员
	 * 
	 * @param groupId
	 * @return
	 */
	public ResponseBean getGroupMembers(String groupId) {
		// Member lists go through parseResponseMode with the extra true flag, as
		// getDiscussionMembers and setGroupCity also do, while the single-object calls use
		// parseResponse.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			requestJsonChild.put("method", "userfriends#getgroupmember");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("gid", groupId);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#getgroupmember");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("gid", groupId);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			BaseBean.parseResponseMode(responseBean, GroupMember.class, true);
		}

		return responseBean;
	}

	/***
	 * 修改群信息
	 * 
	 * @param groupName
	 * @param iconPath
	 * @param groupArea
	 * @param adviceTags
	 * @param groupIntro
	 * @param isOpen
	 * @param notice
	 * @param isAuth
	 * @return
	 */
	public ResponseBean setGroupInfo(String id, String groupName,
			String iconPath, String groupArea, ArrayList<String> adviceTags,
			String groupIntro, int isOpen, String notice, int isAuth) {
		// Edits group id with only the fields that carry a value, as chosen by buildGroupInfoJson.
		// The icon follows the same pattern as createGroup: URL-encoded Base64 in the JSON copy
		// and unencoded Base64 in the map.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			JSONObject groupInfo = buildGroupInfoJson(groupName, groupArea,
					iconPath, adviceTags, groupIntro, isOpen, notice, isAuth);

			String imgBase64 = null;
			if (!TextUtils.isEmpty(iconPath)) {
				imgBase64 = readFileAsBase64(iconPath);
				if (imgBase64 != null) {
					groupInfo.put("giconcode", URLEncoder.encode(imgBase64));
				}
			}

			requestJsonChild.put("method", "userfriends#setgroupinfo");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("groupinfo", groupInfo);
			requestJsonChild.put("gid", id);

			requestJson.put("request", requestJsonChild);

			// Rebuilt for the same reason as in createGroup: the first object is already held
			// inside the request JSON.
			groupInfo = buildGroupInfoJson(groupName, groupArea, iconPath,
					adviceTags, groupIntro, isOpen, notice, isAuth);

			if (!TextUtils.isEmpty(iconPath)) {
				groupInfo.put("giconcode", imgBase64);
			}

			paramMap.put("method", "userfriends#setgroupinfo");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("groupinfo", groupInfo.toString());
			// gid sits beside groupinfo in both copies, not inside it.
			paramMap.put("gid", id);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			BaseBean.parseResponse(responseBean, Group.class);
		}

		return responseBean;
	}

	/**
	 * Puts only the fields that are set: empty or null strings and a negative isOpen or isAuth are
	 * left out. For example, groupName "Club" with every other string empty, isOpen -1, isAuth -1
	 * and no tags gives just {"gname":"Club"}. Unlike buildCreateGroupJson, this builder accepts a
	 * null tag list.
	 */
	private JSONObject buildGroupInfoJson(String groupName, String groupArea,
			String iconPath, ArrayList<String> adviceTags, String groupIntro,
			int isOpen, String notice, int isAuth) {

		JSONObject jsonObject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(groupName)) {
				jsonObject.put("gname", groupName);
			}
			if (!TextUtils.isEmpty(groupArea)) {
				jsonObject.put("garea", groupArea);
			}
			if (!TextUtils.isEmpty(groupIntro)) {
				jsonObject.put("gintro", groupIntro);
			}
			if (isOpen >= 0) {
				jsonObject.put("isopen", isOpen);
			}
			if (!TextUtils.isEmpty(notice)) {
				jsonObject.put("gnotice", notice);
			}
			if (isAuth >= 0) {
				jsonObject.put("isauth", isAuth);
			}
			JSONArray tagArray = new JSONArray();
			// gtag is added only for a non-empty list, so a null or empty list leaves the key out
			// of the group info.
			if (null != adviceTags && adviceTags.size() > 0) {

				for (String tag : adviceTags) {
					tagArray.put(tag);
				}
				jsonObject.put("gtag", tagArray);
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jsonObject;
	}

	/***
	 * 邀请加入群
	 * 
	 * @param groupId
	 * @param selectedFriends
	 * @return
	 */
	public ResponseBean inviteToGroup(String groupId,
			ArrayList<Friend> selectedFriends) {
		// Sends the selected friends' uids as a JSON array under fuidlist; the map gets the
		// array's JSON text, so an empty list sends "[]".
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			JSONArray friUidArray = new JSONArray();

			for (Friend friend : selectedFriends) {
				friUidArray.put(friend.getFriendUid());
			}

			requestJsonChild.put("method", "userfriends#inviteaddgroup");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("gid", groupId);
			requestJsonChild.put("fuidlist", friUidArray);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#inviteaddgroup");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("gid", groupId);
			paramMap.put("fuidlist", friUidArray.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}

	/***
	 * 解散群
	 * 
	 * @param groupId
	 * @return
	 */
	public ResponseBean disbandGroup(String groupId) {
		// Sends the disbandgroup call for gid and returns the reply unparsed.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#disbandgroup");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("gid", groupId);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#disbandgroup");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("gid", groupId);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}

	/***
	 * 退群
	 * 
	 * @param groupId
	 * @return
	 */
	public ResponseBean exitGroup(String groupId) {
		// Sends the exitgroup call for gid for the current uid and returns the reply unparsed.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#exitgroup");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("gid", groupId);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#exitgroup");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("gid", groupId);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}

	/***
	 * 删除管理员
	 * 
	 * @param groupId
	 * @param adminUid
	 * @return
	 */
	public ResponseBean removeGroupAdmin(String groupId, String adminUid) {
		// gid picks the group and adminuid the member whose admin role the delgroupadmin call
		// targets; the reply comes back unparsed.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#delgroupadmin");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("gid", groupId);
			requestJsonChild.put("adminuid", adminUid);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#delgroupadmin");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("gid", groupId);
			paramMap.put("adminuid", adminUid);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}

	/***
	 * 添加管理员
	 * 
	 * @param groupId
	 * @param adminUid
	 * @return
	 */
	public ResponseBean addGroupAdmin(String groupId, String adminUid) {
		// Takes the same two fields as removeGroupAdmin under the addgroupadmin method string.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#addgroupadmin");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("gid", groupId);
			requestJsonChild.put("adminuid", adminUid);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#addgroupadmin");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("gid", groupId);
			paramMap.put("adminuid", adminUid);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}

	/***
	 * 创建讨论组
	 * 
	 * @param name
	 * @param members
	 * @return
	 */
	public ResponseBean createDiscussion(String name,
			ArrayList<Friend> members) {
		// Members become an array of friend uids. The name is URL-encoded as UTF-8 in the JSON
		// copy but kept unencoded in the map, so "a b" goes out as "a+b" in the JSON and "a b" in
		// the map. On status "1" the reply is parsed as a Conversation.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			JSONArray memberArray = new JSONArray();
			for (Friend member : members) {
				memberArray.put(member.getFriendUid());
			}

			requestJsonChild.put("method", "userfriends#creatediscussion");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("dname", URLEncoder.encode(name, "utf-8"));
			requestJsonChild.put("dmember", memberArray);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#creatediscussion");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("dname", name);
			paramMap.put("dmember", memberArray.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			BaseBean.parseResponse(responseBean, Conversation.class);
		}

		return responseBean;
	}

	/***
	 * 获取讨论组成员列表
	 * 
	 * @param discussionId
	 * @return
	 */
	public ResponseBean getDiscussionMembers(String discussionId) {
		// Uses did, not gid, for the discussion id; on success the member list is parsed into
		// GroupMember objects, the same way as group members.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();

		try {
			requestJsonChild.put("method", "userfriends#getdiscussionmember");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("did", discussionId);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#getdiscussionmember");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("did", discussionId);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			BaseBean.parseResponseMode(responseBean, GroupMember.class, true);
		}

		return responseBean;
	}

	/***
	 * 退出讨论组
	 * 
	 * @param discussionId
	 * @return
	 */
	public ResponseBean exitDiscussion(String discussionId) {
		// Sends the exitdiscussion call for did and returns the reply unparsed.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#exitdiscussion");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("did", discussionId);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#exitdiscussion");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("did", discussionId);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}

	/***
	 * 获取讨论组信息
	 * 
	 * @param discussionId
	 * @return
	 */
	public ResponseBean getDiscussionInfo(String discussionId) {
		// Fetches one discussion by did and parses a status "1" reply as a Conversation, the same
		// type createDiscussion returns.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#getdiscussioninfo");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("did", discussionId);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#getdiscussioninfo");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("did", discussionId);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			BaseBean.parseResponse(responseBean, Conversation.class);
		}

		return responseBean;
	}

	/***
	 * 拉人加入讨论组
	 * 
	 * @param discussionId
	 * @param addList
	 * @return
	 */
	public ResponseBean pullIntoDiscussion(String discussionId,
			ArrayList<Friend> addList) {
		// Sends the same array shape as inviteToGroup, a fuidlist of friend uids, but keyed by
		// did.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			JSONArray memberArray = new JSONArray();
			for (Friend member : addList) {
				memberArray.put(member.getFriendUid());
			}
			requestJsonChild.put("method", "userfriends#pulladddiscussion");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("did", discussionId);
			requestJsonChild.put("fuidlist", memberArray);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#pulladddiscussion");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("did", discussionId);
			paramMap.put("fuidlist", memberArray.toString());

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}

	/****
	 * 修改名字主题
	 * 
	 * @param discussionId
	 * @param name
	 * @return
	 */
	public ResponseBean setDiscussionTheme(String discussionId, String name) {
		// The new name goes out as given in both the JSON and the map.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {

			requestJsonChild.put("method", "userfriends#setdiscussiontheme");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("did", discussionId);
			requestJsonChild.put("dname", name);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#setdiscussiontheme");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("did", discussionId);
			paramMap.put("dname", name);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}

	/***
	 * 获取系统标签
	 * 
	 * @return
	 */
	public ResponseBean getSystemTags() {
		// Expects a JSON array of tag strings and replaces the object with an ArrayList<String> in
		// the same order; optString gives the text form of each element. On a parse failure the
		// raw reply text stays in the object.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#getsystags");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#getsystags");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);
		if (responseBean.getStatus().equals("1")) {
			try {
				JSONArray jsonArray = new JSONArray(
						(String) responseBean.getObject());
				ArrayList<String> tagsList = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					tagsList.add(jsonArray.optString(i));
				}
				responseBean.setObject(tagsList);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

		}

		return responseBean;
	}

	/***
	 * 获取圈子推荐
	 * 
	 * @param city
	 * @return
	 */
	public ResponseBean getGroupRecommendations(String city) {
		// Fetches recommended groups for a city and flattens them into one Group list, setting
		// each group's remark from a "keyname" lookup entry in the same reply.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#opt_gruoprecom");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("city", city);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#opt_gruoprecom");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("city", city);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			String jsonData = (String) responseBean.getObject();
			try {
				// A reply that does not start with "[" is left in the object as the raw text.
				if (jsonData.startsWith("[")) {
					JSONArray jsonArray = new JSONArray(jsonData);
					if (jsonArray.length() == 0) {
						responseBean.setObject(null);
					}

					List<Group> groupList = new ArrayList<Group>();
					HashMap<String, String> remarkMap = new HashMap<String, String>();
					List<Group> tempList = null;

					// Elements are visited from last to first and each batch is put at the front
					// of the list, so the groups end up in array order. For [{"a":[G1]},
					// {"b":[G2]}], i=1 adds G2 and then i=0 puts G1 before it, giving [G1, G2].
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						// Reset on each pass so that a "keyname" element or a skipped element adds
						// nothing to the list.
						tempList = null;
						JSONObject json = jsonArray.optJSONObject(i);
						if (json == null) {
							continue;
						}
						// Only the first key of each element is read; any further keys in the same
						// object are ignored.
						Iterator<String> keys = json.keys();
						if (keys.hasNext()) {
							String tKey = keys.next().toString();
							JSONArray subArray = json.getJSONArray(tKey);
							// keyname holds an array of one-key objects, each mapping a list key
							// to its remark text, such as {"a":"Nearby"}.
							if (tKey.equals("keyname")) {
								// Walking backwards means that for a key repeated in this array
								// the lowest-index entry is stored last, so its text is the one
								// kept.
								for (int n = subArray.length() - 1; n >= 0; n--) {
									String tempStr = subArray.optString(n);
									JSONObject tempJson = new JSONObject(
											tempStr);
									Iterator<String> tempKeys = tempJson
											.keys();
									if (tempKeys.hasNext()) {
										String key = tempKeys.next()
												.toString();
										remarkMap.put(key,
												tempJson.optString(key));
									}
								}
							} else {
								tempList = BaseBean.parseBeanList(json
										.getString(tKey), Group.class);
								// Remarks come only from keyname entries already read, meaning
								// ones at a higher array index; a list with no matching entry
								// gives its groups a null remark.
								String key = remarkMap.get(tKey);
								if (tempList != null && tempList.size() > 0) {
									for (Group group : tempList) {
										group.setRemark(key);
									}
								}
							}
						}
						if (tempList != null && tempList.size() > 0) {
							groupList.addAll(0, tempList);
						}
					}
					responseBean.setObject(groupList);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				// Any parse failure, including a key whose value is not an array, which makes
				// getJSONArray throw, sets the object to null.
				responseBean.setObject(null);
			}
		}

		return responseBean;
	}

	/***
	 * 获取个人已有圈子数
	 * 
	 * @return
	 */
	public ResponseBean getUserGroupCount() {
		// Splits a reply of the form {"has":..,"can":..} over two fields of the bean, has into the
		// object and can into the payload. For example, {"has":3,"can":5} gives object 3 and
		// payload 5. A missing key reads as 0 through optInt.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#user_getgroupnum");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#user_getgroupnum");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		ResponseBean responseBean = request(20000, requestJson, paramMap);

		if (responseBean.getStatus().equals("1")) {
			try {
				JSONObject json = new JSONObject(
						(String) responseBean.getObject());
				int has = json.optInt("has");
				int can = json.optInt("can");
				responseBean.setObject(has);
				// A parse failure is swallowed without a trace, and the object keeps the raw reply
				// text.
				responseBean.setPayload(can);
			} catch (JSONException ex) {
			}
		}

		return responseBean;
	}

	/**
	 * 移除群成员
	 * 
	 * @param groupId
	 * @param memberId
	 * @return
	 */
	public ResponseBean removeGroupMembers(String groupId, String memberId) {
		// Takes one member id but wraps it in a one-element array, because memberlist is sent as a
		// list; "42" goes out as ["42"].
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			JSONArray members = new JSONArray();
			members.put(memberId);

			requestJsonChild.put("method", "userfriends#deletegroupmemberlist");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("memberlist", members);
			requestJsonChild.put("gid", groupId);

			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#deletegroupmemberlist");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("memberlist", members.toString());
			paramMap.put("gid", groupId);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);

	}

	/***
	 * 设置群消息免打扰
	 * 
	 * @param id
	 * @param disturb
	 * @return
	 */
	public ResponseBean setGroupMessageDisturb(String id, int disturb) {
		// disturb is passed through unchecked, as a number in the JSON copy and as its text in the
		// map; the reply comes back unparsed.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#opt_setgroupmsg");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("gid", id);
			requestJsonChild.put("disturb", disturb);
			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#opt_setgroupmsg");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("gid", id);
			paramMap.put("disturb", "" + disturb);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return request(20000, requestJson, paramMap);
	}

	/***
	 * 设置讨论组消息免打扰
	 * 
	 * @param id
	 * @param disturb
	 * @return
	 */
	public ResponseBean setDiscussionMessageDisturb(String id, int disturb) {
		// Mirrors setGroupMessageDisturb, but keyed by did and sent under the opt_setdiscussmsg
		// method string.
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#opt_setdiscussmsg");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("did", id);
			requestJsonChild.put("disturb", disturb);
			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#opt_setdiscussmsg");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("did", id);
			paramMap.put("disturb", "" + disturb);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return request(20000, requestJson, paramMap);
	}

	/**
	 * Sends a city code under city and, on status "1", parses the reply with Group.class through
	 * parseResponseMode with the true flag, like the member-list calls.
	 */
	public ResponseBean setGroupCity(String code) {
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userfriends#opt_groupcity");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("city", code);
			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userfriends#opt_groupcity");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("city", code);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		ResponseBean responseBean = request(20000, requestJson, paramMap);
		if (responseBean.getStatus().equals("1")) {
			BaseBean.parseResponseMode(responseBean, Group.class, true);
		}
		return responseBean;
	}
	
	/**
	 * Uses the userlogin method family rather than userfriends; it sends the nickname with the uid
	 * and returns the reply unparsed.
	 */
	public ResponseBean registerNoobGroup(String nickName) {
		JSONObject requestJson = RequestParams.buildRequestBody();
		JSONObject requestJsonChild = new JSONObject();
		TreeMap paramMap = RequestParams.buildParamMap();
		try {
			requestJsonChild.put("method", "userlogin#register_noobgroup");
			requestJsonChild.put("uid", TApplication.getUserInfo()
					.getUid());
			requestJsonChild.put("nickname", nickName);
			requestJson.put("request", requestJsonChild);

			paramMap.put("method", "userlogin#register_noobgroup");
			paramMap.put("uid", "" + TApplication.getUserInfo()
					.getUid());
			paramMap.put("nickname", nickName);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return request(20000, requestJson, paramMap);
	}
	

}
