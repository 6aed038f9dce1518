/*
 * Builds the tab screen that lists joinable game tables and offers buttons to join by code or
 * create a table, with an animated card stack on the create button. Each time the fragment resumes
 * or is shown again, loadGames fetches the table list on a worker task and posts it through
 * gamesHandler, which refills the list the adapter shows. Half a second after the first resume,
 * measureLocations records on-screen offsets between the full-size and compact controls; until
 * then the list cannot be collapsed. shrinkList and expandList animate between the two layouts
 * with those offsets and flip listShrunk, which onHiddenChanged saves and restores across hiding.
 * Tapping a table may enter the desk through TexasAPI or lead to an access request; joining by
 * code leads only to an access request.
 */
package com.zalvorio.enwepoker.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.activity.AuthorityActivity;
import com.zalvorio.enwepoker.activity.CreatCardsActivity;
import com.zalvorio.enwepoker.activity.EnterGameActivity;
import com.zalvorio.enwepoker.adapter.GameListAdapter2;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.api.MessageDao;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.KickedDialog;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.TwoButtonDialog;
import com.zalvorio.enwepoker.model.Category;
import com.zalvorio.enwepoker.model.GameTable;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.RoomConfig;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.DateCardFormatUtils;
import com.zalvorio.enwepoker.utils.FileUtils;
import com.zalvorio.enwepoker.utils.HandlerUtils;
import com.zalvorio.enwepoker.utils.LogUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.texas.util.MyPokerListener;
import com.zalvorio.texas.util.TexasAPI;

import java.util.ArrayList;

/**
 * 朋友圈
 */
public class CardFragment extends BaseFragment implements OnClickListener {

