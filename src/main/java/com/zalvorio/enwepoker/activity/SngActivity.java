/*
 * Runs a sit-and-go blind timer: setup values arrive as intent extras, initData shows the starting
 * level, player count, total and average chips and paid places, and the start button toggles a
 * once-per-second countdown posted on a Handler. Each time a level's countdown reaches zero it
 * restarts at the configured length and both level labels advance one step through the
 * inital_injection_item string array, with a bell three seconds before the change. The participant
 * button removes one player after confirmation through a shared KickedDialog, which also guards
 * leaving by the title arrow or Back. A partial wake lock is taken on resume and released on
 * destroy.
 */
package com.zalvorio.enwepoker.activity;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.KickedDialog;
import com.zalvorio.enwepoker.customview.TitleView;

public class SngActivity extends BaseActivity implements View.OnClickListener,KickedDialog.KickedDialogListener {

    private TextView currentLevelText;
    private TextView nextLevelText;
    private TextView averageChipText;
    private TextView allChipText;
    private TextView participantText;
    private TextView awardsText;
    private TextView participantsText;
    private String peopleNum;
    private String initialInjection;
    private String initialChip;
    private TitleView titleView;
    private Button personnelButton;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView levelText;
    private String initialTime;
    private String level;
    private Button startButton;
    /**
     * Starts true so the first tap on the start button starts the countdown; each tap flips it and
     * swaps the button image.
     */
    private boolean paused = true;
    /**
     * Remaining time of the current level; the countdown keeps it between pauses, so resuming
     * continues where it stopped.
     */
    private long seconds;
    private long hours = 0;
    private long minutes = 0;
    /**
     * Level length in minutes parsed from the intent, used to refill minutes whenever a level
     * ends.
     */
    private long initialMinutes;
    private long elapsedSeconds;
    /**
     * One dialog instance serves the eliminate-player, title-arrow and Back prompts; each caller
     * sets title, text and listener again before use, because the previous caller's listener would
     * otherwise still be attached.
     */
    private KickedDialog loadingDialog;
    private String playerNumText;
    /**
     * Read by timerTask on each tick; clearing it ends the posting chain at the next run.
     */
    private boolean timerRunning=false;
    private PowerManager.WakeLock wakeLock=null;
    private TextView hourPointText;
    private TextView minutePointText;


    @Override
    protected int getLayoutId() {
        return R.layout.sng_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        currentLevelText = (TextView) findViewById(R.id.current_level_text);
        nextLevelText = (TextView) findViewById(R.id.next_level_text);
        averageChipText = (TextView) findViewById(R.id.average_chip_text);
        allChipText = (TextView) findViewById(R.id.all_chip_text);
        participantText = (TextView) findViewById(R.id.number_of_participant_text);
        awardsText = (TextView) findViewById(R.id.number_of_awards_text);
        participantsText = (TextView) findViewById(R.id.number_of_participants_text);
        hourPointText =  (TextView) findViewById(R.id.hour_point_text);
        minutePointText =  (TextView) findViewById(R.id.minute_point_text);
        personnelButton = (Button) findViewById(R.id.personnel_btn);
        hourText = (TextView) findViewById(R.id.hour_text);
        minuteText = (TextView) findViewById(R.id.minute_text);
        secondText = (TextView) findViewById(R.id.second_text);
        levelText = (TextView) findViewById(R.id.level_text);
        startButton = (Button) findViewById(R.id.start_btn);
        bellPlayer=  MediaPlayer.create(SngActivity.this, R.raw.bellx2final);
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/digital_text.ttf");
        minuteText.setTypeface(typeface);
        hourText.setTypeface(typeface);
        secondText.setTypeface(typeface);
        minutePointText.setTypeface(typeface);
        hourPointText.setTypeface(typeface);

    }

    @Override
    protected void initTitle() {
        loadingDialog = new KickedDialog(SngActivity.this);
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        setupBackButton();


    }

