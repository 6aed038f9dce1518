/*
 * Lists table authorization requests, either to enter a table or to bring in chips. How a row is
 * drawn depends on whether the request's uid is the signed-in user's. The user's own requests show
 * a status icon and a colored description. Other users' requests show avatar, name and table, plus
 * agree and refuse buttons while still pending. A tap runs sendDealResult, which posts the
 * decision on TaskExecutor and broadcasts a summary. reloadAuthorities then refetches the whole
 * list into items. The loading dialog opened for the decision stays up until the reload ends or
 * the decision fails.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.base.BaseListAdapter;
import com.zalvorio.enwepoker.adapter.base.ViewHolder;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.model.Player;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 痞局授权适配器
 * 
 *
 */
public class GameAuthorityAdapter extends BaseListAdapter<Player> {
	/**
	 * Serves both calls made from this adapter: sending a decision and refetching the list.
	 */
	private DeskApi gameApi;
	
	/**
	 * The activity given to the constructor; the loading dialog is shown on it.
	 */
	private Activity activity2;
	private ImageLoader imageLoader3;
	
	public GameAuthorityAdapter(Activity activity, List<Player> items) {
		super(activity, items, R.layout.item_game_authority);
		this.activity2 = activity;
		imageLoader3 = ImageLoader.getInstance();
		gameApi = new DeskApi();
	}

