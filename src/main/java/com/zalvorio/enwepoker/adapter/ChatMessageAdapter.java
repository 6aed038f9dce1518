/*
 * Binds a list of NewsDetail chat entries to ListView rows and wires every action a row offers.
 * getItemViewType reads each entry's index field to choose one of three layouts: received bubble,
 * sent bubble or system notice. getView then reads getPosition to show one of four content blocks:
 * text (11), voice (12), image (13) or poker game card (14). Each bind creates fresh listeners for
 * voice playback and download, the image gallery, long-press delete or copy, resending failed
 * messages and joining or reviewing a poker desk. The messages list is held by reference and
 * changed in place on delete and resend. Store updates go through MessageDao under the key "chat_"
 * + friendId, and several rows share the popupMenu and playingAnimation fields.
 */
package com.zalvorio.enwepoker.adapter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.AuthorityActivity;
import com.zalvorio.enwepoker.activity.BrowserPhotoActivity;
import com.zalvorio.enwepoker.activity.ChatActivity;
import com.zalvorio.enwepoker.activity.FriendDetailActivity;
import com.zalvorio.enwepoker.activity.GamePlayerRecordActivity;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.GroupMember;
import com.zalvorio.enwepoker.model.NewsDetail;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.RoomConfig;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.ChatDeletePopupWindow;
import com.zalvorio.enwepoker.customview.CircleImageView;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TwoButtonDialog;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.api.FriendDao;
import com.zalvorio.enwepoker.api.GroupDao;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.h.ActivityStackManager;
import com.zalvorio.enwepoker.h.SoundPlayer;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.FileDownloader;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.ImageOptions;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.texas.util.MyPokerListener;
import com.zalvorio.texas.util.TexasAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天适配器
 */