    /**
     * 游戏列表数量
     */
    private TextView gameNumText;
    /**
     * 游戏列表
     */
    private ListView gameListView;
    /**
     * 创建游戏卡背景布局
     */
    private RelativeLayout createGameLayout;
    /**
     * 创建游戏卡
     */
    private ImageView createCardImage1;
    /**
     * Cards 2 and 3 spin with the rotate animations and card 4 carries the frame animation as its
     * background; only card 1 takes clicks.
     */
    private ImageView createCardImage2;
    private ImageView createCardImage3;
    private ImageView createCardImage4;
    /**
     * 创建游戏卡动画
     */
    private AnimationDrawable createCardAnimation;
    /**
     * 旋转
     */
    private Animation rotateLeftAnimation;
    /**
     * Both rotations are loaded once in initViews and reused on every resume; the end of the left
     * one restarts the frame animation on card 4.
     */
    private Animation rotateRightAnimation;
    /**
     * 游戏列表布局
     */
    private RelativeLayout gameListLayout;
    /**
     * 加入游戏状态为创建时的背景
     */
    private RelativeLayout gameListInvalidLayout;
    /**
     * 加入游戏
     */
    private TextView joinText;
    /**
     * joinInvalidText is the join button of the compact layout; joinTopText only marks the
     * full-size join position, read by measureLocations to get the offset between the two.
     */
    private TextView joinInvalidText;
    private TextView joinTopText;
    /**
     * 创建游戏
     */
    private TextView createInvalidText;
    /**
     * Marks the full-size create position; only its screen location is used, and measureLocations
     * makes it unclickable.
     */
    private TextView createTopText;
    /**
     * 加入游戏和创建游戏点布局
     */
    private LinearLayout createOrJoinInvalidLayout;
    /**
     * 加入游戏点和创建游戏点的位置
     */
    private int[] joinInvalidLocation;
    /**
     * Screen coordinates as [x, y] filled by getLocationOnScreen in measureLocations; they stay
     * null until that has run.
     */
    private int[] joinTopLocation;
    private int[] createInvalidLocation;
    private int[] createTopLocation;
    /**
     * 加入游戏按钮移动的距离
     */
    private int inviteTranslateX;
    /**
     * Compact position minus top position of the join button, in pixels; shrinkList animates from
     * the negated value to zero, so the compact button appears to slide out of the top spot.
     */
    private int inviteTranslateY;
    /**
     * 创建游戏按钮移动的距离
     */
    private int createTranslateX;
    /**
     * Same offset for the create button, used the same way by shrinkList and expandList.
     */
    private int createTranslateY;
    /**
     * 缩小展开
     */
    private RelativeLayout gameListIndexLayout;
    /**
     * Screen location of the collapsed list header; with gameListLocation it gives the shift that
     * shrinkList applies to gameListLayout.
     */
    private int[] gameListInvalidLocation;
    private int[] gameListLocation;
    /**
     * 游戏列表展开和缩小移动的距离
     */
    private int expanTranslateX;
    /**
     * Only the Y value moves the list; the X value is computed and logged.
     */
    private int expanTranslateY;
    /**
     * 游戏列表数据
     */
    private ArrayList<GameTable> games;
    /**
     * 线程请求中
     */
    private boolean loadingGames = false;
    /**
     * 布局是否初始化
     */
    private boolean locationsReady = false;
    /**
     * 是否已经收缩
     */
    private boolean listShrunk = false;
    /**
     * 是否已经初始化布局
     */
    private boolean initialized = false;
    /**
     * 游戏数量的格式
     */
    private String gameNumFormat;
    /**
     * A Handler built with no Looper binds to the thread that constructs the fragment, so the list
     * and adapter updates below run there rather than on the request thread.
     */
    private Handler gamesHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the list loadGames passed to HandlerUtils.sendMessage; games is cleared
            // and refilled instead of reassigned, keeping the same instance that initData gave the
            // adapter.
            ArrayList<GameTable> data = (ArrayList<GameTable>) msg.obj;
            games.clear();
            games.addAll(data);
            gameAdapter.notifyDataSetChanged();
            // While shrunk the count text shows the collapse label, so the count is written only
            // when expanded; expandList rewrites it later from games.size().
            if (!listShrunk) {
                gameNumText.setText(String.format(gameNumFormat, data.size()));
            }
        }
    };
    /**
     * Created in initData; every request in this fragment goes through it.
     */
    private DeskApi gameService;
    private TitleView titleView;
    private GameListAdapter2 gameAdapter;
    /**
     * 游戏列表展开缩小，恢复展开
     */
    private boolean shrinkOnResume = false;

    /**
     * Inflated without a parent view; the fragment keeps it in rootView, where initViews looks up
     * every child.
     */
    @Override
    protected View createView() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_card, null);
        return rootView;
    }

    /**
     * Only looks views up and loads resources; setListeners and initData use these fields
     * afterwards, so each id here must exist in fragment_card.
     */
    @Override
    protected void initViews() {
        /**主页title*/
        titleView = (TitleView) rootView.findViewById(R.id.view_title);
        titleView.setTitle(R.string.main_card_title);

        /**游戏列表相关*/
        gameNumText = (TextView) rootView.findViewById(R.id.txt_game_num);
        // The format takes one integer, the table count; it shows 0 until the first list arrives.
        gameNumFormat = getResources().getString(R.string.game_list_num);
        gameNumText.setText(String.format(gameNumFormat, 0));
        gameListView = (ListView) rootView.findViewById(R.id.lv_game);
        createGameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_creat_game);
        createCardImage1 = (ImageView) rootView.findViewById(R.id.iv_create_game_01);
        createCardImage2 = (ImageView) rootView.findViewById(R.id.iv_create_game_02);
        createCardImage3 = (ImageView) rootView.findViewById(R.id.iv_create_game_03);
        createCardImage4 = (ImageView) rootView.findViewById(R.id.iv_create_game_04);
        rotateLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.rotato_left);
        rotateRightAnimation = AnimationUtils.loadAnimation(context, R.anim.rotato_right);
        // The fourth card's background must be an AnimationDrawable, or this cast fails when the
        // views are set up.
        createCardAnimation = (AnimationDrawable) createCardImage4.getBackground();
        gameListLayout = (RelativeLayout) rootView.findViewById(R.id.rl_game_list);
        joinText = (TextView) rootView.findViewById(R.id.txt_game_join);
        createInvalidText = (TextView) rootView.findViewById(R.id.txt_game_create_invalid);
        createTopText = (TextView) rootView.findViewById(R.id.txt_creat_game_top);
        joinInvalidText = (TextView) rootView.findViewById(R.id.txt_game_join_invalid);
        joinTopText = (TextView) rootView.findViewById(R.id.txt_game_join_top);
        // createOrJoinInvalidLayout holds the compact join and create buttons;
        // gameListInvalidLayout and gameListIndexLayout are the two list headers that shrinkList
        // and expandList show and enable in turn.
        createOrJoinInvalidLayout = (LinearLayout) rootView.findViewById(R.id.ll_create_or_join_invalid);
        gameListInvalidLayout = (RelativeLayout) rootView.findViewById(R.id.rl_game_list_invalid);
        gameListIndexLayout = (RelativeLayout) rootView.findViewById(R.id.rl_game_list_index);

    }

    /**
     * 设置无效状态，移动位置，展开缩小的位置大小
     */
    private void measureLocations() {
        // The top text views serve only as position markers, so they are made unclickable.
        createTopText.setClickable(false);
        joinTopText.setClickable(false);

        joinInvalidLocation = new int[2];
        // getLocationOnScreen gives real numbers only after layout, which is why onResume runs
        // this method 500 ms after the first resume.
        joinInvalidText.getLocationOnScreen(joinInvalidLocation);
        joinTopLocation = new int[2];
        joinTopText.getLocationOnScreen(joinTopLocation);
        // Example: compact join at (40, 900) and top join at (40, 300) give inviteTranslateX 0 and
        // inviteTranslateY 600.
        inviteTranslateX = joinInvalidLocation[0] - joinTopLocation[0];
        inviteTranslateY = joinInvalidLocation[1] - joinTopLocation[1];
        createInvalidLocation = new int[2];
        createInvalidText.getLocationOnScreen(createInvalidLocation);
        createTopLocation = new int[2];
        createTopText.getLocationOnScreen(createTopLocation);
        createTranslateX = createInvalidLocation[0] - createTopLocation[0];
        createTranslateY = createInvalidLocation[1] - createTopLocation[1];
        gameListInvalidLocation = new int[2];
        gameListInvalidLayout.getLocationOnScreen(gameListInvalidLocation);
        gameListLocation = new int[2];
        gameListLayout.getLocationOnScreen(gameListLocation);
        // Collapsed header position minus list position; shrinkList sets
        // gameListLayout.translationY to expanTranslateY and expandList sets it back to 0.
        expanTranslateX = gameListInvalidLocation[0] - gameListLocation[0];
        expanTranslateY = gameListInvalidLocation[1] - gameListLocation[1];
        // From here on both header taps can shrink or expand the list; before this they ignore
        // taps.
        locationsReady = true;
        LogUtils.log("qf", "==2 > {create_translateY=" + createTranslateY + ",create_translateX=" + createTranslateX + ",invite_translateX=" + inviteTranslateX
                + ",invite_translateY=" + inviteTranslateY + ",expan_translateY=" + expanTranslateY + ",expan_translateX=" + expanTranslateX + "}");
    }

    /**
     * 缩小游戏列表
     */
    private void shrinkList() {
        // Shows the compact buttons and hides and disables the full-size join button at once, then
        // runs three 500 ms animations side by side.
        createOrJoinInvalidLayout.setVisibility(View.VISIBLE);
        joinInvalidText.setVisibility(View.VISIBLE);
        createInvalidText.setVisibility(View.VISIBLE);
        joinText.setVisibility(View.INVISIBLE);
        joinText.setClickable(false);
        // Starts at minus the offset, which is the top marker's position, and ends at the view's
        // own place; with inviteTranslateY 600 the button starts 600 px higher and travels down.
        TranslateAnimation inviteAnimation = new TranslateAnimation(-inviteTranslateX, 0, -inviteTranslateY, 0);
        inviteAnimation.setDuration(500);
        joinInvalidText.startAnimation(inviteAnimation);
        TranslateAnimation animation2 = new TranslateAnimation(-createTranslateX, 0, -createTranslateY, 0);
        animation2.setDuration(500);
        createInvalidText.startAnimation(animation2);
        // translationY is absolute, so the list lands expanTranslateY from its layout position
        // whatever its current offset; the headers swap only when this move ends.
        gameListLayout.animate().translationY(expanTranslateY).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                gameListInvalidLayout.setVisibility(View.VISIBLE);
                gameListIndexLayout.setVisibility(View.INVISIBLE);
                gameListIndexLayout.setClickable(false);
                gameListInvalidLayout.setClickable(true);
            }

        });
        // The create area is faded out, not hidden, so card 1 is also made unclickable to stop
        // taps on the invisible stack.
        createGameLayout.animate().alpha(0f).setDuration(500).start();
        createCardImage1.setClickable(false);
        // The drawable gets minimum width and intrinsic height as bounds because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, uses the bounds already
        // set.
        Drawable dpv;
        dpv = getResources().getDrawable(R.mipmap.item_game_shink);
        dpv.setBounds(0, 0, dpv.getMinimumWidth(), dpv.getIntrinsicHeight());
        // The count is replaced by the collapse label; gamesHandler leaves it alone while
        // listShrunk is true.
        gameNumText.setText(R.string.main_card_shink_text);
        gameNumText.setCompoundDrawables(null, null, dpv, null);
        // Set when the animations start, not when they end, so a second tap within the 500 ms
        // calls expandList.
        listShrunk = true;
    }

    /**
     * 展开游戏列表
     */
    private void expandList() {
        // Mirror of shrinkList: the compact buttons slide from their place back to the top markers
        // and are hidden at the end.
        createTopText.setClickable(false);
        joinTopText.setClickable(false);
        // Runs from 0 to minus the offset, ending on the top marker; fillAfter is not set, so the
        // view returns to its place when this ends, and the end callback hides it.
        TranslateAnimation aimation1 = new TranslateAnimation(0, -inviteTranslateX, 0, -inviteTranslateY);
        aimation1.setDuration(500);
        joinInvalidText.startAnimation(aimation1);
        TranslateAnimation aimation2 = new TranslateAnimation(0, -createTranslateX, 0, -createTranslateY);
        aimation2.setDuration(500);
        // Only the create animation gets a listener; both last 500 ms, so its end stands for the
        // end of both.
        aimation2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                joinInvalidText.setVisibility(View.INVISIBLE);
                createInvalidText.setVisibility(View.INVISIBLE);
                createOrJoinInvalidLayout.setVisibility(View.INVISIBLE);
                // The full-size join button becomes usable only after the slide, while shrinkList
                // disables it at once.
                joinText.setVisibility(View.VISIBLE);
                joinText.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        createInvalidText.startAnimation(aimation2);
        // Here the headers swap at the start of the move, in shrinkList at its end; setListener
        // replaces the listener shrinkList left on this view's animator.
        gameListLayout.animate().translationY(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                gameListInvalidLayout.setVisibility(View.INVISIBLE);
                gameListInvalidLayout.setClickable(false);
                gameListIndexLayout.setVisibility(View.VISIBLE);
                gameListIndexLayout.setClickable(true);
            }

        });
        createGameLayout.animate().alpha(1f).setDuration(500).start();
        createCardImage1.setClickable(true);
        Drawable dpv;
        dpv = getResources().getDrawable(R.mipmap.item_game_expan);
        dpv.setBounds(0, 0, dpv.getMinimumWidth(), dpv.getIntrinsicHeight());
        // games.size() reflects the last list gamesHandler applied, including one that arrived
        // while shrunk.
        gameNumText.setText(String.format(gameNumFormat, games.size()));
        gameNumText.setCompoundDrawables(null, null, dpv, null);
        listShrunk = false;
    }

    @Override
    protected void setListeners() {
        // Only card 1 takes taps; onClick checks storage permission before opening the create
        // screen.
        createCardImage1.setOnClickListener(this);
        /**加入游戏*/
        joinText.setOnClickListener(new OnClickListener() {

            // Request code 1001 sends the join screen's result to onActivityResult.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EnterGameActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
        joinInvalidText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EnterGameActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
        createInvalidText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same path as tapping the card stack; request code 18 ties the permission answer
                // to onRequestPermissionsResult.
                checkStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 18);
            }
        });

        /**游戏列表展开收缩*/
        gameListInvalidLayout.setOnClickListener(new OnClickListener() {

            // Both headers toggle the same way; taps before measureLocations has run are ignored,
            // since all offsets would still be 0.
            @Override
            public void onClick(View v) {
                if (locationsReady) {
                    if (!listShrunk) {
                        shrinkList();
                    } else {
                        expandList();
                    }
                }
            }
        });
        gameListIndexLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationsReady) {
                    if (!listShrunk) {
                        shrinkList();
                    } else {
                        expandList();
                    }
                }
            }
        });

        /**进入游戏*/
        gameListView.setOnItemClickListener(new OnItemClickListener() {

            // position is used as an index into games, the list handed to the adapter in initData.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameTable game = games.get(position);
                enterGame(game.getInviteCode());
            }
        });

        /**扑克牌动画*/
        rotateLeftAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Runs when card 2's left rotation ends; starts card 4's frame animation unless it
                // is still running.
                if (!createCardAnimation.isRunning()) {
                    createCardAnimation.start();
                }
            }
        });
    }

    /**
     * 申请写sd卡权限
     *
     * @param permission
     * @param requestCode
     */
    private void checkStoragePermission(String permission, int requestCode) {
        // The fragment's own requestPermissions is used so the answer arrives in this fragment's
        // onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {

            // Request the permission.
            requestPermissions(new String[]{permission}, requestCode);
        } else {
            // Permission has already been granted
            FileUtils.initAppDirectory();
            // With permission already held, the app directory is prepared before the create screen
            // opens, as in the granted branch of onRequestPermissionsResult.
            ActivityNavigator.startActivity(getActivity(), CreatCardsActivity.class);
        }
    }

    /**
     * Only request 1001 is handled; any other code reaches the empty default case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK from the join screen is read as a RoomConfig under statusBean;
                    // without one nothing happens. The user must confirm before applyAuthority
                    // runs, and this path never enters the desk directly.
                    final RoomConfig statusBean = (RoomConfig) data.getSerializableExtra("statusBean");
                    if (statusBean != null) {
                        TwoButtonDialog dialog = new TwoButtonDialog(getActivity());
                        dialog.setContent(getString(R.string.dialog_apply_authority_enter_content));
                        dialog.setConfirmListener(new TwoButtonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                applyAuthority(statusBean);
                            }
                        });
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 18:/**存储权限*/
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtils.initAppDirectory();
                    ActivityNavigator.startActivity(getActivity(), CreatCardsActivity.class);
                } else {
                    // The left button only leaves the dialog; the right opens the system settings
                    // screen, and any exception from starting it is caught and ignored.
                    final KickedDialog dialog = new KickedDialog(getActivity());
                    dialog.setTitleText(getString(R.string.permission_title));
                    dialog.setContentText(getString(R.string.permission_read));
                    dialog.setDismissable(false);
                    dialog.setLeftText(getString(R.string.permission_btn_cancel));
                    dialog.setRightText(getString(R.string.permission_btn_setting));
                    dialog.setListener(new KickedDialog.KickedDialogListener() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            try {
                                Intent settingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                startActivity(settingIntent);
                            } catch (Exception e) {

                            }
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始动画
     */
    private void startCardAnimation() {
        // Cards 2 and 3 rotate on every call; card 4's frame animation is stopped here and
        // restarted by the left rotation's end listener, so it replays after each rotation.
        createCardImage2.startAnimation(rotateLeftAnimation);
        createCardImage3.startAnimation(rotateRightAnimation);

        if (createCardAnimation != null && createCardAnimation.isRunning()) {
            createCardAnimation.stop();
        }
    }

    /**
     * 进入游戏
     *
     * @param gameId
     */
    private void enterGame(final String gameId) {
        // The loading dialog stays up until onSuccess or onFail dismisses it.
        LoadingDialog.showLoading(getActivity());
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // Called with the table's invite code; a non-null response object is cast to
                // RoomConfig below.
                return gameService.copyString(gameId);
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // A null object means no such table.
                if (response.getObject() == null) {
                    ToastUtils.showShortToast(context, R.string.game_not_exist);
                } else {
                    final RoomConfig room = (RoomConfig) response.getObject();
                    // When getMaxPlayers is 0 or less, isEnabled picks the toast: maxPlayers 0
                    // with isEnabled true shows game_over, with false shows game_not_exist.
                    if (room.getMaxPlayers() <= 0) {
                        if (room.isEnabled()) {
                            ToastUtils.showShortToast(context, R.string.game_over);
                        } else {
                            ToastUtils.showShortToast(context, R.string.game_not_exist);
                        }
                    } else if (room.getTimeout() == 1 || room.getDescription().equals("" + TApplication.getUserInfo().getUserId())) {
                        //直接进入房间
                        TexasAPI.init(getActivity(), TApplication.getGameInfo().getAppId(), "" + TApplication.getUserInfo().getUserId(), TApplication.getGameInfo()
                                .getAppKey());
                        // Direct entry, reached when getTimeout is 1 or getDescription equals the
                        // current user id as a string; TexasAPI is initialised above with app id,
                        // user id and key before the listener is set and the desk given by
                        // getTitle is entered.
                        TexasAPI.setPyqDelegate(new MyPokerListener(getActivity()));
                        TexasAPI.enter_desk(room.getTitle());
                    } else {
                        // Any other playable room asks the user to confirm an access request for
                        // it.
                        TwoButtonDialog dialog = new TwoButtonDialog(getActivity());
                        dialog.setContent(getString(R.string.dialog_apply_authority_enter_content));
                        dialog.setConfirmListener(new TwoButtonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                applyAuthority(room);
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // The server's info text is shown as it comes.
                ToastUtils.showShortToast(context, response.getInfo());
            }

        });
    }

    /**
     * Sends an access request from the room's description, password, region, level and ante; on
     * success it stores a local conversation, broadcasts it and posts a notification, and on
     * failure shows the server's message.
     */
    private void applyAuthority(final RoomConfig config) {
        LoadingDialog.showLoading(getActivity());
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                return gameService.applyAuthorized(config.getDescription(), config.getPassword(), config.getRegion(), config.getLevel(), config.getAnte());
            }

            @Override
            public void onSuccess(ResponseBean response) {
                LoadingDialog.dismissLoading();
                // One timestamp is both the conversation title and the notification time, so the
                // two show the same moment.
                long time = System.currentTimeMillis();
                Category conversionBean = new Category();
                conversionBean.setCode("con_authority");
                conversionBean.setTitle("" + time);
                conversionBean.setCount(6);
                conversionBean.setCover(getString(R.string.game_apply_message_title) + "\"" + config.getRegion() + "\"" + getString(R.string.game_title));
                conversionBean.setName(getString(R.string.authority_title));
                // The stored unread count comes back as a string; a null or empty value counts as
                // 0, any other is parsed into the level field.
                String unreadNum = MessageDao.getInstance().getConversationUnreadNum(conversionBean.getCode());
                conversionBean.setLevel(!TextUtils.isEmpty(unreadNum) ? Integer.parseInt(unreadNum) : 0);
                conversionBean.setSelected(true);
                conversionBean.setUrl("chat_authority");
                // Saved, then the same object goes out in a broadcast under the conversactionBean
                // extra.
                MessageDao.getInstance().saveConversation(conversionBean);
                Intent intent = new Intent("com.qf.cpfans.authority.msg");
                intent.putExtra("conversactionBean", conversionBean);
                getActivity().sendBroadcast(intent);
                showAuthorityNotification(getString(R.string.toast_authority_apply_success), time);
            }

            @Override
            public void onFail(ResponseBean response) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(getActivity(), response.getInfo());
            }
        });
    }

    /**
     * Uses the fixed id 999, so each new request notification replaces the previous one instead of
     * stacking.
     */
    private void showAuthorityNotification(String message, long time) {
        NotificationManager mNotifyManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());//定义通知栏展现的内容信息
        mBuilder.setSmallIcon(R.mipmap.app_icon).setContentTitle(getString(R.string.authority_title)).setContentText(message);
        // 2 equals NotificationCompat.PRIORITY_MAX.
        mBuilder.setPriority(2);
        mBuilder.setTicker(message)
                .setAutoCancel(true);
        Intent intent = new Intent(getActivity(), AuthorityActivity.class);//点击该通知后要跳转的Activity
        // CLEAR_TOP reuses an AuthorityActivity already in the task by closing the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT with request code 0 keeps a single PendingIntent whose extras are
        // refreshed each time.
        mBuilder.setContentIntent(PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The custom layout shows time, title and message; the time is formatted from the same
        // timestamp used as the conversation title.
        RemoteViews contentView = new RemoteViews(getActivity().getPackageName(), R.layout.notification_push_message);
        contentView.setTextViewText(R.id.txt_time, DateCardFormatUtils.formatDateTime(time));
        contentView.setTextViewText(R.id.txt_title, getString(R.string.authority_title));
        contentView.setTextViewText(R.id.txt_message, message);
        mBuilder.setContent(contentView);
        mNotifyManager.notify(999, mBuilder.build());//发送通知,This ID can be used later to update the notification.
    }

    /**
     * Creates the list shared by the adapter, gamesHandler and the item click listener; it must
     * exist before any load result is applied.
     */
    @Override
    protected void initData() {
        gameService = new DeskApi();
        games = new ArrayList<>();
        gameAdapter = new GameListAdapter2(getActivity(), games);
        gameListView.setAdapter(gameAdapter);
    }

    /**
     * Does nothing; reloading happens in onResume and onHiddenChanged.
     */
    @Override
    public void refreshData() {
    }

    /**
     * Registered only on card 1, so every click here is a tap on the create stack.
     */
    @Override
    public void onClick(View v) {
        checkStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 18);
    }

    /**
     * Each resume reloads the list and restarts the card animation; the layout is measured once,
     * 500 ms after the first resume, through a post on joinText so it runs on the UI thread after
     * layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadGames();
        startCardAnimation();
        if (!initialized) {
            joinText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is set when the delayed task runs, not when it is posted, so
                    // another resume within those 500 ms posts a second measurement.
                    initialized = true;
                    measureLocations();
                }
            }, 500);
        }
    }


    /**
     * loadingGames keeps requests from overlapping: a call while one is in flight is dropped, and
     * both callbacks clear the flag.
     */
    private void loadGames() {
        if (!loadingGames) {
            loadingGames = true;
            TaskExecutor.execute(new BaseRequestTask() {

                @Override
                public ResponseBean sendRequest() {
                    return gameService.getDeskList();
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(ResponseBean response) {
                    loadingGames = false;
                    // Only status "1" counts as success; any other leaves the list as it was. The
                    // result is handed to gamesHandler rather than applied here.
                    if (response.getStatus().equals("1")) {
                        ArrayList<GameTable> results = (ArrayList<GameTable>) response.getObject();
                        HandlerUtils.sendMessage(gamesHandler, 0, results);
                    }
                }

                @Override
                public void onFail(ResponseBean response) {
                    loadingGames = false;
                }
            });
        }
    }

    /**
     * Hiding while shrunk expands the list and remembers it; showing again shrinks it back.
     * Example: shrink, switch tab, return: expandList runs on hide, shrinkList on show. Hiding
     * while expanded clears the flag.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadGames();
            startCardAnimation();
            if (shrinkOnResume) {
                shrinkList();
            }
        } else {
            if (listShrunk) {
                shrinkOnResume = true;
                expandList();
            } else {
                shrinkOnResume = false;
            }
        }
    }

    /**
     * Adds nothing beyond the base class's onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