    @Override
    protected void initData() {
        peopleNum = getIntent().getStringExtra("people_num");
        initialInjection = getIntent().getStringExtra("inital_injection");
        initialChip = getIntent().getStringExtra("inital_chip");
        initialTime = getIntent().getStringExtra("inital_time");
        level = getIntent().getStringExtra("level");
        // The duration extra looks like "15min"; stripping "min" leaves the number, and
        // Long.valueOf throws if anything else remains.
        String mMinuteText = initialTime.replaceAll("min", "");
        minutes = Long.valueOf(mMinuteText);
        initialMinutes = minutes;
        // A 60-minute level shows as 01 hours instead of 60 minutes while minutes still holds 60;
        // the first tick wraps seconds to 59 and drops minutes to 59, so the display reads
        // 00:59:59.
        if(mMinuteText.equals("60")){
            hours = 0;
            elapsedSeconds = 0;
            hourText.setText("01");
        }else {
            // Single-digit durations get a leading zero, so "5" shows as "05".
            if (mMinuteText.length() == 1) {
                minuteText.setText("0" + mMinuteText);
            } else {
                minuteText.setText(mMinuteText);
            }
        }
        currentLevelText.setText(initialInjection);
        participantsText.setText(peopleNum);
        participantText.setText(peopleNum);
        levelText.setText("(" + level + ")");
        setInitialLevel(initialInjection);
        updateChipStats(peopleNum, initialChip);
    }

    /**
     * Sets the next-level label to the array entry after initialInjection; at the top level
     * "40000/80000" the next level repeats that value, and with no matching entry the label is
     * left unchanged.
     */
    private void setInitialLevel(String initialInjection) {
        if (!initialInjection.equals("") && initialInjection != null) {
            if (initialInjection.equals("40000/80000")){
                nextLevelText.setText(initialInjection);
            } else {
                String[] size = getResources().getStringArray(R.array.inital_injection_item);
                for (int i = 0; i < size.length; i++) {
                    if (initialInjection.equals(size[i])) {
                        String s = size[i + 1];
                        nextLevelText.setText(s);
                    }
                }
            }
        }

    }

    /**
     * Total chips are players times starting stack and the average divides that back by players,
     * giving the starting stack; for example 9 players with 1500 chips give 13500 total, 1500
     * average and 3 paid places since more than 6 play. Both strings must hold integers; an empty
     * one skips the update.
     */
    private void updateChipStats(String peopleNum, String initialChip) {
        if (!peopleNum.equals("") && !initialChip.equals("")) {
            int num = Integer.valueOf(peopleNum);
            int chips = Integer.valueOf(initialChip);
            int allChip = num * chips;
            int averageChip = allChip / num;
            allChipText.setText(allChip + "");
            averageChipText.setText(averageChip + "");
            if (num <= 6) {
                awardsText.setText("2");
            } else {
                awardsText.setText("3");
            }
        }
    }

    private void setupBackButton(){
        titleView.setLeftImageClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                loadingDialog.show();
                loadingDialog.setTitleText(getString(R.string.tip));
                loadingDialog.setContentText(getString(R.string.end_game));
                loadingDialog.setListener(new KickedDialog.KickedDialogListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        SngActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    protected void initListeners() {
        personnelButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personnel_btn:
                // The count is read from the label at tap time and kept for onRightClick, which
                // runs once the user confirms.
                playerNumText = participantText.getText().toString().trim();
                if (!TextUtils.isEmpty(playerNumText)) {
                    loadingDialog.show();
                    loadingDialog.setTitleText(getString(R.string.tip));
                    loadingDialog.setContentText(getString(R.string.eliminate_one_player));
                    loadingDialog.setListener(this);
                }
                break;
            case R.id.start_btn:
                if (paused) {
                    paused = false;
                    startButton.setBackgroundResource(R.mipmap.puse_btn);
                    startTimer();
                } else {
                    paused = true;
                    startButton.setBackgroundResource(R.mipmap.start_two_btn);
                    stopTimer();
                }
                break;
        }
    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {
        // Confirming removes one player from the count captured at tap time; once one or fewer
        // remain the button is disabled and the label pinned to "1".
        int newPlayerNumText = Integer.valueOf(playerNumText);
        newPlayerNumText -= 1;
        participantText.setText(newPlayerNumText + "");
        if(newPlayerNumText<=1){
            personnelButton.setEnabled(false);
            participantText.setText("1");
        }
    }


    /**
     * Counts down one second, borrowing from minutes when seconds go below 0 and from hours when
     * minutes do; for example 14 minutes 0 seconds becomes 13 minutes 59 seconds.
     */
    private void decrementTime(){
        seconds--;
        if(seconds < 0){
            seconds = 59;
            minutes--;
            if(minutes < 0){
                minutes = 59;
                hours--;
            }
        }
    }

    Handler handler = new Handler();
    /**
     * Each run ticks one second, redraws the clock with two-digit minutes and seconds, and reposts
     * itself after 1000 ms while timerRunning is true; once it is false the run removes pending
     * posts instead, ending the chain.
     */
    Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            if (timerRunning) {
                decrementTime();
                hourText.setText("0" + hours);
                String mMinuteText = minutes + "";
                minuteText.setText(mMinuteText);
                    if (mMinuteText.length() == 1) {
                        minuteText.setText("0" + minutes);
                    }
                String mText = seconds + "";
                secondText.setText(mText);
                    if (mText.length() == 1) {
                        secondText.setText("0" + seconds);
                    }
                // At 0 minutes 3 seconds the bell plays; at 0:00 minutes refill from
                // initialMinutes while seconds stay 0, so the next tick shows initialMinutes minus
                // one and 59 seconds, and a 15-minute level lasts exactly 15 minutes.
                if (minutes == 0 ) {
                    if(seconds == 3){
                        bellPlayer.start();
                    }
                    if(seconds == 0){
                        minutes = initialMinutes;
                        // Both labels are read before either changes, so each setter advances from
                        // the old value; with array entries X, Y, Z and labels showing X and Y,
                        // they become Y and Z.
                        String nextLevel = nextLevelText.getText().toString().trim();
                        String currentLevel = currentLevelText.getText().toString().trim();
                        setCurrentLevel(currentLevel);
                        setNextLevel(nextLevel);
                        timerRunning = true;
                    }
                }
                if(hours == 0 && minutes ==0 && seconds==0) {
                }

                handler.postDelayed(this, 1000);
            }else{
                handler.removeCallbacks(timerTask);
            }
        }
    };
    MediaPlayer bellPlayer;