public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Typed as ChatActivity rather than plain Context because resending calls that activity's
     * sendTextMessage, resendImage and resendAudio. It also serves as the Context for inflation,
     * Glide, dialogs, broadcasts and notifications.
     */
    private ChatActivity context;
    /**
     * The caller's list is stored without copying, so deletes and resends here also change what
     * the activity holds. Neighbouring entries are compared for the time header, and the image
     * gallery index follows this list's order.
     */
    private ArrayList<NewsDetail> messages;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * Process-wide player from getInstance. Every voice row plays through this one instance and
     * calls stop on it when a clip completes.
     */
    private SoundPlayer audioPlayer;
    /**
     * The conversation key, used as the suffix of the "chat_" and "con_" store keys and in
     * broadcasts. In group and discussion chats it is also the group id passed to member lookups.
     */
    private String friendId;
    /**
     * Chooses the avatar lookup and the nickname display: 1 looks up a friend and hides nicknames,
     * 2 is a group chat, 3 is a discussion group. Both 2 and 3 look up group members and show
     * nicknames.
     */
    private int chatType;
    /**
     * Service for the two network calls here: getDeskTimes when joining a poker game and
     * applyAuthorized when asking for entry.
     */
    private DeskApi chatRequestService;
    /**
     * Holds the most recently opened popup. Its click callback reads this field, not a local, so
     * dismiss always targets the latest popup.
     */
    private ChatDeletePopupWindow popupMenu;
    /**
     * Used only for chatType 1, to find the sender's icon and nickname by uid when the message has
     * no image URL.
     */
    private FriendDao strangerDao;
    /**
     * Used for chatType 2 and 3 to find a group or discussion-group member by group id and sender
     * uid.
     */
    private GroupDao friendRecordManager;
    /**
     * Kept at adapter level, not per row, so that starting one clip can stop whichever voice
     * animation this adapter started last, even in another row.
     */
    private AnimationDrawable playingAnimation;				                // 播放语音的动画

    /**
     * 300000 is five minutes in milliseconds. shouldShowTime compares it with the gap between
     * consecutive entries' link timestamps, which getView also formats as dates.
     */
    private long timeInterval = 300000L;

    /**
     * The DAO and API helpers are built once per adapter and shared by every row's listeners.
     */
    public ChatMessageAdapter(ChatActivity context, ArrayList<NewsDetail> messages, String friendId, int chatType) {
        this.messages = messages;
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        displayOptions = ImageOptions.create();
        audioPlayer = SoundPlayer.getInstance();
        this.friendId = friendId;
        this.chatType = chatType;
        friendRecordManager = new GroupDao();
        strangerDao = new FriendDao();
        chatRequestService = new DeskApi();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Reads the list directly, so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public NewsDetail getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list index doubles as the id, so ids shift whenever an earlier entry is removed and
        // are not stable.
        return position;
    }

    private void copyToClipboard(String source) {
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE. The text is trimmed before it
        // goes on the clipboard, so copied messages lose leading and trailing whitespace.
        ClipboardManager clip = (ClipboardManager) context.getSystemService("clipboard");
        clip.setText(source.trim());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SendHolder sendHolder = null;
        ReceiveHolder receiveHolder = null;
        SystemNoticeHolder noticeHolder = null;
        final NewsDetail message = this.messages.get(position);
        // 1 收到的消息, 2 发送的消息, 0 系统通知
        int msgType = getItemViewType(position);
        // 11 文本, 12 语音, 13 图片, 14 德州游戏
        int type = message.getPosition();

        // First bind for this slot: inflate the layout for the row type and cache a holder in the
        // view tag. Later binds reuse it through getTag. An index outside 1, 2 and 3 maps to type
        // 0, so one of the three branches always runs.
        if (convertView == null) {
            if (msgType == 1) {
                convertView = inflater.inflate(R.layout.item_chat_receive_text, null);
                receiveHolder = new ReceiveHolder(convertView);
                convertView.setTag(receiveHolder);
            } else if (msgType == 2) {
                convertView = inflater.inflate(R.layout.item_chat_send_text, null);
                sendHolder = new SendHolder(convertView);
                convertView.setTag(sendHolder);
            } else if (msgType == 0) {
                convertView = inflater.inflate(R.layout.item_chat_system_notice, null);
                noticeHolder = new SystemNoticeHolder(convertView);
                convertView.setTag(noticeHolder);
            }
        } else {
            // With a recycled view, image entries (13) still get a freshly inflated row and a new
            // holder instead of the reused one. The other kinds cast the tag back to the holder
            // for their row type.
            if (msgType == 1){// 收文本
                if(type == 13){
                    convertView = inflater.inflate(R.layout.item_chat_receive_text, null);
                    receiveHolder = new ReceiveHolder(convertView);
                    convertView.setTag(receiveHolder);
                } else {
                    receiveHolder = (ReceiveHolder) convertView.getTag();
                }
            } else if (msgType == 2) {// 发文本
                if(type == 13){
                    convertView = inflater.inflate(R.layout.item_chat_send_text, null);
                    sendHolder = new SendHolder(convertView);
                    convertView.setTag(sendHolder);
                }else{
                    sendHolder = (SendHolder) convertView.getTag();
                }
            } else if (msgType == 0) {
                // getViewTypeCount returns 3, so ListView only passes back a view inflated for the
                // same type, and this cast matches the holder stored at creation.
                noticeHolder = (SystemNoticeHolder) convertView.getTag();
            }
        }

        // The link field must be a numeric timestamp string; otherwise parseLong throws
        // NumberFormatException before anything is drawn. The formatted value is computed once and
        // used by whichever branch shows a time header.
        String time = DateCardFormatUtils.formatDateTime(Long.parseLong(message.getLink()));
        if (msgType == 2) {
            // The header shows for the first row and after any gap of five minutes or more. It is
            // set to GONE otherwise so a recycled row does not keep an old timestamp.
            if (shouldShowTime(position)) {
                sendHolder.timeText.setVisibility(View.VISIBLE);
                sendHolder.timeText.setText(time);
            } else {
                sendHolder.timeText.setVisibility(View.GONE);
            }

            // 个人头像
            loadAvatar(message, TApplication.getUserInfo().getHeadImage(), sendHolder.headImage);

            // The sender uid comes from the subtitle field, so tapping your own avatar also opens
            // the detail screen, with your own uid.
            sendHolder.headImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fuid", message.getSubtitle());
                    ActivityNavigator.startActivity(context, FriendDetailActivity.class, bundle);
                }
            });

            // Each kind makes its own block visible and explicitly hides the other three. Recycled
            // rows may last have shown a different kind, so every branch must set all four.
            if(type == 11){
                sendHolder.contentLayout.setVisibility(View.VISIBLE);
                sendHolder.voiceLayout.setVisibility(View.GONE);
                sendHolder.photoLayout.setVisibility(View.GONE);
                sendHolder.pokerLayout.setVisibility(View.GONE);
                sendHolder.contentText.setText(message.getAuthor());
                // The hits field doubles as the send state: 0 and 2 hide the status icon, and 1
                // shows a tappable failure icon that resends.
                setSendStatus(message, sendHolder.textStatusImage, message.getHits(), position);
                sendHolder.contentLayout.setOnLongClickListener(new MessageLongClickListener(convertView, sendHolder.contentText, message, position, false));
            } else if (type == 12) {
                sendHolder.voiceLayout.setVisibility(View.VISIBLE);
                sendHolder.photoLayout.setVisibility(View.GONE);
                sendHolder.contentLayout.setVisibility(View.GONE);
                sendHolder.pokerLayout.setVisibility(View.GONE);

                // Appends a double-quote mark to the stored length; a source of "7" shows as 7".
                sendHolder.voiceLengthText.setText(message.getSource() + "\"");
                // 语音图片状态
                setSendStatus(message, sendHolder.voiceStatusImage, message.getHits(), position);
                // 设置语音播放监听
                sendHolder.voiceLayout.setOnClickListener(new VoiceClickListener(message, sendHolder.voiceImage, sendHolder.voiceStatusImage, true));
                // Unlike the text case, the popup anchors to the inner voice content layout rather
                // than the view that was pressed.
                sendHolder.voiceLayout.setOnLongClickListener(new MessageLongClickListener(convertView, sendHolder.voiceContentLayout, message, position, true));
            } else if (type == 13) {
                sendHolder.photoLayout.setVisibility(View.VISIBLE);
                sendHolder.voiceLayout.setVisibility(View.GONE);
                sendHolder.contentLayout.setVisibility(View.GONE);
                sendHolder.pokerLayout.setVisibility(View.GONE);

                // 设置图片
                setSendStatus(message, sendHolder.photoStatusImage, message.getHits(), position);
                // hits 0 means the image is still being sent: a placeholder and spinner are shown,
                // and no click or long-press listener is attached until the state changes.
                if(message.getHits() == 0) {
                    sendHolder.photoImage.setImageResource(R.mipmap.image_sending);
                    sendHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    sendHolder.progressBar.setVisibility(View.GONE);
                    // The displayed image comes from keywords, while the gallery opened by the
                    // click listener collects the summary field of each image entry.
                    loadImage(sendHolder.photoImage, message.getKeywords());

                    // 设置图片点击事件
                    sendHolder.photoLayout.setOnClickListener(new PhotoClickListener(message));
                    sendHolder.photoLayout.setOnLongClickListener(new MessageLongClickListener(convertView, sendHolder.photoImage, message, position, true));
                }
            } else if (type == 14){
                sendHolder.pokerLayout.setVisibility(View.VISIBLE);
                sendHolder.photoLayout.setVisibility(View.GONE);
                sendHolder.voiceLayout.setVisibility(View.GONE);
                sendHolder.contentLayout.setVisibility(View.GONE);
                // The long-press listener is attached before the card is filled, and a tap on the
                // same card is handled by PokerClickListener below.
                sendHolder.pokerLayout.setOnLongClickListener(new MessageLongClickListener(convertView, sendHolder.pokerLayout, message, position, true));

                sendHolder.pokerTitleText.setText(message.getCaption());
                sendHolder.pokerCoinsText.setText(message.getFooter());
                sendHolder.pokerPlayerNumText.setText(message.getLabel()+"/"+message.getValue());
                // Hint "0", "1" and "2" select the in-progress, finished and invalid card styles.
                // Any other value leaves background, colour and texts as they were. The duration
                // comes from mark for "0" and from notice for the others, and both must parse as
                // int.
                if("0".equals(message.getHint())){
                    sendHolder.pokerLayout.setBackgroundResource(R.drawable.chat_send_game_playing_msg_selector);
                    sendHolder.pokerStatusText.setTextColor(0xFF00BE20);
                    // For example, a mark of "3725" goes through formatDuration as 1 hour unit
                    // followed by 2 minute units, since 3725 / 3600 = 1 and 125 / 60 = 2.
                    sendHolder.pokerTimeText.setText(formatDuration(Integer.parseInt(message.getMark())));
                    sendHolder.pokerStatusText.setText(R.string.chat_poker_status_going);
                } else if("1".equals(message.getHint())){
                    sendHolder.pokerLayout.setBackgroundResource(R.drawable.chat_send_game_over_msg_selector);
                    sendHolder.pokerStatusText.setTextColor(0xFF247EBD);
                    sendHolder.pokerTimeText.setText(formatDuration(Integer.parseInt(message.getNotice())));
                    sendHolder.pokerStatusText.setText(R.string.chat_poker_status_finish);
                } else if("2".equals(message.getHint())) {
                    sendHolder.pokerLayout.setBackgroundResource(R.drawable.chat_send_game_invalid_msg_selector);
                    sendHolder.pokerStatusText.setTextColor(0xFF4B4B49);
                    sendHolder.pokerTimeText.setText(formatDuration(Integer.parseInt(message.getNotice())));
                    sendHolder.pokerStatusText.setText(R.string.chat_poker_status_invalid);
                }

                //德州游戏点击事件
                sendHolder.pokerLayout.setOnClickListener(new PokerClickListener(message));
            }
        } else if (msgType == 1) {


            // For received rows the avatar URL is the one stored on the message. If it is empty,
            // loadAvatar looks the sender up and writes both icon and nickname back onto the
            // message.
            loadAvatar(message, message.getImageUrl(), receiveHolder.headImage);

            // In one-to-one chats the nickname is hidden and given zero height so it takes no
            // vertical space in the bubble.
            if(chatType == 1) {
                receiveHolder.nicknameText.setVisibility(View.INVISIBLE);
                receiveHolder.nicknameText.setHeight(0);

            } else if(chatType == 2 || chatType == 3) {
                receiveHolder.nicknameText.setVisibility(View.VISIBLE);
                // This reads the title after loadAvatar above, so a nickname filled in by that
                // lookup is already available on this same bind.
                receiveHolder.nicknameText.setText(message.getTitle());
            }
            if (shouldShowTime(position)) {
                receiveHolder.timeText.setVisibility(View.VISIBLE);
                receiveHolder.timeText.setText(time);
            } else {
                receiveHolder.timeText.setVisibility(View.GONE);
            }
            receiveHolder.headImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fuid", message.getSubtitle());
                    ActivityNavigator.startActivity(context, FriendDetailActivity.class, bundle);
                }
            });

            if(type == 11) {
                receiveHolder.textLayout.setVisibility(View.VISIBLE);
                receiveHolder.voiceLayout.setVisibility(View.GONE);
                receiveHolder.photoLayout.setVisibility(View.GONE);
                receiveHolder.pokerLayout.setVisibility(View.GONE);
                receiveHolder.contentText.setText(message.getAuthor());
                receiveHolder.textLayout.setOnLongClickListener(new MessageLongClickListener(convertView, receiveHolder.contentText, message, position, false));
            } else if (type == 12) {
                receiveHolder.voiceLayout.setVisibility(View.VISIBLE);
                receiveHolder.photoLayout.setVisibility(View.GONE);
                receiveHolder.textLayout.setVisibility(View.GONE);
                receiveHolder.pokerLayout.setVisibility(View.GONE);

                // Received voice rows have no send-status call; their status image is used only as
                // the download spinner inside VoiceClickListener.
                receiveHolder.voiceLengthText.setText(message.getSource() + "\"");
                // 设置语音播放监听
                receiveHolder.voiceLayout.setOnClickListener(new VoiceClickListener(message, receiveHolder.voiceImage, receiveHolder.voiceStatusImage, false));
                receiveHolder.voiceLayout.setOnLongClickListener(new MessageLongClickListener(convertView, receiveHolder.voiceLayout, message, position, true));
            } else if (type == 13) {
                receiveHolder.photoLayout.setVisibility(View.VISIBLE);
                receiveHolder.voiceLayout.setVisibility(View.GONE);
                receiveHolder.textLayout.setVisibility(View.GONE);
                receiveHolder.pokerLayout.setVisibility(View.GONE);

                // Received images have no sending state, so the image loads and both listeners
                // attach immediately.
                loadImage(receiveHolder.photoImage, message.getKeywords());
                // 设置图片点击事件
                receiveHolder.photoLayout.setOnClickListener(new PhotoClickListener(message));
                receiveHolder.photoLayout.setOnLongClickListener(new MessageLongClickListener(convertView, receiveHolder.photoLayout, message, position, true));
            } else if (type == 14) {
                receiveHolder.pokerLayout.setVisibility(View.VISIBLE);
                receiveHolder.photoLayout.setVisibility(View.GONE);
                receiveHolder.voiceLayout.setVisibility(View.GONE);
                receiveHolder.textLayout.setVisibility(View.GONE);

                receiveHolder.pokerTitleText.setText(message.getCaption());
                receiveHolder.pokerCoinsText.setText(message.getFooter());
                receiveHolder.pokerPlayerNumText.setText(message.getLabel()+"/"+message.getValue());
                if("0".equals(message.getHint())){
                    receiveHolder.pokerLayout.setBackgroundResource(R.drawable.chat_receive_game_playing_msg_selector);
                    receiveHolder.pokerStatusText.setTextColor(0xFF00BE20);
                    receiveHolder.pokerTimeText.setText(formatDuration(Integer.parseInt(message.getMark())));
                    receiveHolder.pokerStatusText.setText(R.string.chat_poker_status_going);
                } else if("1".equals(message.getHint())){
                    receiveHolder.pokerLayout.setBackgroundResource(R.drawable.chat_receive_game_over_msg_selector);
                    receiveHolder.pokerStatusText.setTextColor(0xFF247EBD);
                    receiveHolder.pokerTimeText.setText(formatDuration(Integer.parseInt(message.getNotice())));
                    receiveHolder.pokerStatusText.setText(R.string.chat_poker_status_finish);
                } else if("2".equals(message.getHint())) {
                    receiveHolder.pokerLayout.setBackgroundResource(R.drawable.chat_receive_game_invalid_msg_selector);
                    receiveHolder.pokerStatusText.setTextColor(0xFF4B4B49);
                    receiveHolder.pokerTimeText.setText(formatDuration(Integer.parseInt(message.getNotice())));
                    receiveHolder.pokerStatusText.setText(R.string.chat_poker_status_invalid);
                }

                //德州游戏点击事件
                receiveHolder.pokerLayout.setOnClickListener(new PokerClickListener(message));
                // The received card sets its long-press listener after the click listener, in the
                // reverse order of the sent card; the two do not interact.
                receiveHolder.pokerLayout.setOnLongClickListener(new MessageLongClickListener(convertView, receiveHolder.pokerLayout, message, position, true));
            }
        } else if (msgType == 0) {
            // Notices follow the same five-minute header rule as chat bubbles.
            if (shouldShowTime(position)) {
                noticeHolder.timeView.setVisibility(View.VISIBLE);
                noticeHolder.timeView.setText(time);
            } else {
                noticeHolder.timeView.setVisibility(View.GONE);
            }
            // The author text is trimmed before formatting, so a null author fails here with a
            // NullPointerException.
            String noticeText = DateCardFormatUtils.formatSystemMessage(message.getAuthor().trim());
            noticeHolder.noticeView.setText(noticeText);
        }
        return convertView;
    }

    /**
     * Plays a voice clip on tap. Received clips that are not on disk are downloaded first, and a
     * Handler brings the result back to the thread this listener was created on, which is the one
     * running getView.
     */
    private class VoiceClickListener implements OnClickListener {

        private NewsDetail message;
        private ImageView voiceImage;
        private boolean isSender;
        private ImageView loadingImage;
        private AnimationDrawable loadingAnimation;

        public VoiceClickListener(NewsDetail message, ImageView voiceImage, ImageView loadingImage, boolean isSender) {
            this.message = message;
            this.voiceImage = voiceImage;
            this.isSender = isSender;
            this.loadingImage = loadingImage;
        }

        @Override
        public void onClick(View v) {
            // category holds the local file path; the remote URL used for download is taken from
            // the date field.
            String localPath = message.getCategory();
            File file = new File(localPath);
            // Sent clips are expected to exist locally, so a missing file only shows a toast and
            // is never downloaded.
            if (isSender) {
                if (!file.exists()) {
                    ToastUtils.showShortToast(context, R.string.play_voice_error_no_file);
                    return;
                }
                voiceImage.setImageResource(R.drawable.chat_send_voice);
            } else {
                if (!file.exists()) {
                    // loading start
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingImage.setImageResource(R.drawable.chat_loadding);
                    loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                    loadingAnimation.start();
                    // Returns right after starting the download. Playback for this tap happens in
                    // playHandler, and the global playingAnimation is not touched on that path.
                    downloadVoice(message.getDate(), localPath);
                    return;
                }
                voiceImage.setImageResource(R.drawable.chat_receive_voice_play);
            }
            // Stops the animation from the previous playback, whichever row it belongs to, and
            // resets the icon of the row now being played.
            if (playingAnimation != null && playingAnimation.isRunning()) {
                playingAnimation.stop();
                if (isSender) {
                    voiceImage.setImageResource(R.drawable.chat_send_voice);
                } else {
                    voiceImage.setImageResource(R.drawable.chat_receive_voice_play);
                }
            }

            // The cast needs the drawable set just above to be an AnimationDrawable. Its reference
            // is kept in the shared field so the next tap anywhere can stop it.
            playingAnimation = (AnimationDrawable) voiceImage.getDrawable();
            playingAnimation.start();
            // When the clip ends, the animation stops, the icon is set to the level3 still frame
            // and the shared player is stopped.
            audioPlayer.play(context, message.getCategory(), new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingAnimation.stop();
                    if (isSender) {
                        voiceImage.setImageResource(R.mipmap.chat_send_voice_level3);
                    } else {
                        voiceImage.setImageResource(R.mipmap.chat_receive_level3);
                    }
                    audioPlayer.stop();
                }
            });
        }

        /**
         * Runs the download on a new thread and reports 0 for success or 1 for failure, matching
         * the cases in playHandler. A thrown IOException is also reported as 1.
         */
        private void downloadVoice(final String url, final String localPath) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        final boolean isSuccess = FileDownloader.download(url, localPath);
                        HandlerUtils.sendMessage(playHandler, isSuccess ? 0 : 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        HandlerUtils.sendMessage(playHandler, 1);
                    }
                }
            }.start();
        }

        /**
         * Created with the no-argument constructor, so it binds to the Looper of the thread that
         * built the listener; the view changes below therefore run on the UI thread, not the
         * download thread.
         */
        private Handler playHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // On success the spinner stops and hides, and the clip plays with a local
                        // animation reference. Because of that, the shared playingAnimation cannot
                        // stop this particular playback.
                        loadingAnimation.stop();
                        loadingImage.setVisibility(View.GONE);
                        voiceImage.setImageResource(R.drawable.chat_receive_voice_play);
                        final AnimationDrawable animationDrawable = (AnimationDrawable) voiceImage.getDrawable();
                        animationDrawable.start();
                        audioPlayer.play(context, message.getCategory(), new OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                animationDrawable.stop();
                                voiceImage.setImageResource(R.mipmap.chat_receive_level3);
                                audioPlayer.stop();
                            }
                        });
                        break;
                    case 1:
                        // On failure the spinner stays visible, and its drawable is replaced by
                        // the failure icon.
                        loadingImage.setImageResource(R.mipmap.send_fail);
                        break;
                }
            }
        };
    }

    /**
     * Opens the photo browser with every image in the conversation, starting at the tapped one.
     */
    private class PhotoClickListener implements OnClickListener {

        private NewsDetail message;

        public PhotoClickListener(NewsDetail message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            List<String> imagePaths = new ArrayList<String>();
            // 找出有几张图
            for (int i = 0; i < messages.size(); i++) {
                NewsDetail msg = messages.get(i);
                // Collects the summary of every image entry (type 13) in list order; it includes
                // entries whose hits value is 0.
                if (msg.getPosition() == 13) {
                    imagePaths.add(msg.getSummary());
                }
            }

            // 当前图的位置
            int index = 0;
            // The loop has no break, so if two images share a summary the last match wins. If none
            // match, the index stays 0 and the browser opens at the first photo.
            for (int i = 0; i < imagePaths.size(); i++) {
                String path = imagePaths.get(i);
                if (message.getSummary().equals(path)) {
                    index = i;
                }
            }

            // 打开图片
            Bundle bundle = new Bundle();
            // The cast holds because imagePaths was created as an ArrayList above.
            bundle.putStringArrayList("photos", (ArrayList<String>) imagePaths);
            bundle.putInt("current_photo", index);
            ActivityNavigator.startActivity(context, BrowserPhotoActivity.class, bundle);
        }
    }

    /**
     * 长按查看消息删除和复制按钮
     */
    private class MessageLongClickListener implements OnLongClickListener {
        private NewsDetail message;
        private View anchorView;
        private View itemView;
        private int screenWidth;
        private int position;
        /**
         * When true, the popup hides the paste option. Text rows pass false so their text can be
         * copied, and voice, image and poker rows pass true.
         */
        private boolean animate;

        public MessageLongClickListener(View itemView, View anchorView, NewsDetail message, int position, boolean animate) {
            this.anchorView = anchorView;
            this.message = message;
            this.itemView = itemView;
            this.screenWidth = DensityUtils.getScreenWidth(context);
            this.position = position;
            this.animate = animate;
        }

        @Override
        public boolean onLongClick(View v) {
            // A new popup is built on every long press and stored in the shared field before its
            // callback can fire.
            popupMenu = new ChatDeletePopupWindow(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.txt_chat_delete:
                            popupMenu.dismiss();
                            // Deleting first shrinks and fades the whole row over 1000 ms. The
                            // list and store are changed only when the animation ends, so the row
                            // stays bound until then.
                            com.nineoldandroids.view.ViewPropertyAnimator.animate(itemView).scaleY(0.0F).alpha(0.0F).setDuration(1000L).setListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                                    // Scale and alpha are restored before the data changes because
                                    // the same view object will be recycled for another row.
                                    com.nineoldandroids.view.ViewHelper.setAlpha(itemView, 1.0F);
                                    com.nineoldandroids.view.ViewHelper.setScaleY(itemView, 1.0F);
                                    // Removes by the position captured when the row was bound,
                                    // then refreshes the list.
                                    messages.remove(position);
                                    notifyDataSetChanged();
                                    // The stored row is identified by sender uid (subtitle) and
                                    // timestamp (link) within this conversation's table.
                                    MessageDao.getInstance().deleteChatMessage("chat_" + friendId, message.getSubtitle(), message.getLink());
                                    // After a delete the conversation summary is rebuilt from
                                    // whatever message is now newest. Voice, image and poker
                                    // entries are summarized with a fixed label instead of their
                                    // author field, and that label is broadcast with the entry's
                                    // timestamp.
                                    NewsDetail chatMessage = MessageDao.getInstance().getLastChatMessage("chat_" + friendId);
                                    if (chatMessage != null) {
                                        MessageDao.getInstance().updateConversationLast(chatMessage);
                                        String content = chatMessage.getAuthor();
                                        if (chatMessage.getPosition() == 12) {
                                            content = context.getString(R.string.send_type_text_voice);
                                        } else if (chatMessage.getPosition() == 13) {
                                            content = context.getString(R.string.send_type_text_pic);
                                        } else if (chatMessage.getPosition() == 14) {
                                            content = context.getString(R.string.send_type_text_poker);
                                        }
                                        Intent intent = new Intent();
                                        intent.putExtra("fuid", friendId);
                                        intent.putExtra("content", content);
                                        intent.putExtra("sendtime", chatMessage.getLink());
                                        intent.setAction("com.qf.cpfans.remove_single_history");
                                        context.sendBroadcast(intent);
                                    } else {
                                        // With no messages left, the conversation's summary is
                                        // cleared to "" and "0", and a different broadcast action
                                        // is sent with only the friend id.
                                        MessageDao.getInstance().updateConversationMsg("con_" + friendId, "", "0");
                                        Intent intent = new Intent("com.qf.cpfans.remove_history");
                                        intent.putExtra("fuid", friendId);
                                        context.sendBroadcast(intent);
                                    }
                                }
                            });
                            break;
                        // Copies the author field, which holds the message text for text rows.
                        case R.id.txt_chat_paste:
                            copyToClipboard(message.getAuthor());
                            popupMenu.dismiss();
                            break;
                    }
                }
            });
            // hidePaste runs before toggle so the hidden option is never shown even briefly.
            if (animate) {
                popupMenu.hidePaste();
            }
            popupMenu.toggle(anchorView);
            // Returning true consumes the long press so no click event follows it.
            return true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        NewsDetail message = messages.get(position);
        if (message.getIndex() == 2) {
            return 1;
        } else if (message.getIndex() == 1) {
            return 2;
        } else if (message.getIndex() == 3) {
            return 0;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType can return (0, 1, 2) so ListView keeps a
        // separate recycle pool for each layout.
        return 3;
    }

    /**
     * Caches the sent-row views looked up once when the layout is inflated. The text, voice, photo
     * and poker blocks all live in one layout and are switched by visibility.
     */
    private class SendHolder {
        public View itemView;
        private TextView timeText;
        private TextView contentText;
        private ImageView voiceImage;
        private ImageView textStatusImage;
        private ImageView photoImage;
        private ImageView photoStatusImage;
        private ImageView voiceStatusImage;
        private RelativeLayout contentLayout;
        private RelativeLayout voiceLayout;
        private RelativeLayout voiceContentLayout;
        private RelativeLayout photoLayout;
        private TextView voiceLengthText;
        private CircleImageView headImage;
        private ProgressBar progressBar;
        private RelativeLayout pokerLayout;
        private TextView pokerTitleText;
        private TextView pokerCoinsText;
        private TextView pokerTimeText;
        private TextView pokerStatusText;
        private TextView pokerPlayerNumText;

        public SendHolder(View view) {
            this.itemView = view;
            contentText = (TextView) view.findViewById(R.id.txt_chat_send_content);
            timeText = (TextView) view.findViewById(R.id.txt_chat_send_time);
            headImage = (CircleImageView) view.findViewById(R.id.iv_chat_header);
            voiceLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_send_voice);
            voiceContentLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_send_voice_content);
            photoLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_send_photo);
            contentLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_send_content);
            voiceLengthText = (TextView) view.findViewById(R.id.txt_chat_send_voice_length);
            voiceImage = (ImageView) view.findViewById(R.id.iv_chat_send_voice);
            photoImage = (ImageView) view.findViewById(R.id.iv_chat_send_photo);
            photoStatusImage = (ImageView) view.findViewById(R.id.iv_chat_send_photo_status);
            textStatusImage = (ImageView) view.findViewById(R.id.iv_chat_send_txt_status);
            voiceStatusImage = (ImageView) view.findViewById(R.id.iv_chat_send_voice_status);
            pokerLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_send_poker);
            pokerTitleText = (TextView) view.findViewById(R.id.txt_chat_send_poker_title);
            pokerCoinsText = (TextView) view.findViewById(R.id.txt_chat_send_poker_coins);
            pokerTimeText = (TextView) view.findViewById(R.id.txt_chat_send_poker_time);
            pokerStatusText = (TextView) view.findViewById(R.id.txt_chat_send_poker_status);
            pokerPlayerNumText = (TextView) view.findViewById(R.id.txt_chat_send_poker_player_num);
            progressBar = (ProgressBar)view.findViewById(R.id.pb_img);
        }
    }

    /**
     * Received-row counterpart of SendHolder. It adds the nickname view, has no progress bar, and
     * has only one status image, used as the voice download spinner.
     */
    private class ReceiveHolder {
        private TextView nicknameText;
        private TextView timeText;
        private TextView contentText;
        private ImageView voiceImage;
        private ImageView voiceStatusImage;
        private ImageView photoImage;
        private RelativeLayout textLayout;
        private RelativeLayout voiceLayout;
        private RelativeLayout photoLayout;
        private TextView voiceLengthText;
        private CircleImageView headImage;
        private RelativeLayout pokerLayout;
        private TextView pokerTitleText;
        private TextView pokerCoinsText;
        private TextView pokerTimeText;
        private TextView pokerStatusText;
        private TextView pokerPlayerNumText;

        public ReceiveHolder(View view) {
            contentText = (TextView) view.findViewById(R.id.txt_chat_receive_content);
            nicknameText = (TextView) view.findViewById(R.id.txt_nickname);
            timeText = (TextView) view.findViewById(R.id.txt_chat_receive_time);
            headImage = (CircleImageView) view.findViewById(R.id.iv_chat_header);
            voiceLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_receive_voice);
            textLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_receive_txt_content);
            photoLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_receive_photo);
            voiceLengthText = (TextView) view.findViewById(R.id.txt_chat_receive_voice_length);
            voiceImage = (ImageView) view.findViewById(R.id.iv_chat_receive_voice);
            voiceStatusImage = (ImageView) view.findViewById(R.id.iv_chat_receive_voice_status);
            photoImage = (ImageView) view.findViewById(R.id.iv_chat_receive_photo);
            pokerLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_receive_poker);
            pokerTitleText = (TextView) view.findViewById(R.id.txt_chat_receive_poker_title);
            pokerCoinsText = (TextView) view.findViewById(R.id.txt_chat_receive_poker_coins);
            pokerTimeText = (TextView) view.findViewById(R.id.txt_chat_receive_poker_time);
            pokerStatusText = (TextView) view.findViewById(R.id.txt_chat_receive_poker_status);
            pokerPlayerNumText = (TextView) view.findViewById(R.id.txt_chat_receive_poker_player_num);
        }
    }

    /**
     * Holds the two views of a system-notice row: the time header and the notice text.
     */
    private class SystemNoticeHolder {

        private TextView timeView;
        private TextView noticeView;

        public SystemNoticeHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.txt_chat_system_send_time);
            noticeView = (TextView) view.findViewById(R.id.txt_chat_notice);
        }

    }

    /**
     * 判断时间是否显示
     *
     * @param position
     * @return
     */
    private boolean shouldShowTime(int position) {
        // The first row always shows its time, and it has no predecessor to compare with.
        if (position == 0) {
            return true;
        }
        NewsDetail msg = getMessage(position);
        NewsDetail beforeMsg = getMessage(position - 1);
        // The gap comes from the link timestamps of this entry and the one above. For example,
        // 1000000 and 1299999 differ by 299999, below 300000, so the header is hidden; 1300000
        // would show it. Both values must parse as long.
        long timeInterval = Long.parseLong(msg.getLink()) - Long.parseLong(beforeMsg.getLink());
        if (timeInterval >= this.timeInterval) {
            return true;
        }
        return false;
    }

    /**
     * 加载头像
     *
     * @param headImage
     */
    private void loadAvatar( NewsDetail message, String headImage, final ImageView imageView) {
        // A non-empty URL loads directly, with the default head image shown on error. Otherwise
        // the sender is looked up locally according to chatType.
        if (!TextUtils.isEmpty(headImage)) {
            Glide.with(context).load(headImage).error(R.mipmap.head_default).into(imageView);
        } else {
            if(chatType == 2){									//群聊
                GroupMember member = friendRecordManager.getGroupMember(friendId, message.getSubtitle());
                if(member != null) {
                    Glide.with(context).load(member.getIcon()).error(R.mipmap.head_default).into(imageView);
                    // Writing icon and nickname back onto the message means the next bind of the
                    // same entry takes the direct-URL branch. updateChatUser also stores them for
                    // this conversation's table.
                    message.setImageUrl(member.getIcon());
                    message.setTitle(member.getNickname());
                    MessageDao.getInstance().updateChatUser("chat_" + friendId, member.getNickname(), member.getIcon(), member.getUid());
                }
            } else if(chatType == 3){					//讨论组聊天
                // Discussion groups use their own member lookup but are otherwise handled exactly
                // like groups.
                GroupMember member = friendRecordManager.getDiscussGroupMember(friendId, message.getSubtitle());
                if(member != null) {
                    Glide.with(context).load(member.getIcon()).error(R.mipmap.head_default).into(imageView);
                    message.setImageUrl(member.getIcon());
                    message.setTitle(member.getNickname());
                    MessageDao.getInstance().updateChatUser("chat_" + friendId, member.getNickname(), member.getIcon(), member.getUid());
                }
            } else if(chatType == 1){
                // For one-to-one chats the friend record is keyed by sender uid alone, and its
                // friend uid is what gets written back to the store.
                Friend friend = strangerDao.getFriend(message.getSubtitle());
                if(friend != null) {
                    Glide.with(context).load(friend.getIcon()).error(R.mipmap.head_default).into(imageView);
                    message.setImageUrl(friend.getIcon());
                    message.setTitle(friend.getNickname());
                    MessageDao.getInstance().updateChatUser("chat_" + friendId, friend.getNickname(), friend.getIcon(), friend.getFriendUid());
                }
            }
        }
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param url
     */
    private void loadImage(final ImageView imageView, final String url) {
        // The overrides below draw into imageView themselves: onLoadStarted shows image_loading,
        // onLoadFailed shows image_load_fail, and onResourceReady sets the loaded bitmap.
        // setResource is empty.
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(false).into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                imageView.setImageResource(R.mipmap.image_loading);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                imageView.setImageResource(R.mipmap.image_load_fail);
            }

            @Override
            protected void setResource(Bitmap resource) {
            }

            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);
            }
        });
    }

    /**
     * 设置消息的发送状态
     *
     * @param message
     * @param imageView
     */
    private void setSendStatus(final NewsDetail message, ImageView imageView, int state, final int position) {
        // State 0 (sending) and 2 hide the icon; only 1, failure, shows it. Any other value leaves
        // the icon as the recycled view had it.
        if (state == 0) {
            imageView.setVisibility(View.GONE);
        } else if(state == 2) {
            imageView.setVisibility(View.GONE);
        } else if(state == 1){							//消息发送失败
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.send_fail);
            // Retrying removes the failed entry from the list and the store first, then passes its
            // content back to the activity to send again. Poker cards (14) have no resend branch
            // and are simply removed.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //从list中删除
                    messages.remove(position);
                    //删除数据库
                    MessageDao.getInstance().deleteChatMessage("chat_" + friendId, message.getSubtitle(), message.getLink());
                    // 重新发送
                    if(message.getPosition() == 11) {
                        context.sendTextMessage(message.getAuthor());
                    } else if(message.getPosition() == 13) {
                        context.resendImage(message);
                    } else if(message.getPosition() == 12) {
                        context.resendAudio(message);
                    }
                    // Refreshes once after both the removal and the activity call have run.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 正在聊天的时候获取游戏状态（设置页面状态）
     * @param message
     */
    private void joinPokerGame(final NewsDetail message) {
        // The loading dialog is shown before the request, and both onSuccess and onFail dismiss
        // it.
        LoadingDialog.showLoading(context);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // The API takes a list, so the single tapped message is wrapped in a one-element
                // list.
                ArrayList<NewsDetail> deskList = new ArrayList<NewsDetail>();
                deskList.add(message);
                return chatRequestService.getDeskTimes(deskList);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                // Only the first room in the result is used, and an empty result does nothing
                // beyond closing the loading dialog.
                ArrayList<RoomConfig> list = (ArrayList<RoomConfig>) responseBean.getObject();
                if (list.size() > 0) {
                    final RoomConfig room = list.get(0);
                    int player_number = room.getMaxPlayers();
                    // A maxPlayers value above 0 takes the join path. Zero or less means the game
                    // can no longer be joined, and the card's status is updated instead.
                    if (player_number > 0) {//进入游戏
                        // Entry is allowed when getTimeout() returns 1 or when the room
                        // description equals the current user's uid as a string. Otherwise the
                        // user is offered the authority application.
                        if ((room.getTimeout() == 1) || (room.getDescription().equals("" + TApplication.getUserInfo().getUid()))) {
                            // The game SDK is initialised with the app id, uid and key before the
                            // delegate is set and the desk is entered, and the order of these
                            // calls is kept. The message's priority is passed on as the poker
                            // type.
                            TexasAPI.init(context, TApplication.getGameInfo().getAppId(), "" + TApplication.getUserInfo().getUid(), TApplication.getGameInfo().getAppKey());
                            MyPokerListener listener = new MyPokerListener(context);
                            listener.setPoker_type(message.getPriority());
                            TexasAPI.setPyqDelegate(listener);
                            TexasAPI.enter_desk(room.getTitle());
                        } else {//提示不能进入，是否同意申请插旗
                            // Confirming the dialog sends the application for this same room;
                            // cancelling does nothing.
                            final TwoButtonDialog dialog = new TwoButtonDialog(context);
                            dialog.setContent(context.getString(R.string.dialog_apply_authority_enter_content));
                            dialog.setConfirmListener(new TwoButtonDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    applyAuthority(room);
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // If the room is enabled, the card becomes finished ("1"), the new hint is
                        // stored under the game's badge id, and the record screen opens. Otherwise
                        // it becomes invalid ("2") and is stored and refreshed without navigating.
                        if(room.isEnabled()){							//游戏结束
                            message.setHint("1");
                            MessageDao.getInstance().updatePokerStatus("chat_" + friendId, message.getHint(),message.getBadge());
                            notifyDataSetChanged();

                            Bundle bundle = new Bundle();
                            bundle.putString("pokerId", message.getBadge());
                            ActivityNavigator.startActivity(context, GamePlayerRecordActivity.class, bundle);
                        } else {										//游戏失效
                            message.setHint("2");
                            MessageDao.getInstance().updatePokerStatus("chat_" + friendId, message.getHint(),message.getBadge());
                            notifyDataSetChanged();
                        }

                    }
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                // On failure only the server's info text is shown, and the card's state is left
                // unchanged.
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(context, responseBean.getInfo());
            }
        });
    }

    /**
     * 申请插旗
     * @param room
     */
    private void applyAuthority(final RoomConfig room) {
        // Sends the authority application built from the room's description, password, region,
        // level and ante.
        LoadingDialog.showLoading(context);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return chatRequestService.applyAuthorized(room.getDescription(), room.getPassword(), room.getRegion(),
                        room.getLevel(), room.getAnte());
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                //存储消息
                long currentTime = System.currentTimeMillis();
                // On success a conversation entry with code "con_authority" is saved, titled with
                // the current time in milliseconds. The same time is passed on to the notification
                // so both show the same moment.
                Category conversation = new Category();
                conversation.setCode("con_authority");
                conversation.setTitle(currentTime + "");
                conversation.setCount(6);
                conversation.setCover(context.getString(R.string.toast_authority_apply_success));
                conversation.setName(context.getString(R.string.authority_title));
                String unreadNum = MessageDao.getInstance().getConversationUnreadNum(conversation.getCode());
                // An empty unread count from the store becomes 0; otherwise the stored string must
                // parse as an int.
                conversation.setLevel(!TextUtils.isEmpty(unreadNum) ? Integer.parseInt(unreadNum) : 0);
                conversation.setSelected(true);
                conversation.setUrl("chat_authority");
                MessageDao.getInstance().saveConversation(conversation);
                // Broadcasts the saved entry under the extra name "conversactionBean" so listeners
                // can update their view of the authority conversation.
                Intent intent = new Intent("com.qf.cpfans.authority.msg");
                intent.putExtra("conversactionBean", conversation);
                context.sendBroadcast(intent);

                //显示通知
                showAuthorityNotification(context.getString(R.string.toast_authority_apply_success), currentTime);
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(context, responseBean.getInfo());
            }
        });
    }
    /**
     * 显示插旗通知（邀请）
     */
    private void showAuthorityNotification(String content, long currentTime) {
        //定义一个我们个性化显示的通知栏样式
        String title = context.getString(R.string.authority_title);
        // The notification uses a custom RemoteViews layout showing the formatted time, title and
        // message, set as the builder's content below.
        RemoteViews pushmesssage = new RemoteViews(context.getPackageName(), R.layout.notification_push_message);
        pushmesssage.setTextViewText(R.id.txt_time, DateCardFormatUtils.formatDateTime(currentTime));
        pushmesssage.setTextViewText(R.id.txt_title, title);
        pushmesssage.setTextViewText(R.id.txt_message, content);
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.support.v7.app.NotificationCompat.Builder builder =
                new android.support.v7.app.NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(content);
        // Priority 2 is NotificationCompat's maximum priority. Auto-cancel removes the
        // notification once it is tapped.
        builder.setPriority(2);
        builder.setTicker(content).setAutoCancel(true);
        Intent intent = new Intent(context, AuthorityActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing AuthorityActivity to the top of its task by
        // clearing the activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates its extras each time.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContent(pushmesssage);
        // The fixed id 999 means each new authority notification replaces the previous one instead
        // of adding another.
        manager.notify(999, builder.build());
    }

    /**
     * 格式化耗时
     * @param time
     * @return
     */
    private String formatDuration(int time) {
        // Below 60 gives the less-than-a-minute text, below 3600 whole minutes, otherwise whole
        // hours plus any leftover whole minutes. For example, 45 gives the less-than-one-minute
        // text, 150 gives 2 plus the minute unit, and 3630 gives only 1 hour because its 30
        // leftover is under 60.
        StringBuffer sb = new StringBuffer();
        if (time < 60) {
            sb.append(context.getString(R.string.less_one_minite));
        } else if (time >= 60 && time < 3600) {
            sb.append(time / 60).append(context.getString(R.string.unit_minites));
        } else if (time >= 3600) {
            sb.append(time / 3600).append(context.getString(R.string.unit_hour));
            // The remainder is always below 3600, so the check only drops leftovers under a
            // minute.
            int data = time % 3600;
            if (data >= 60 && data < 3600) {
                sb.append(data / 60).append(context.getString(R.string.unit_minites));
            }
        }
        return sb.toString();
    }

    /**
     * 德州游戏监听
     */
    private class PokerClickListener implements OnClickListener {
        /**
         * Routes a tap by the card's hint: "0" joins or checks the game, "1" shows the player
         * records, "2" reports that the game is invalid.
         */
        private NewsDetail message;
        public PokerClickListener(NewsDetail message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // Unlike getView, this calls equals on the hint itself, so a null hint throws
            // NullPointerException here.
            if(message.getHint().equals("0")) {
                joinPokerGame(message);
            } else if(message.getHint().equals("1")) {//游戏结束
                Bundle bundle = new Bundle();
                bundle.putString("pokerId", message.getBadge());
                ActivityNavigator.startActivity(context, GamePlayerRecordActivity.class, bundle);
            } else if(message.getHint().equals("2")) {
                // The dialog is built on the context returned by ActivityStackManager rather than
                // on the adapter's ChatActivity, and it can be dismissed with back.
                com.zalvorio.enwepoker.customview.SingleButtonDialog dialog = new com.zalvorio.enwepoker.customview.SingleButtonDialog(ActivityStackManager.getInstance().getContext());
                dialog.setContent(context.getString(R.string.game_invalid));
                dialog.setCancelable(true);
                dialog.show();
            }
        }
    }
}