	@Override
	public void convert(ViewHolder holder, final Player item) {
		// 填充时间
		holder.setText2(R.id.txt_game_time, DateCardFormatUtils.formatDateTime(item.getTime() * 1000L));
		
		// The uid is compared as a string by prefixing "" to the user's uid. A match means the
		// request is the user's own, so only the result texts and status icon are shown and the
		// action area is hidden.
		if (item.getUid().equals("" + TApplication.getUserInfo().getUid())) {
			holder.getView(R.id.rl_other_authority_commom).setVisibility(View.GONE);
			holder.getView(R.id.iv_game_refuse).setVisibility(View.GONE);
			holder.getView(R.id.iv_game_agree).setVisibility(View.GONE);
			holder.getView(R.id.txt_authority_result_type).setVisibility(View.VISIBLE);
			holder.getView(R.id.txt_authority_result_desc).setVisibility(View.VISIBLE);
			holder.getView(R.id.iv_game_deal_status).setVisibility(View.VISIBLE);

			// Score is the request state: 1 agreed, 2 refused, 3 withdrawn, 0 waiting. Any other
			// value leaves the status image unchanged.
			if (item.getScore() == 1) {
				holder.setImageResource2(R.id.iv_game_deal_status, R.mipmap.authority_apply_agreed);
			} else if (item.getScore() == 2) {
				holder.setImageResource2(R.id.iv_game_deal_status, R.mipmap.authority_apply_refused);
			} else if (item.getScore() == 3) {
				holder.setImageResource2(R.id.iv_game_deal_status, R.mipmap.authority_quit);
			} else if (item.getScore() == 0) { 
				holder.setImageResource2(R.id.iv_game_deal_status, R.mipmap.authority_waiting);
			}
			
			// Rank 1 is a request to enter the table. Every other rank is drawn here as a chip
			// take-in request.
			if (item.getRank() == 1) {
				holder.setText2(R.id.txt_authority_result_type, 
						activity.getString(R.string.game_message_apply_enter));

				StringBuffer sb = new StringBuffer();
				sb.append(activity.getString(R.string.authority_apply_enter))
				.append(item.getExtra())
				.append(activity.getString(R.string.authority_game));

				// Colors use fixed offsets that treat the prefix as 5 characters and the suffix as
				// 2. For example, a 4-character table name gives 11 characters, colored 0–5 grey,
				// 5–9 light and 9–11 grey.
				SpannableStringBuilder spannableString = new SpannableStringBuilder(sb);
				// 填充带颜色的文字
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7d7d7d")), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#e0e0e0")), 5, sb.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7d7d7d")), sb.length() - 2, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.setText2(R.id.txt_authority_result_desc, spannableString);
			} else {
				holder.setText2(R.id.txt_authority_result_type, 
						activity.getString(R.string.game_message_apply_take));

				StringBuffer sb = new StringBuffer();

				// chipStr's length is what places the gold span at the end of the text.
				String chipStr = formatChips(item.getChips()) + activity.getString(R.string.authority_unit);

				sb.append(activity.getString(R.string.authority_tag1))
				.append(item.getExtra())
				.append(activity.getString(R.string.authority_tag2))
				.append(chipStr);

				// The offsets treat tag1 as 2 characters. With tag1 of 2, a 4-character name, tag2
				// of 2 and a 5-character chip text (13 in all), the spans run 0–2, 2–8, 8–8 and
				// 8–13. Only the last span is gold.
				SpannableStringBuilder spannableString = new SpannableStringBuilder(sb);
				// 填充带颜色的文字
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7d7d7d")), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7d7d7d")), 2, item.getExtra().length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#7d7d7d")), item.getExtra().length() + 4, sb.length() - chipStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb400")), sb.length() - chipStr.length(), sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// The chip part also gets the text_size appearance, on the same range as the gold
				// color.
				spannableString.setSpan(new TextAppearanceSpan(activity, R.style.text_size), sb.length() - chipStr.length(), sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				holder.setText2(R.id.txt_authority_result_desc, spannableString);
			}
		} else {
			// For another user's request the action area is shown first. The score checks below
			// then decide whether the buttons stay visible.
			holder.getView(R.id.rl_other_authority_commom).setVisibility(View.VISIBLE);
			holder.getView(R.id.iv_game_refuse).setVisibility(View.VISIBLE);
			holder.getView(R.id.iv_game_agree).setVisibility(View.VISIBLE);
			holder.getView(R.id.txt_authority_result_type).setVisibility(View.GONE);
			holder.getView(R.id.txt_authority_result_desc).setVisibility(View.GONE);
			holder.getView(R.id.iv_game_deal_status).setVisibility(View.GONE);

			// The avatar loads through Glide, cropped to fill, with head_default shown while
			// loading.
			Glide.with(activity)
			.load(item.getIcon())
			.centerCrop()
			.placeholder(R.mipmap.head_default)
			.into((ImageView)holder.getView(R.id.iv_user_header));

			// 填充用户昵称
			holder.setText2(R.id.txt_user_nickname, item.getUsername());
			// 填充桌名
			holder.setText2(R.id.txt_game_deskname, item.getExtra());
			holder.setText2(R.id.txt_from_type, item.getNote());
			
			TextView txtChipTag = (TextView) holder.getView(R.id.txt_user_chips_tag);
			TextView txtChip = (TextView) holder.getView(R.id.txt_user_chips);
			// 带入类型
			if (item.getRank() == 1) {
				// Rank 1 hides the chip count. Rank 0 shows the formatted chips, a space and the
				// unit. Other ranks leave both views as they were.
				txtChipTag.setText(R.string.game_message_apply_enter);
				txtChipTag.setTextColor(0xffffb400);

				txtChip.setVisibility(View.GONE);
			} else if (item.getRank() == 0) {
				txtChipTag.setText(R.string.game_message_apply_take);
				txtChipTag.setTextColor(0xffffb400);

				txtChip.setVisibility(View.VISIBLE);
				txtChip.setText(formatChips(item.getChips()) + " " + activity.getString(R.string.authority_unit));
			}

			if (item.getScore() == 1) { // 已同意
				holder.getView(R.id.iv_game_refuse).setVisibility(View.GONE);
				holder.getView(R.id.iv_game_agree).setVisibility(View.GONE);

				holder.getView(R.id.iv_game_deal_status).setVisibility(View.VISIBLE);
				holder.setImageResource2(R.id.iv_game_deal_status, R.mipmap.authority_agree);
			} else if (item.getScore() == 2) { // 已拒绝
				holder.getView(R.id.iv_game_refuse).setVisibility(View.GONE);
				holder.getView(R.id.iv_game_agree).setVisibility(View.GONE);

				holder.getView(R.id.iv_game_deal_status).setVisibility(View.VISIBLE);
				holder.setImageResource2(R.id.iv_game_deal_status, R.mipmap.authority_refuse);
			} else if (item.getScore() == 3) { 
				// 已回收申请
				holder.getView(R.id.iv_game_refuse).setVisibility(View.GONE);
				holder.getView(R.id.iv_game_agree).setVisibility(View.GONE);

				holder.getView(R.id.iv_game_deal_status).setVisibility(View.VISIBLE);
				holder.setImageResource2(R.id.iv_game_deal_status, R.mipmap.authority_quit);
			} else {
				// A score other than 1, 2 or 3 is treated as pending. The buttons are shown and
				// rebound to this row's item every time the row is drawn, so a reused view acts on
				// the current request.
				holder.getView(R.id.iv_game_refuse).setVisibility(View.VISIBLE);
				holder.getView(R.id.iv_game_agree).setVisibility(View.VISIBLE);

				holder.getView(R.id.iv_game_deal_status).setVisibility(View.GONE);
				holder.setOnClickListener2(R.id.iv_game_agree, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						sendDealResult(item, 1);
					}
				});

				holder.setOnClickListener2(R.id.iv_game_refuse, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						sendDealResult(item, 2);
					}
				});
			}
		}
	}
	
	/**
	 * Amounts above 10000 are divided by 10000, rounded to two decimals and given the wan unit, so
	 * 25000 becomes the rounded 2.5 plus the unit. Exactly 10000 stays "10000" because the test is
	 * strict.
	 */
	private String formatChips(int chips) {
		StringBuffer sb = new StringBuffer();
		if (chips > 10000) {
			sb.append(DateCardFormatUtils.roundToTwoDecimals((float)chips / (float)10000))
			.append(activity.getString(R.string.unit_wan));
		} else {
			sb.append(chips);
		}
		return sb.toString();
	}
	
	/**
	 * dealResult is 1 to agree or 2 to refuse, and the item's remark is sent along with it. The
	 * dialog opened here is closed by reloadAuthorities on success, or by onFail.
	 */
	private void sendDealResult(final Player item, final int dealResult) {
		LoadingDialog.showLoading(activity2);
		
		TaskExecutor.execute(new BaseRequestTask() {
			
			@Override
			public ResponseBean sendRequest() {
				return gameApi.dealPokerAuth(
						item.getRemark(),
						dealResult);
			}
			
			@Override
			public void onSuccess(ResponseBean responseBean) {
				// Builds the summary from rank and result. A rank other than 0 or 1 leaves only
				// the prefix, and the raw chip count is used rather than formatChips.
				StringBuffer sb = new StringBuffer();
				sb.append("您已");
				
				if (item.getRank() == 1) {
					if (dealResult == 1) {
						sb.append("同意 ")
						.append(item.getUsername())
						.append(" ").append("进入\"")
						.append(item.getExtra())
						.append("\"牌局");
					} else if (dealResult == 2) {
						sb.append("拒绝 ")
						.append(item.getUsername())
						.append(" ").append("进入\"")
						.append(item.getExtra())
						.append("\"牌局");
					}
				} else if (item.getRank() == 0) {
					if (dealResult == 1) {
						sb.append("同意 ")
						.append(item.getUsername())
						.append(" ").append("在\"")
						.append(item.getExtra())
						.append("\"牌局带入")
						.append(item.getChips())
						.append("记分牌");
					} else if (dealResult == 2) {
						sb.append("拒绝 ")
						.append(item.getUsername())
						.append(" ").append("在\"")
						.append(item.getExtra())
						.append("\"牌局带入")
						.append(item.getChips())
						.append("记分牌");
					}
				}
				 
				// Any receiver registered for this action gets the summary in the auth_content
				// extra.
				Intent intent = new Intent("com.qf.cpfans.deal.authority");
				intent.putExtra("auth_content", sb.toString());
				activity.sendBroadcast(intent);
				
				// The dialog is deliberately left open here; reloadAuthorities dismisses it when
				// the refetch ends.
				reloadAuthorities();
			}
			
			@Override
			public void onFail(ResponseBean errorBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(activity, errorBean.getInfo());
			}
		});
	}
	
	/**
	 * Refetches every request and replaces items in place before notifying the list. If the
	 * response object is null, the current rows stay and a "none" toast is shown.
	 */
	private void reloadAuthorities() {
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return gameApi.getPokerAuths();
			}
			
			@Override
			public void onSuccess(ResponseBean responseBean) {
				LoadingDialog.dismissLoading();
				
				if (responseBean.getObject() != null) {
					// The cast assumes the response object is an ArrayList of Player.
					ArrayList<Player> authorities = (ArrayList<Player>) responseBean.getObject();
					items.clear();
					items.addAll(authorities);
					notifyDataSetChanged();
				} else {
					ToastUtils.showShortToast(activity, R.string.game_msg_none);
				}
			}
			
			@Override
			public void onFail(ResponseBean errorBean) {
				LoadingDialog.dismissLoading();
				ToastUtils.showShortToast(activity, errorBean.getInfo());
			}
		});
	}
}