    /**
     * Start the timer.
     *
     */
    public void startTimer() {
        // Removing pending posts first keeps a repeated start from running two chains at once,
        // which would tick twice per second.
        timerRunning = true;
        handler.removeCallbacks(timerTask);
        handler.post(timerTask);

    }

    /**
     * Stop the timer.
     *
     */
    public void stopTimer() {
        // Only the flag changes; a post already queued still runs once, sees the flag false
        // without ticking, and stops the chain.
        timerRunning = false;
    }

    /**
     * Moves the current-level label to the array entry after currentLevel; at "40000/80000" it
     * rewrites the next-level label with that same value and leaves the current label alone.
     */
    private void setCurrentLevel(String currentLevel) {
        if (!currentLevel.equals("") && currentLevel != null) {
            if (currentLevel.equals("40000/80000")){
                nextLevelText.setText(currentLevel);
            } else {
                String[] size = getResources().getStringArray(R.array.inital_injection_item);
                if(currentLevel.equals("40000/80000")){
                   currentLevelText.setText("40000/80000");
                }
                for (int i = 0; i < size.length; i++) {
                    if (currentLevel.equals(size[i])) {
                        String s = size[i + 1];
                        currentLevelText.setText(s);
                    }
                }
            }
        }

    }
    /**
     * Moves the next-level label to the array entry after the value passed in, which is the old
     * next level; "40000/80000" stays as it is.
     */
    private void setNextLevel(String currentLevel) {
        if (!currentLevel.equals("") && currentLevel != null) {
            if (currentLevel.equals("40000/80000")){
                nextLevelText.setText(currentLevel);
            } else {
                String[] size = getResources().getStringArray(R.array.inital_injection_item);
                if(currentLevel.equals("40000/80000")){
                    nextLevelText.setText("40000/80000");
                }
                for (int i = 0; i < size.length; i++) {
                    if (currentLevel.equals(size[i])) {
                        String s = size[i + 1];
                        nextLevelText.setText(s);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
    }

    /**
     * The null check makes repeated onResume calls keep a single lock, which stays held through
     * pauses until releaseWakeLock in onDestroy clears it.
     */
    private void acquireWakeLock(){
        if (wakeLock == null){
            PowerManager powerManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.getClass().getCanonicalName());
            if (wakeLock != null){
                wakeLock.acquire();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping on destroy ends the Handler chain so it no longer updates this activity's
        // views.
        stopTimer();
        releaseWakeLock();
    }

    private void releaseWakeLock(){
        if(wakeLock !=null && wakeLock.isHeld()){
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            loadingDialog.show();
            loadingDialog.setTitleText(getString(R.string.tip));
            loadingDialog.setContentText(getString(R.string.ene_game));
            loadingDialog.setListener(new KickedDialog.KickedDialogListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick() {
                    SngActivity.this.finish();
                }
            });
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
