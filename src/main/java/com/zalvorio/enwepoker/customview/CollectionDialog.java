/*
 * Dialog that saves a hand to a new named collection or renames an existing one, chosen by the
 * mode string. Before the dialog is first shown, the caller must set a HandRecord as its tag:
 * onCreate reads the collection id from it in mode "1" and the have and total counts in any other
 * mode. Tapping the confirm area sends the request through TaskExecutor. On a success flag of 1
 * the dialog dismisses, stores a HandRecord back as its tag for the caller to read, and shows an
 * icon toast.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.CareerRecordApi;
import com.zalvorio.enwepoker.model.HandRecord;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;

public class CollectionDialog extends CenterDialog implements View.OnClickListener {

	private Context context;
	private ClearEditText nameInput;
	private RelativeLayout collectionLayout;

	private TextView collectionText;
	private String collectionName;
	private String rivalId, handTag;
	private int blindLevel, seatIndex, handIndex;
	private int collectionId, haveNum, totalNum;
	/**
	 * The two-slot default is replaced by whatever array the constructor receives.
	 */
	private int[] pokerIds = new int[2];
	private int pokerCount;
	private String mode;

	private static int DIALOG_WIDTH = 300;
	private static int DIALOG_HEIGHT = 220;

	public CollectionDialog(Context context, String rivalId, String handTag,
			int blindLevel, int seatIndex, int handIndex, int haveNum, int totalNum, int[] pokerIds, int pkCount, String mode) {
		super(context);
		this.context = context;
		this.rivalId = rivalId;
		this.handTag = handTag;
		this.blindLevel = blindLevel;
		this.seatIndex = seatIndex;
		this.handIndex = handIndex;
		this.haveNum = haveNum;
		this.totalNum = totalNum;
		this.pokerIds = pokerIds;
		this.mode = mode;
		this.pokerCount =pkCount;

		setContentViewWithSize(R.layout.dialog_collection_poker, DIALOG_WIDTH,
				DIALOG_HEIGHT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nameInput = (ClearEditText) findViewById(R.id.eidt_name_text);
		collectionLayout = (RelativeLayout) findViewById(R.id.collection_rl);
		collectionText = (TextView) findViewById(R.id.confirm_collection_text);
		collectionLayout.setOnClickListener(this);

		// In mode "1" only the collection id is needed. The other branch overwrites the
		// constructor's haveNum and totalNum with the tag's counts, so 3 and 10 give the
		// collection label followed by 3/10.
		if(mode.equals("1")){
			HandRecord handRec = (HandRecord) this.getTag();
			collectionId = handRec.getCid();
			collectionText.setText(R.string.complete);
		}else{
			HandRecord handRec = (HandRecord) this.getTag();
			haveNum = handRec.getHaveNum();
			totalNum = handRec.getTotalNum();
			collectionText.setText(context.getString(R.string.collection)+""+haveNum+"/"+totalNum);
		}
	}

	@Override
	public void onDismissed() {
	}
	
	@Override
	public void dismiss() {
        super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Only collectionLayout uses this listener, so every click is a confirm. The trimmed name
		// is kept in a field because the request tasks read it later.
		collectionName = nameInput.getText().toString().trim();
		// Only mode "0" creates a collection and checks the name first: it must be non-empty and
		// at most 15 by DateCardFormatUtils.getByteLength, otherwise a toast is shown. Every other
		// mode renames without these checks.
		if(mode.equals("0")){
			if(!TextUtils.isEmpty(collectionName)){
				if(DateCardFormatUtils.getByteLength(collectionName)>15){
					ToastUtils.showShortToast(context,
							R.string.edit_group_tag_error);
				}else{
					submitNewCollection();
				}
			}else{
				ToastUtils.showShortToast(context,
						R.string.collect_poker_title_none);
			}
		}else{
			submitExistingCollection();
		}
	}
	
	private void submitNewCollection() {
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return new CareerRecordApi().collectHand(rivalId, handTag,
						collectionName, blindLevel, seatIndex, handIndex,
						pokerCount, pokerIds);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				if (result != null) {
					// The create response carries a HandRecord; any flag other than 1 leaves the
					// dialog open and shows nothing.
					HandRecord handRecord = (HandRecord) result.getObject();
					if (handRecord.getFlag() == 1) {
						CollectionDialog.this.dismiss();
						handRecord.setCollName(collectionName);
						// The tag becomes the server's record plus the entered name, so the owner
						// can read the result after dismissal.
						CollectionDialog.this.setTag(handRecord);
						showToast(R.mipmap.collection_icon);
					}

				}
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtils.showShortToast(context, result.getInfo());
			}
		});
	}

	private void submitExistingCollection() {
		TaskExecutor.execute(new BaseRequestTask() {

			@Override
			public ResponseBean sendRequest() {
				return new CareerRecordApi().editCollectName(collectionName,
						collectionId);
			}

			@Override
			public void onSuccess(ResponseBean result) {
				if (result != null) {
					// The rename response carries the flag as a numeric string, which
					// Integer.valueOf parses.
					String flag = (String) result.getObject();
					if (Integer.valueOf(flag) == 1) {

						CollectionDialog.this.dismiss();
						// Only the new name is set on this fresh record, so on the rename path the
						// tag holds no id or counts.
						HandRecord handRecord = new HandRecord();
						handRecord.setCollName(collectionName);
						CollectionDialog.this.setTag(handRecord);
						showToast(R.mipmap.succefully1_icon);
					}

				}
			}

			@Override
			public void onFail(ResponseBean result) {
				ToastUtils.showShortToast(context, result.getInfo());
			}
		});
	}

	private void showToast(int imageResource) {
		LayoutInflater inflater = getLayoutInflater();
		// Uses toast_layout_root from this dialog as the inflation root if it is present; the icon
		// is set as the image's background.
		View layout = inflater.inflate(R.layout.view_collection_tip,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView iv = (ImageView) layout.findViewById(R.id.iv);
		iv.setBackgroundResource(imageResource);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}

}
