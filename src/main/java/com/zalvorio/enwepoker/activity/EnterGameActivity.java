/*
 * Lets the user type a six-digit room code and looks it up in the background through
 * DeskApi.copyString. Based on the returned RoomConfig, it either shows a toast and clears the
 * code, opens the poker table directly through TexasAPI, or hands the RoomConfig back to the
 * caller as the "statusBean" extra with RESULT_OK. Whenever the window gains focus, the status bar
 * is switched to light mode.
 */
package com.zalvorio.enwepoker.activity;

import android.content.Intent;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.DeskApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.customview.gridpasswordview.GridPasswordView;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.model.RoomConfig;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.DensityUtils;
import com.zalvorio.enwepoker.utils.ToastUtils;
import com.zalvorio.texas.util.MyPokerListener;
import com.zalvorio.texas.util.TexasAPI;

public class EnterGameActivity extends BaseActivity{
    private TitleView titleView;
    private GridPasswordView gridPasswordView;
    private DeskApi gameApi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_entergame_layout;
    }

    @Override
    protected void initTitle() {
        // enterGame uses this instance, so it must exist before a full code is typed.
        gameApi = new DeskApi();
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setTitle(R.string.enter_game_title);
        titleView.setLeftFinish(this);

        gridPasswordView = (GridPasswordView) findViewById(R.id.gpv_passwordType);
        // Shows the typed digits instead of masking them.
        gridPasswordView.setPasswordVisibility(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // 输满 6 位后进入游戏
                if (psw.length() == 6) {
                    enterGame(psw);
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });

    }

    /**
     * Shows the loading dialog and runs the lookup off the main thread; every outcome dismisses
     * the dialog, and the outcomes that keep the screen open also clear the code.
     */
    private void enterGame(final String password) {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                ResponseBean responseBean = gameApi.copyString(password);
                return responseBean;
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                // A null object means no room matched the code.
                if (responseBean.getObject() == null) {
                    ToastUtils.showShortToast(EnterGameActivity.this, R.string.game_not_exist);
                    gridPasswordView.clearPassword();
                } else {
                    RoomConfig roomConfig = (RoomConfig) responseBean.getObject();
                    // A room with no player slots is refused: the game-over toast if it is
                    // enabled, otherwise the not-exist toast.
                    if (roomConfig.getMaxPlayers() <= 0) {
                        if (roomConfig.isEnabled()) {
                            ToastUtils.showShortToast(EnterGameActivity.this, R.string.game_over);
                        } else {
                            ToastUtils.showShortToast(EnterGameActivity.this, R.string.game_not_exist);
                        }
                        gridPasswordView.clearPassword();
                    } else if ((roomConfig.getTimeout() == 1) || roomConfig.getDescription().equals(TApplication.getUserInfo().getUserId() + "")) {
                        TexasAPI.init(EnterGameActivity.this, TApplication.getGameInfo().getAppId(), TApplication.getUserInfo().getUserId() + "", TApplication.getGameInfo().getAppKey());
                        TexasAPI.setPyqDelegate(new MyPokerListener(EnterGameActivity.this));
                        TexasAPI.enter_desk(roomConfig.getTitle());
                        finish();
                    } else {
                        // 把房间信息交回上一个页面处理
                        Intent intent = new Intent();
                        intent.putExtra("statusBean",roomConfig);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(EnterGameActivity.this, responseBean.getInfo());
                gridPasswordView.clearPassword();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DensityUtils.setStatusBarLightMode(true, this);
        }
    }
}
