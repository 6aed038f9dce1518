/*
 * Collects a tournament setup: an event title, a player count and three settings picked from
 * pop-up wheels (injection time, initial injection and initial chips). Each settings row opens a
 * new ChoicePopup. The `currentOption` code records which row opened it, so `showOptions` can load
 * the matching string array and `onConfirm` can write the pick back to that row's text. The start
 * button checks the title and the player count, then passes every displayed value to SngActivity
 * as strings in a Bundle.
 */
package com.zalvorio.enwepoker.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.ChoicePopup;
import com.zalvorio.enwepoker.customview.TipDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.utils.ActivityNavigator;

/**
 * Activity: 计时器
 */
public class TimerActivity extends BaseActivity implements View.OnClickListener,ChoicePopup.ChoiceListener {

    private EditText eventTitleInput,totalNumbersInput;
    private LinearLayout injectionTimeLayout,initialInjectionLayout,initialChipLayout;
    private TextView injectionTimeText,initialInjectionText,initialChipText,hourText,minuteText,secondText;
    private Button startButton;
    private ChoicePopup selectPopup;
    /**
     * Code of the row whose popup is open: "1" for injection time, "2" for initial injection,
     * anything else for initial chips. It is set before `showOptions` runs and read again in
     * `onConfirm`, so both must agree on the same codes.
     */
    private String currentOption;
    TitleView titleView;
    TipDialog tipDialog;
    /**
     * Position of the last confirmed initial-injection choice. It stays 0 until the user confirms
     * a pick in that popup and is sent on as the "level" string.
     */
    private int level;

    @Override
    protected int getLayoutId() {
        return R.layout.timer_activity_layout;
    }

    @Override
    protected void initViews() {
        titleView=(TitleView)findViewById(R.id.view_title);
        eventTitleInput=(EditText)findViewById(R.id.event_title_et);
        totalNumbersInput=(EditText)findViewById(R.id.total_numbers_et);
        injectionTimeText=(TextView)findViewById(R.id.injection_time_text);
        initialInjectionText=(TextView)findViewById(R.id.inital_injection_text);
        hourText=(TextView)findViewById(R.id.hour_text);
        minuteText=(TextView)findViewById(R.id.minute_text);
        secondText=(TextView)findViewById(R.id.second_text);
        initialChipText=(TextView)findViewById(R.id.inital_chip_text);
        startButton=(Button)findViewById(R.id.start_btn);
        injectionTimeLayout=(LinearLayout)findViewById(R.id.injection_time_ll);
        initialInjectionLayout=(LinearLayout)findViewById(R.id.inital_injection_ll);
        initialChipLayout=(LinearLayout)findViewById(R.id.inital_chip_ll);

    }

    @Override
    protected void initTitle() {
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setTitle(R.string.timer);
        titleView.setLeftFinish(this);
        tipDialog=new TipDialog(this);
        // Defaults shown before any pick. They are what gets sent if the user never opens a popup.
        injectionTimeText.setText("5min");
        initialInjectionText.setText("25/50");
        initialChipText.setText("5000");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        startButton.setOnClickListener(this);
        injectionTimeLayout.setOnClickListener(this);
        initialInjectionLayout.setOnClickListener(this);
        initialChipLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh popup is built on every click, including the start button. `selectPopup` always
        // points at the newest one, and that is the one `onConfirm` and `onCancel` dismiss.
        selectPopup=new ChoicePopup(this);
        switch (v.getId()){
            case R.id.start_btn:
                String eventTitle=eventTitleInput.getText().toString().trim();
                String totalNumbers=totalNumbersInput.getText().toString().trim();
                // Parsed before any check. An empty field leaves 0, but the empty case is caught
                // by the branch below before the range test.
                int peopleCount=0;
                if(!TextUtils.isEmpty(totalNumbers)){
                    peopleCount=Integer.valueOf(totalNumbers);
                }
                // Checks run in order. An empty title shows the dialog without setting its text,
                // so it keeps whatever text it held before. An empty or out-of-range count sets
                // the count error. For example, "1" and "10" are rejected, while "2" through "9"
                // pass.
                if(TextUtils.isEmpty(eventTitle)){
                    tipDialog.show();

                }else if(TextUtils.isEmpty(totalNumbers)){
                    tipDialog.show();
                    tipDialog.setTipText(getString(R.string.timer_num_error));
                }else if(peopleCount<2||peopleCount>9){
                    tipDialog.show();
                    tipDialog.setTipText(getString(R.string.timer_num_error));

                }else{
                    String peopleNum=totalNumbersInput.getText().toString().trim();
                    String initialInjection=initialInjectionText.getText().toString().trim();
                    String initialChip=initialChipText.getText().toString().trim();
                    String injectionTime=injectionTimeText.getText().toString().trim();
                    // These keys, including the "inital" spelling, are what the receiving activity
                    // must read. All values are the on-screen strings, with `level` converted to a
                    // string.
                    Bundle bundle=new Bundle();
                    bundle.putString("people_num",peopleNum);
                    bundle.putString("inital_injection",initialInjection);
                    bundle.putString("inital_chip",initialChip);
                    bundle.putString("inital_time",injectionTime);
                    bundle.putString("level",String.valueOf(level));
                    ActivityNavigator.startActivity(this, SngActivity.class,bundle);
                }

                break;

            case R.id.injection_time_ll:
                currentOption="1";
                // Items must be set before `setupWheel` builds the wheel from them. The listener
                // is attached once the popup is showing.
                showOptions(currentOption);
                selectPopup.setupWheel();
                selectPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                selectPopup.setListener(this);
                break;
            case R.id.inital_injection_ll:
                currentOption="2";
                showOptions(currentOption);
                selectPopup.setupWheel();
                selectPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                selectPopup.setListener(this);
                break;
            case R.id.inital_chip_ll:
                currentOption="3";
                showOptions(currentOption);
                selectPopup.setupWheel();
                selectPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                selectPopup.setListener(this);
                break;

        }
    }


    /**
     * Only "1" and "2" are matched explicitly, so any other code falls through to the initial-chip
     * list.
     */
    private void showOptions(String currentOption) {
        Resources res = getResources();
        if(currentOption.equals("1")){
            String[] choices = res.getStringArray(R.array.injection_time_item);
            selectPopup.setItems(choices);
        }else if(currentOption.equals("2")){
            String[] choices = res.getStringArray(R.array.inital_injection_item);
            selectPopup.setItems(choices);
        }else {
            String[] choices = res.getStringArray(R.array.inital_chip_item);
            selectPopup.setItems(choices);
        }


    }

    @Override
    public void onConfirm(String item, int position) {
        if(currentOption.equals("1")){
            injectionTimeText.setText(item);
            selectPopup.dismiss();
        }else if(currentOption.equals("2")){
            level=position;
            initialInjectionText.setText(item);
            selectPopup.dismiss();
        }else {
            initialChipText.setText(item);
            selectPopup.dismiss();
        }

    }

    @Override
    public void onCancel() {
        selectPopup.dismiss();
    }


}
