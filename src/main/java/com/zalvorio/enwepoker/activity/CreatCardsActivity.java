/*
 * Gathers settings for a new poker table and submits them as a JSON string through
 * TexasAPI.create_desk, then closes. initData reads the target id, title, header and type from the
 * intent. initViews binds the views, and initTitle fills the label rows and loads room
 * configurations when TApplication.roomConfigs is still null. Slider listeners update
 * selectedRoomIndex and multiplier, which drive the take-in and service-charge texts, and onResume
 * refreshes coinBalance. The create button checks the name and runs a group role check for type 2
 * targets; createRoom then compares the shown take-in with the balance before building the
 * request.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.api.GroupApi;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.SingleButtonDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.seekbar.CustomSeekBar;
import com.zalvorio.enwepoker.customview.seekbar.RangeBar;
import com.zalvorio.enwepoker.model.Group;
import com.zalvorio.enwepoker.model.PlayerStats;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.GameConfigLoader;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.texas.util.MyPokerListener;
import com.zalvorio.texas.util.TexasAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatCardsActivity extends BaseActivity{

	private TitleView titleView;
	private EditText roomNameEdit;
	private TextView bigBlindText;
	private TextView takeInCoinsText;
	private TextView weathValueView;
	private TextView serviceChargeText;
	private TextView weathValueText;
	
	/**
	 * Its left index picks the room configuration: the listener passes it straight to
	 * onRoomSelected as an index into TApplication.roomConfigs.
	 */
	private CustomSeekBar weathSeekBar;
	private CustomSeekBar gameTimeSeekBar;
	private CustomSeekBar preCoinSeekBar;
	/**
	 * Two-thumb bar over the eight multiplier labels; the left index plus one becomes multiplier
	 * and carry_min_multi, and the right index plus one becomes carry_max_multi.
	 */
	private RangeBar chipRangeBar;

	private LinearLayout gameTimeLayout;
	private LinearLayout preCoinLayout;
	private LinearLayout chipLayout;

	private RadioGroup deskNumGroup;
	private RelativeLayout highSettingLayout;
	private RelativeLayout riskControlLayout;
	private CheckBox straddleCheckBox;
	private CheckBox authorizationCheckBox;
	private CheckBox riskSettingCheckBox;
	private CheckBox insuranceCheckBox;
	private CheckBox multipleCardCheckBox;
	private CheckBox protocolPoolCheckBox;
	private TextView riskSettingText;
	private TextView highSettingText;
	private CheckBox highSettingCheckBox;
	private Button createButton;

	private FriendApi createParams;
	private boolean isFinish = false;
	/**
	 * Index into TApplication.roomConfigs for the chosen blind level; it is kept even while the
	 * configs are not loaded, so the loader callback can apply it later.
	 */
	private int selectedRoomIndex; 
	private String[] timeOptions;
	/**
	 * Durations in seconds, parallel by index to the seven timeOptions labels: the time slider at
	 * position 2 sends last_time 7200.
	 */
	private int[] timeSeconds = {1800,3600,7200,10800,14400,18000,21600};
	/**
	 * Labels only; the value sent is the entry at the same index in mustSpendOptions, so position
	 * 3 shows 1.5BB and sends must_spend "1.5".
	 */
	private String[] preCoinOptions = {"0BB","0.5BB","1BB","1.5BB","2BB"};
	private String[] chipMultiplierOptions = {"1","2","3","4","5","6","7","8"};
	private String[] mustSpendOptions = {"0","0.5","1","1.5","2"};
	/**
	 * Carry-in multiplier from the chip bar's left thumb, starting at 1; it scales both the shown
	 * take-in and the service charge.
	 */
	private int multiplier = 1;
	/**
	 * Latest platform coin balance from loadCoinBalance; it stays 0 until the first response, so
	 * until then any positive take-in fails the balance check in createRoom.
	 */
	private long coinBalance = 0;
	private MyPokerListener pokerListener;
	/**
	 * Target of the room from the intent; when non-empty it is handed to pokerListener and, for
	 * pokerType 2 or 3, added to the request.
	 */
	private String targetUid;
	private String targetTitle;
	private String conversationHeader;
	/**
	 * Defaults to 1 when the extra is absent; 2 sends group fields and triggers the role check, 3
	 * sends a discussion id, and 1 adds no target fields.
	 */
	private int pokerType;

	@Override
	protected int getLayoutId() {
		return R.layout.creat_card_layout;
	}

	@Override
	protected void initViews() {
		titleView = (TitleView) findViewById(R.id.creat_game_title);
		roomNameEdit = (EditText) findViewById(R.id.et_poker_room_name);
		bigBlindText = (TextView) findViewById(R.id.txt_big_blind);
		takeInCoinsText = (TextView) findViewById(R.id.txt_take_in_coins);
		weathValueView = (TextView) findViewById(R.id.txt_weath_value);
		serviceChargeText = (TextView) findViewById(R.id.service_charge_text);
		weathValueText = (TextView) findViewById(R.id.weath_value_text);
		weathSeekBar = (CustomSeekBar) findViewById(R.id.sbar_weath_value);
		gameTimeSeekBar = (CustomSeekBar) findViewById(R.id.sbar_game_time_length);
		preCoinSeekBar = (CustomSeekBar) findViewById(R.id.note_sb);
		chipRangeBar = (RangeBar) findViewById(R.id.into_chip_sb);
		gameTimeLayout = (LinearLayout) findViewById(R.id.ll_game_time_length);
		preCoinLayout = (LinearLayout) findViewById(R.id.ll_game_pre_coin);
		chipLayout = (LinearLayout) findViewById(R.id.ll_into_chip);
		highSettingCheckBox = (CheckBox) findViewById(R.id.cbox_game_high_setting);
		deskNumGroup = (RadioGroup) findViewById(R.id.desk_num_rg);
		createButton = (Button) findViewById(R.id.creat_btn);
		highSettingLayout = (RelativeLayout) findViewById(R.id.rl_high_setting);
		highSettingLayout.setVisibility(View.GONE);
		straddleCheckBox = (CheckBox) findViewById(R.id.cbox_straddle);
		authorizationCheckBox = (CheckBox) findViewById(R.id.cbox_authorization);
		riskControlLayout = (RelativeLayout) findViewById(R.id.rl_risk_control_setting);
		riskSettingCheckBox = (CheckBox) findViewById(R.id.cbox_game_risk_setting);
		insuranceCheckBox = (CheckBox) findViewById(R.id.cb_ensure_setting);
		multipleCardCheckBox = (CheckBox) findViewById(R.id.cb_more_time_setting);
		protocolPoolCheckBox = (CheckBox) findViewById(R.id.cb_agreement_settintg);
		riskSettingText = (TextView) findViewById(R.id.txt_game_risk_setting);
		highSettingText = (TextView) findViewById(R.id.txt_game_high_setting);
		// Must hold at least seven entries, since initTitle reads indexes 0 to 6.
		timeOptions = getResources().getStringArray(R.array.create_game_select_time);
	}

	@Override
	protected void initTitle() {
		// Prefills the last name saved by createRoom, falling back to the user's nickname.
		roomNameEdit.setText(PreferenceHelper.getInstance().getString("game_roomname_default", TApplication.getUserInfo().getNickname()));
		roomNameEdit.setSelection(roomNameEdit.getText().length());
		createParams = new FriendApi();
		titleView.setTitle(R.string.create_game_title);
		titleView.setLeftFinish(this);

		// One shared weighted layout, so every label in a row takes equal width.
		LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		gameTimeLayout.removeAllViews();
		// The counts 7, 5 and 8 in these loops must match the label arrays and the fixed counts in
		// the highlight methods, which fetch children by index.
		for (int i = 0; i < 7; i++) 
		{
			TextView tv = new TextView(this);					
			tv.setText(timeOptions[i]);
			tv.setLayoutParams(layoutParam);
			tv.setGravity(Gravity.CENTER);
			gameTimeLayout.addView(tv);
			// Position 0 starts in the larger size and highlight colour.
			if (i == 0)
			{
				tv.setTextSize(13);
				tv.setTextColor(0xffd5d092);
			}
			else
			{
				tv.setTextSize(11);
				tv.setTextColor(0xff999999);
			}
		}

		preCoinLayout.removeAllViews();
		for (int i = 0; i < 5; i++) 
		{
			TextView tv = new TextView(this);					
			tv.setText(preCoinOptions[i]);
			tv.setLayoutParams(layoutParam);
			tv.setGravity(Gravity.CENTER);
			preCoinLayout.addView(tv);
			if (i == 0)
			{
				tv.setTextSize(13);
				tv.setTextColor(0xffd5d092);
			}
			else
			{
				tv.setTextSize(11);
				tv.setTextColor(0xff999999);
			}
		}

		chipLayout.removeAllViews();
		for (int i = 0; i < 8; i++) 
		{
			TextView tv = new TextView(this);					
			tv.setText(chipMultiplierOptions[i]);
			tv.setLayoutParams(layoutParam);
			tv.setGravity(Gravity.CENTER);
			chipLayout.addView(tv);

			// Positions 0 and 2 start highlighted; the pair is redrawn from the actual thumbs once
			// the chip bar reports a change.
			if (i == 0 || i == 2)
			{
				tv.setTextSize(15);					
				tv.setTextColor(0xffd5d092);
			}
			else
			{
				tv.setTextSize(13);
				tv.setTextColor(0xff999999);
			}
		}

		// Fills blinds, take-in and charge for room 0 if configs are already loaded; otherwise it
		// only records the index.
		onRoomSelected(0);

		// Reads targetUid and the other target fields set by initData, so initData has to run
		// before initTitle for the target to be passed on.
		pokerListener = new MyPokerListener(this);
		if (!TextUtils.isEmpty(targetUid))
		{
			pokerListener.setUid(targetUid);
			pokerListener.setTitle(targetTitle);
			pokerListener.setConversaction_header(conversationHeader);
			pokerListener.setPoker_type(pokerType);
		}
		// When no room configs are cached, a loading dialog covers the screen while they load.
		// Failure closes the activity, and success re-runs onRoomSelected with whatever index the
		// user has reached.
		if (TApplication.roomConfigs == null)
		{
			LoadingDialog.showLoading(this);
			GameConfigLoader.getInstance().startLoad(TApplication.getGameInfo().getPhone(), TApplication.getGameInfo().getScore(), new GameConfigLoader.LoadCallback() {
				
				@Override
				public void onLoaded(boolean success) {
					LoadingDialog.dismissLoading();
					if (!success)
					{
						finish();
					}
					else
					{
						onRoomSelected(selectedRoomIndex);
					}
				}
			});
		}
	}

	/**
	 * Enlarges and colours the label at index and resets the other six; gameTimeLayout must
	 * already hold the seven labels added in initTitle.
	 */
	private void highlightTimeOption(int index)
	{
		for (int i = 0; i < 7; i++)
		{
			TextView tv = (TextView) gameTimeLayout.getChildAt(i);
			if (i == index) 
			{
				tv.setTextSize(13);
				tv.setTextColor(0xffd5d092);
			} 
			else 
			{
				tv.setTextSize(11);
				tv.setTextColor(0xff999999);
			}
		}
	}
	
	/**
	 * Same as highlightTimeOption, for the five pre-coin labels.
	 */
	private void highlightPreCoinOption(int index)
	{
		for (int i = 0; i < 5; i++)
		{
			TextView tv = (TextView) preCoinLayout.getChildAt(i);
			if (i == index) 
			{
				tv.setTextSize(13);
				tv.setTextColor(0xffd5d092);
			} 
			else 
			{
				tv.setTextSize(11);
				tv.setTextColor(0xff999999);
			}
		}
	}
	

	/**
	 * Expects TApplication.roomConfigs to be loaded, since it reads the selected entry directly.
	 * Example: take-in 200, rate 0.05 and left index 2 give multiplier 3, take-in text 600 and a
	 * charge of (int)(200*0.05*3) = 30.
	 */
	private void onChipRangeChanged(int left, int right)
	{
		multiplier = left+1;
		float rate = TApplication.roomConfigs.get(selectedRoomIndex).getServiceRate();
		int serviceCharge = (int) (TApplication.roomConfigs.get(selectedRoomIndex).getTakeInCoins()*rate*multiplier);
		serviceChargeText.setText(""+serviceCharge);
		takeInCoinsText.setText(TApplication.roomConfigs.get(selectedRoomIndex).getTakeInCoins()*multiplier+"");
		
		// Only the two thumb positions are highlighted, so equal thumbs highlight a single label.
		for (int i = 0; i < 8; i++) 
		{
			TextView tv = (TextView) chipLayout.getChildAt(i);
			if (i == left || i == right) 
			{
				tv.setTextSize(15);						
				tv.setTextColor(0xffd5d092);
			} 
			else 
			{
				tv.setTextSize(13);
				tv.setTextColor(0xff999999);
			}
		}
	}
	
	@Override
	protected void initData() {
		
		// String extras are null when absent, which leaves targetUid empty, so no target is
		// attached to the room.
		Intent intent = getIntent();
		isFinish = intent.getBooleanExtra("isFinish", false);
		targetUid = intent.getStringExtra("fuid");
		targetTitle = intent.getStringExtra("title");
		conversationHeader = intent.getStringExtra("head");
		pokerType = intent.getIntExtra("poker_type",1);
	}
	
	/**
	 * Stores the index first so a later config load uses it; the texts use the current multiplier,
	 * so switching rooms keeps the chosen carry-in multiple.
	 */
	private void onRoomSelected(int pos)
	{
		selectedRoomIndex = pos;
		if (TApplication.roomConfigs != null)
		{
			PlayerStats room = TApplication.roomConfigs.get(pos);
			bigBlindText.setText(room.getSmallBlind()+"/"+room.getBigBlind());
			takeInCoinsText.setText(room.getTakeInCoins()*multiplier+"");
			float rate = room.getServiceRate();
			int serviceCharge = (int) (room.getTakeInCoins()*rate*multiplier);
			serviceChargeText.setText(""+serviceCharge);
		}
	}

	@Override
	protected void onResume() {
		// The balance is fetched again on every resume, so it is current when the user returns to
		// this screen.
		super.onResume();
		loadCoinBalance();
	};

	private void loadCoinBalance()
	{
		TaskExecutor.execute(new BaseRequestTask()
		{
			@Override
			public ResponseBean sendRequest()
			{
				return new UserApi().getPlatCoins();
			}

			@Override
			public void onSuccess(ResponseBean baseResMo)
			{
				// The response object must be the balance as a numeric string; the text view shows
				// the parsed value.
				coinBalance = Long.parseLong(((String)baseResMo.getObject()));
				weathValueText.setText(coinBalance+"");
			}

			@Override
			public void onFail(ResponseBean baseResMo)
			{
				ToastUtils.showShortToast(CreatCardsActivity.this, baseResMo.getInfo());
			}
		});
	}
	
	/**
	 * Fetches the group for gid and decides from its role and auth flag whether createRoom runs.
	 */
	private void checkAuthorityThenCreate(final String gid, final String roomDesc)
	{
		TaskExecutor.execute(new BaseRequestTask() {
			@Override
			public ResponseBean sendRequest() {
				return new GroupApi().getGroupInfo(gid);
			}

			@Override
			public void onSuccess(ResponseBean baseResMo) {
				Group groupMo = (Group)baseResMo.getObject();
				// Roles "2" and "1" always proceed; other roles are blocked only when the group's
				// auth flag is "1", and proceed otherwise.
				if (groupMo.getRole().equals("2") || groupMo.getRole().equals("1")) {
					createRoom(roomDesc);
				} else if (groupMo.isAuth().equals("1")) {
					ToastUtils.showShortToast(CreatCardsActivity.this, getString(R.string.create_game_none_authoritys));
				}
				else {
					createRoom(roomDesc);
				}
			}

			@Override
			public void onFail(ResponseBean baseResMo) {
				ToastUtils.showShortToast(CreatCardsActivity.this, baseResMo.getInfo());
			}
		});
	}
	
	private void createRoom(String roomDesc)
	{
		// Saves the plain, unencoded name so initTitle can prefill it next time.
		PreferenceHelper.getInstance().putString("game_roomname_default", roomDesc);
		try {
			// Encoded before it goes into the JSON; if UTF-8 were unsupported, the raw name would
			// be sent.
			roomDesc = URLEncoder.encode(roomDesc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int preCoinPos = preCoinSeekBar.getLeftIndex();
		// Reads back the take-in shown by onRoomSelected or onChipRangeChanged, which already
		// includes the multiplier, so it must hold an integer string.
		int mustPlayCoin =Integer.parseInt(takeInCoinsText.getText().toString());
		// Example: a balance of 500 against a take-in of 600 only shows a toast and keeps the
		// screen open.
		if(coinBalance<mustPlayCoin){
			ToastUtils.showShortToast(this, R.string.create_game_coins_less);
		}else {
			// The SDK is initialised and given pokerListener before create_desk, so the listener
			// is in place for the desk it creates.
			TexasAPI.init(this, TApplication.getGameInfo().getAppId(), ""+TApplication.getUserInfo().getUid(), TApplication.getGameInfo().getAppKey());
			TexasAPI.setPyqDelegate(pokerListener);
			JSONObject object=new JSONObject();
			// Without loaded configs nothing is sent and the activity stays open.
			if(TApplication.roomConfigs != null){
				try{
					object.put("room_name", roomDesc);
					int timePos = gameTimeSeekBar.getLeftIndex();
					object.put("last_time", timeSeconds[timePos]);
					object.put("straddle", straddleCheckBox.isChecked()?1:0);
					object.put("insurance", insuranceCheckBox.isChecked()?1:0);
					object.put("need_multiplecard", multipleCardCheckBox.isChecked()?1:0);
					object.put("need_protocolpool", protocolPoolCheckBox.isChecked()?1:0);
					object.put("need_authority", authorizationCheckBox.isChecked()?1:0);
					object.put("room_id",TApplication.roomConfigs.get(selectedRoomIndex).getRoomId());
					// Two seats is the value sent when no seat button is checked.
					int leaguePlayer = 2;
					switch (deskNumGroup.getCheckedRadioButtonId()) {
					case R.id.two_pop_rb:
						leaguePlayer = 2;
						break;
					case R.id.six_pop_rb:
						leaguePlayer = 6;
						break;
					case R.id.nine_pop_rb:
						leaguePlayer = 9;
						break;
					default:
						break;
					}
					object.put("seat_limit", leaguePlayer);
					// Range indexes are zero-based, so the first label "1" maps to multiplier 1.
					object.put("carry_min_multi", chipRangeBar.getLeftIndex()+1);
					object.put("carry_max_multi", chipRangeBar.getRightIndex()+1);
					// preCoinPos indexes mustSpendOptions, the value twin of the labels shown on
					// the slider.
					object.put("must_spend", mustSpendOptions[preCoinPos]);
					if(!TextUtils.isEmpty(targetUid) && pokerType != 1){
						if(pokerType == 2){
							object.put("group_id", targetUid);
							object.put("group_name", targetTitle);
						}else if(pokerType == 3){
							object.put("discussion_id", targetUid);
						}
					}

				}catch (JSONException e){
					// On a JSON error the request still goes out with the fields put so far.
					e.printStackTrace();
				}
				// finish runs as soon as the call returns, without waiting for any result.
				TexasAPI.create_desk(object.toString());
				CreatCardsActivity.this.finish();
			}
		}
	}
	
	
	@Override
	protected void initListeners() {
		
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed name must be non-empty and at most 20 as measured by
				// DateCardFormatUtils.getByteLength, not by character count.
				String desc = roomNameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(desc))
				{
					ToastUtils.showShortToast(CreatCardsActivity.this, R.string.create_game_roomname_none);
				}
				else if (DateCardFormatUtils.getByteLength(desc) > 20)
				{
					ToastUtils.showShortToast(CreatCardsActivity.this, R.string.create_game_roomname_error);
				}
				else
				{
					// Only group targets (type 2) go through the role check; everything else
					// creates the room directly.
					if (!TextUtils.isEmpty(targetUid) && pokerType == 2)
					{
						checkAuthorityThenCreate(targetUid, desc);
					}
					else {

						createRoom(desc);
					}					
				}
			}		
		});
		
		// Shows or hides the advanced panel, which starts hidden from initViews.
		highSettingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
				{
					highSettingLayout.setVisibility(View.VISIBLE);
				} 
				else 
				{
					highSettingLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// Same show and hide behaviour for the risk-control panel.
		riskSettingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					riskControlLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					riskControlLayout.setVisibility(View.GONE);
				}
			}
		});
		
		
		// The left thumb position is the room index passed to onRoomSelected.
		weathSeekBar.setOnRangeBarChangeListener(new CustomSeekBar.OnRangeBarChangeListener() {
			@Override
			public void onRangeBarChanged(CustomSeekBar seekBar, int leftPos, int rightPos) {
				onRoomSelected(leftPos);
			}
		});
		
		preCoinSeekBar.setOnRangeBarChangeListener(new CustomSeekBar.OnRangeBarChangeListener() {
			@Override
			public void onRangeBarChanged(CustomSeekBar seekBar, int leftPos, int rightPos) {
				highlightPreCoinOption(leftPos);
			}
		});
		
		chipRangeBar.setOnRangeBarChangeListener(new com.zalvorio.enwepoker.customview.seekbar.RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onRangeBarChanged(com.zalvorio.enwepoker.customview.seekbar.RangeBar seekBar, int leftPos, int rightPos) {
				onChipRangeChanged(leftPos, rightPos);
			}
		});
		
		gameTimeSeekBar.setOnRangeBarChangeListener(new CustomSeekBar.OnRangeBarChangeListener() {
			@Override
			public void onRangeBarChanged(CustomSeekBar seekBar, int leftPos, int rightPos) {
				highlightTimeOption(leftPos);
			}
		});
		
		deskNumGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The option listeners below also reject re-checking any of the four options while
				// two seats stay selected.
				switch (checkedId) {
				case R.id.two_pop_rb:
					// two-player tables turn the extra options off
					SingleButtonDialog dialog = new SingleButtonDialog(CreatCardsActivity.this);
					dialog.setContent(getString(R.string.create_game_num_tip));
					dialog.show();
					straddleCheckBox.setChecked(false);
					insuranceCheckBox.setChecked(false);
					multipleCardCheckBox.setChecked(false);
					protocolPoolCheckBox.setChecked(false);
					break;

				default:
					break;
				}
				
			}
		});
		
		// Tapping the label toggles the box, which fires the box's listener and so shows or hides
		// its panel.
		riskSettingText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				riskSettingCheckBox.setChecked(!riskSettingCheckBox.isChecked());
			}
		});
		
		highSettingText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				highSettingCheckBox.setChecked(!highSettingCheckBox.isChecked());
			}
		});
		
		// While two seats are selected, each option listener undoes a check; its setChecked(false)
		// re-enters with isChecked false, which does nothing, so there is no loop.
		straddleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) 
				{
					switch (deskNumGroup.getCheckedRadioButtonId()) {
					case R.id.two_pop_rb:
						SingleButtonDialog dialog = new SingleButtonDialog(CreatCardsActivity.this);
						dialog.setContent(getString(R.string.create_game_num_tip));
						dialog.show();
						straddleCheckBox.setChecked(false);
						break;

					default:
						break;
					}
				} 
			}
		});
		
		// Same two-seat rule, for insurance.
		insuranceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
				{
					switch (deskNumGroup.getCheckedRadioButtonId()) {
					case R.id.two_pop_rb:
						SingleButtonDialog dialog = new SingleButtonDialog(CreatCardsActivity.this);
						dialog.setContent(getString(R.string.create_game_num_tip));
						dialog.show();
						insuranceCheckBox.setChecked(false);
						break;

					default:
						break;
					}
				} 
			}
		});
		
		// Same two-seat rule, for multiple cards.
		multipleCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
				{
					switch (deskNumGroup.getCheckedRadioButtonId()) {
					case R.id.two_pop_rb:
						SingleButtonDialog dialog = new SingleButtonDialog(CreatCardsActivity.this);
						dialog.setContent(getString(R.string.create_game_num_tip));
						dialog.show();
						multipleCardCheckBox.setChecked(false);
						break;

					default:
						break;
					}
				} 
			}
		});
		
		// Same two-seat rule, for the protocol pool.
		protocolPoolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) 
				{
					switch (deskNumGroup.getCheckedRadioButtonId()) {
					case R.id.two_pop_rb:
						SingleButtonDialog dialog = new SingleButtonDialog(CreatCardsActivity.this);
						dialog.setContent(getString(R.string.create_game_num_tip));
						dialog.show();
						protocolPoolCheckBox.setChecked(false);
						break;

					default:
						break;
					}
				} 
			}
		});
	}
	
}
