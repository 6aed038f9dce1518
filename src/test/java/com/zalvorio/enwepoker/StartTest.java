/*
 * Robolectric tests of launch, first-run guide, phone login, registration, password reset, SMS
 * login, platform sign-in with phone binding, and logout. Tests start the app or the fake servers
 * through Host and create accounts directly with UserApi where they need them. They type into
 * fields and tap buttons on the top activity, then check toasts, dialog texts, the activity
 * reached, and the values in PreferenceHelper. The keys checked are login_type, phone, pwd,
 * area_code and userinfo. SMS codes are read back from the fake API server by phone number, so a
 * test can type the code the app requested. The helpers at the end wrap these lookups for the
 * current top activity.
 */
package com.zalvorio.enwepoker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvorio.enwepoker.activity.AddFriendActivity;
import com.zalvorio.enwepoker.activity.BaseDataActivity;
import com.zalvorio.enwepoker.activity.BindingPhoneActivity;
import com.zalvorio.enwepoker.activity.CountryCodeActivity;
import com.zalvorio.enwepoker.activity.GuideActivity;
import com.zalvorio.enwepoker.activity.LaunchActivity;
import com.zalvorio.enwepoker.activity.LoginActivity;
import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.activity.PassWordActivity;
import com.zalvorio.enwepoker.activity.RegistStep1Activity;
import com.zalvorio.enwepoker.activity.RegistStep2Activity;
import com.zalvorio.enwepoker.activity.RetrievePasswordActivity;
import com.zalvorio.enwepoker.activity.ServiceAgreementActivity;
import com.zalvorio.enwepoker.activity.SettingActivity;
import com.zalvorio.enwepoker.activity.VerficationLoginActivity;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.customview.pulltorefresh.PullToRefreshListView;
import com.zalvorio.enwepoker.socket.ChatConnection;
import com.zalvorio.enwepoker.utils.PreferenceHelper;

import com.zalvorio.texas.util.TexasAPI;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and account jobs (J01..J08). Phones of this area start with 7700. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Lets the work a test's last screen started finish within the test. */
    @After
    public void settle() throws Exception {
        Host.run(1000);
    }

    /** J02 + J03: launch, first-run guide, area code picker, login with phone and password, main screen. */
    @Test
    public void firstRunGuideThenPhoneLoginReachesMain() throws Exception {
        Host.servers();
        new UserApi().registByPhone("7700900001", "secret1", "86");
        loginScreen(true);
        // The first launch records version 261 in preferences. The update test's newversion 262 is
        // one above it.
        assertEquals(261, PreferenceHelper.getInstance().getInt("version", 0));
        // the area code picker: the server's list, filtered by name, a tap on a region
        Host.click(R.id.area_layout);
        CountryCodeActivity picker = Host.runUntil(CountryCodeActivity.class, 3000);
        Host.run(500);
        // The area list is checked as a whole string, "+86  China" with two spaces.
        assertTrue(Host.texts(picker).toString(), Host.texts(picker).toString().contains("+86  China"));
        type(R.id.et_search, "Chi");
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.area_code_search_list)).getRefreshableView();
        // Typing "Chi" must narrow the search list to a count of 2. The row at position 1 is then
        // clicked with no view, and the pick is kept as "CN+86" on screen and in area_code.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 0);
        Host.runUntil(LoginActivity.class, 2000);
        assertEquals("CN+86", text(R.id.area_code_text));
        assertEquals("CN+86", pref("area_code"));

        type(R.id.et_login_id, "7700900001");
        type(R.id.et_login_pwd, "secret1");
        Host.click(R.id.btn_login);
        Host.runUntil(MainActivity.class, 5000);
        // login_type records how the user got in. The tests expect "0" for phone and password, "1"
        // after a platform sign-in, "2" for an SMS code and "3" right after registering.
        assertEquals("0", pref("login_type"));
        assertEquals("7700900001", pref("phone"));
        // the password itself is not kept on the device
        assertEquals("", pref("pwd"));
        // The cached userinfo JSON keeps the uid under baseinfo, and it must equal the user held
        // in memory.
        assertEquals(TApplication.getUserInfo().getUid(), new JSONObject(pref("userinfo")).getJSONObject("baseinfo").getInt("uid"));
    }

    /** J03 checks: empty phone, empty password, typing the phone clears the password, wrong password. */
    @Test
    public void phoneLoginChecks() throws Exception {
        Host.servers();
        new UserApi().registByPhone("7700900002", "right1", "1");
        loginScreen(true);
        type(R.id.et_login_id, "");
        type(R.id.et_login_pwd, "");
        // With both fields empty, the phone check comes first. Only after a phone is typed does
        // the password toast appear.
        Host.click(R.id.btn_login);
        assertEquals(str(R.string.toast_input_none_phone), Host.toast());
        type(R.id.et_login_id, "7700900002");
        Host.click(R.id.btn_login);
        assertEquals(str(R.string.toast_input_none_pwd), Host.toast());
        type(R.id.et_login_pwd, "wrong1");
        // Changing the phone after typing a password must empty the password field.
        type(R.id.et_login_id, "77009000020");
        assertEquals("", text(R.id.et_login_pwd));
        type(R.id.et_login_id, "7700900002");
        type(R.id.et_login_pwd, "wrong1");
        Host.click(R.id.btn_login);
        Host.run(1000);
        // "Wrong password" is the server's message shown as is, not a resource string.
        assertEquals("Wrong password", Host.toast());
        assertTrue(Host.top() instanceof LoginActivity);
    }

    /** J01: a second start with the cached login goes straight to the main screen, on the Friends tab. */
    @Test
    public void secondStartWithCachedLoginGoesToMain() throws Exception {
        Host.signIn("7700900003", "secret3");
        int uid = TApplication.getUserInfo().getUid();
        // Clearing the in-memory user makes the new start rebuild it from the cached login. The
        // uid check below proves the rebuild.
        TApplication.userInfo = null;
        Host.launch();
        List<Class<?>> seen = new ArrayList<>();
        // Polls every 50 ms for up to 5000 ms and records each distinct top activity class. This
        // shows the login and guide screens never came up on the way to the main screen.
        for (int t = 0; t < 5000 && !(Host.top() instanceof MainActivity); t += 50) {
            Host.run(50);
            if (Host.top() != null && !seen.contains(Host.top().getClass())) {
                seen.add(Host.top().getClass());
            }
        }
        assertTrue(Host.top() instanceof MainActivity);
        assertFalse(seen.contains(LoginActivity.class));
        assertFalse(seen.contains(GuideActivity.class));
        assertEquals(uid, TApplication.getUserInfo().getUid());
        assertEquals(1, ((MainActivity) Host.top()).currentTab);
    }

    /** J01: a user seated at a running table goes back to it, from the login and from a start with the cached login. */
    @Test
    public void startResumesRunningTable() throws Exception {
        String phone = "7700900014";
        Host.servers();
        new UserApi().registByPhone(phone, "secret14", "1");
        // registByPhone leaves the new account as the current user, so its uid can be used in the
        // desk below.
        String uid = String.valueOf(TApplication.getUserInfo().getUid());
        // The desk is marked started, and the user is both its master and a player, which is what
        // sends the login to the table instead of the main screen.
        Host.servers().api.putDesk(new JSONObject().put("id", "1401").put("invite_code", "140140").put("desk_name", "Desk1401")
                .put("master_uid", uid).put("last_time", 3600).put("game_started", 1).put("players", new JSONArray().put(uid)));
        loginScreen(true);
        type(R.id.et_login_id, phone);
        type(R.id.et_login_pwd, "secret14");
        Host.click(R.id.btn_login);
        // The game activity must be started with the rejoin action, and the app must not be in
        // local mode.
        AppActivity game = Host.runUntil(AppActivity.class, 5000);
        assertEquals(TexasAPI.ACTION_REJOIN, game.getIntent().getStringExtra(TexasAPI.EXTRA_ACTION));
        assertFalse(TApplication.localMode);

        // The second launch uses the cached login from the first one and must rejoin again.
        Host.launch();
        game = Host.runUntil(AppActivity.class, 5000);
        assertEquals(TexasAPI.ACTION_REJOIN, game.getIntent().getStringExtra(TexasAPI.EXTRA_ACTION));
    }

    /** J01 update check: a forced update offers only exit; an optional one can be ignored. */
    @Test
    public void updateDialogForcedAndOptional() throws Exception {
        try {
            // type "1" is the forced update, and 262 is above the recorded 261. The finally block
            // sets the version back to null so later tests do not get the update dialog.
            Host.servers().api.putVersion(new JSONObject().put("type", "1").put("newversion", 262)
                    .put("content", "Table fixes").put("url", "http://127.0.0.1:18080/files/none"));
            Activity launch = Host.launch();
            Host.run(1500);
            assertTrue(Host.top() instanceof LaunchActivity);
            assertEquals(View.VISIBLE, launch.findViewById(R.id.rl_update).getVisibility());
            assertTrue(Host.texts(launch).contains("Table fixes"));
            // In a forced update the only left action is exit, and tapping it finishes the launch
            // screen.
            assertEquals(str(R.string.update_force_exit), text(R.id.txt_update_left));
            Host.click(R.id.txt_update_left);
            assertTrue(launch.isFinishing() || launch.isDestroyed());

            Host.servers().api.putVersion(new JSONObject().put("type", "0").put("newversion", 262)
                    .put("content", "Table fixes").put("url", "http://127.0.0.1:18080/files/none"));
            Host.launch();
            Host.run(1500);
            // In an optional update the left action is ignore, and tapping it continues the start
            // into the guide.
            assertEquals(str(R.string.update_ignore), text(R.id.txt_update_left));
            Host.click(R.id.txt_update_left);
            Host.runUntil(GuideActivity.class, 2000);
        } finally {
            Host.servers().api.putVersion(null);
        }
    }

    /** J04: register by phone with the SMS code, then nickname, then the phone-contacts step, then main. */
    @Test
    public void registerByPhone() throws Exception {
        String phone = "7700900004";
        loginScreen(true);
        Host.click(R.id.btn_regist);
        Host.runUntil(RegistStep1Activity.class, 2000);
        type(R.id.et_regist_step1_id, phone);
        type(R.id.et_regist_step1_pwd, "abc123");
        Host.click(R.id.btn_regist);
        Host.runUntil(RegistStep2Activity.class, 3000);
        Host.run(500);
        // The code is taken from the fake server's record of the SMS sent to this phone.
        String code = Host.servers().api.smsCode(phone);
        assertNotNull(code);
        assertEquals(phone, text(R.id.txt_regist_step2_phone));
        type(R.id.et_regist_step2_code, code);
        Host.click(R.id.btn_regist_code_submit);
        Host.runUntil(BaseDataActivity.class, 3000);
        type(R.id.et_nick_id, "Ann");
        Host.click(R.id.btn_start);
        Host.runUntil(AddFriendActivity.class, 3000);
        // The title-right button skips the phone-contacts step and goes on to the main screen.
        Host.click(R.id.txt_title_right);
        Host.runUntil(MainActivity.class, 3000);
        assertEquals("Ann", TApplication.getUserInfo().getNickname());
        assertEquals("Ann", new JSONObject(pref("userinfo")).getJSONObject("baseinfo").getString("nickname"));
        assertEquals("3", pref("login_type"));
        // the account is on the server: the phone and password log in
        assertEquals("1", new UserApi().loginByPhone(phone, "abc123", "1").getStatus());
        assertEquals("Ann", TApplication.getUserInfo().getNickname());
    }

    /** J04 checks: empty phone/password, special characters, short password, phone taken, code empty/wrong, nickname. */
    @Test
    public void registrationChecks() throws Exception {
        Host.servers();
        new UserApi().registByPhone("7700900005", "taken1", "1");
        loginScreen(true);
        Host.click(R.id.btn_regist);
        Host.runUntil(RegistStep1Activity.class, 2000);
        // The terms link must open a web view that has loaded some URL.
        Host.click(R.id.txt_regist_tip2);
        Activity terms = Host.runUntil(ServiceAgreementActivity.class, 2000);
        assertNotNull(shadowOf((WebView) terms.findViewById(R.id.service_agreemetnt_wv)).getLastLoadedUrl());
        Host.click(R.id.iv_title_left);
        Host.runUntil(RegistStep1Activity.class, 2000);
        Host.click(R.id.btn_regist);
        assertEquals(str(R.string.regist_step_one_phone_none), Host.toast());
        type(R.id.et_regist_step1_id, "7700900005");
        Host.click(R.id.btn_regist);
        assertEquals(str(R.string.regist_step_one_password_none), Host.toast());
        // A space and "#" make the password invalid. Unlike the other checks, this one reports
        // through a dialog, not a toast.
        type(R.id.et_regist_step1_pwd, "ab c#12");
        Host.click(R.id.btn_regist);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(str(R.string.regist_step_one_password_format_error), ((TextView) tip.findViewById(R.id.tip_text)).getText().toString());
        tip.dismiss();
        // Five characters are rejected with password_error. The six of "abc123" pass the local
        // checks, and the server then refuses the taken phone.
        type(R.id.et_regist_step1_pwd, "abc12");
        Host.click(R.id.btn_regist);
        assertEquals(str(R.string.password_error), Host.toast());
        type(R.id.et_regist_step1_pwd, "abc123");
        Host.click(R.id.btn_regist);
        Host.run(1000);
        assertEquals("This phone is already registered", Host.toast());
        assertTrue(Host.top() instanceof RegistStep1Activity);

        type(R.id.et_regist_step1_id, "7700900006");
        Host.click(R.id.btn_regist);
        Host.runUntil(RegistStep2Activity.class, 3000);
        Host.run(500);
        // the resend link waits 60 s; the back arrow asks before leaving
        assertFalse(Host.top().findViewById(R.id.txt_regist_step2_resend).isClickable());
        assertTrue(text(R.id.txt_regist_step2_resend).matches("Resend in 5\\d s"));
        Host.click(R.id.iv_title_left);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(str(R.string.dialog_regist_tip_title), ((TextView) confirm.findViewById(R.id.txt_dialog_title)).getText().toString());
        // The dialog's left button cancels leaving, so step 2 stays on top.
        confirm.findViewById(R.id.txt_dialog_left).performClick();
        Host.run(100);
        assertTrue(Host.top() instanceof RegistStep2Activity);
        Host.click(R.id.btn_regist_code_submit);
        assertEquals(str(R.string.regist_step_two_verif_code_none), Host.toast());
        type(R.id.et_regist_step2_code, "0000");
        Host.click(R.id.btn_regist_code_submit);
        Host.run(1000);
        assertEquals(str(R.string.regist_step_two_verif_code_error), Host.toast());
        assertTrue(Host.top() instanceof RegistStep2Activity);
        // Once 60 s have passed, the link shows the resend tip again.
        Host.run(60000);
        assertEquals(str(R.string.regist_step_two_resend_tip), text(R.id.txt_regist_step2_resend));
        Host.click(R.id.txt_regist_step2_resend);
        Host.run(500);

        // The code read here is the one from the resend, the last one the server stored for this
        // phone.
        type(R.id.et_regist_step2_code, Host.servers().api.smsCode("7700900006"));
        Host.click(R.id.btn_regist_code_submit);
        Host.runUntil(BaseDataActivity.class, 3000);
        // An empty nickname gives edit_nickname_none. The eleven letters of "Abcdefghijk" are too
        // many (edit_nickname_much), and the screen stays.
        Host.click(R.id.btn_start);
        assertEquals(str(R.string.edit_nickname_none), Host.toast());
        type(R.id.et_nick_id, "Abcdefghijk");
        Host.click(R.id.btn_start);
        assertEquals(str(R.string.edit_nickname_much), Host.toast());
        assertTrue(Host.top() instanceof BaseDataActivity);
    }

    /** J05: forgotten password: phone, SMS code and a new password; back on login, the new password works. */
    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = "7700900007";
        Host.servers();
        new UserApi().registByPhone(phone, "oldpw1", "1");
        loginScreen(true);
        Host.click(R.id.forget_pass_word_text);
        Host.runUntil(RetrievePasswordActivity.class, 2000);
        // An unregistered phone is refused with find_pwd_error before any SMS step.
        type(R.id.phone_et, "7700900999");
        Host.click(R.id.confrim_btn);
        Host.run(1000);
        assertEquals(str(R.string.find_pwd_error), Host.toast());
        type(R.id.phone_et, phone);
        Host.click(R.id.confrim_btn);
        Host.runUntil(RegistStep2Activity.class, 3000);
        Host.run(500);
        type(R.id.et_regist_step2_code, Host.servers().api.smsCode(phone));
        // Five characters are refused with regist_step_one_password_error, while the six of
        // "newpw1" are accepted.
        type(R.id.et_rset_pwd, "new12");
        Host.click(R.id.btn_regist_code_submit);
        assertEquals(str(R.string.regist_step_one_password_error), Host.toast());
        type(R.id.et_rset_pwd, "newpw1");
        Host.click(R.id.btn_regist_code_submit);
        Host.runUntil(LoginActivity.class, 3000);
        assertEquals(str(R.string.toast_edit_success), Host.toast());
        // After the reset no password is cached, and the login screen is filled with the phone.
        assertEquals("", pref("pwd"));
        assertEquals(phone, text(R.id.et_login_id));
        // Only the new password logs in; the old one gets the server's wrong-password message.
        type(R.id.et_login_pwd, "oldpw1");
        Host.click(R.id.btn_login);
        Host.run(1000);
        assertEquals("Wrong password", Host.toast());
        type(R.id.et_login_pwd, "newpw1");
        Host.click(R.id.btn_login);
        Host.runUntil(MainActivity.class, 5000);
    }

    /** J06: login with an SMS code; an unregistered phone and an empty code are refused. */
    @Test
    public void loginWithSmsCode() throws Exception {
        String phone = "7700900008";
        Host.servers();
        new UserApi().registByPhone(phone, "smspw1", "1");
        int uid = TApplication.getUserInfo().getUid();
        loginScreen(true);
        Host.click(R.id.verification_code_login_text);
        Host.runUntil(VerficationLoginActivity.class, 2000);
        type(R.id.et_phone_id, "7700900998");
        Host.click(R.id.get_security_code_btn);
        Host.run(1000);
        assertEquals(str(R.string.verfi_code_login_error), Host.toast());
        // For the unregistered phone, no code may have been stored on the server.
        assertNull(Host.servers().api.smsCode("7700900998"));
        type(R.id.et_phone_id, phone);
        Host.click(R.id.get_security_code_btn);
        Host.run(1000);
        String code = Host.servers().api.smsCode(phone);
        assertNotNull(code);
        // Submitting before typing a code gives the empty-code toast.
        Host.click(R.id.btn_verification);
        assertEquals(str(R.string.regist_step_two_verif_code_none), Host.toast());
        type(R.id.edit_verfication_code, code);
        Host.click(R.id.btn_verification);
        Host.runUntil(MainActivity.class, 5000);
        assertEquals(uid, TApplication.getUserInfo().getUid());
        assertEquals("2", pref("login_type"));
        assertTrue(pref("userinfo").contains("baseinfo"));
    }

    /** J06 branch: an account with no password yet (made through a platform) is asked to set one. */
    @Test
    public void smsLoginWithoutPasswordSetsOne() throws Exception {
        String phone = "7700900012";
        Host.servers();
        // The account is bound to a phone with an empty password, so the SMS login leads to the
        // set-password screen. That screen offers ignore on the title right.
        new UserApi().bindPhone("nopass", phone, "", "103", "1");
        loginScreen(true);
        Host.click(R.id.verification_code_login_text);
        Host.runUntil(VerficationLoginActivity.class, 2000);
        type(R.id.et_phone_id, phone);
        Host.click(R.id.get_security_code_btn);
        Host.run(1000);
        type(R.id.edit_verfication_code, Host.servers().api.smsCode(phone));
        Host.click(R.id.btn_verification);
        Host.runUntil(PassWordActivity.class, 5000);
        assertEquals(str(R.string.set_pwd_ignore), text(R.id.txt_title_right));
        Host.click(R.id.password_confrim_btn);
        assertEquals(str(R.string.regist_step_one_password_none), Host.toast());
        type(R.id.phone_et, "setpw1");
        Host.click(R.id.password_confrim_btn);
        Host.runUntil(MainActivity.class, 5000);
        // The password set on that screen must then work for a phone login.
        assertEquals("1", new UserApi().loginByPhone(phone, "setpw1", "1").getStatus());
    }

    /** J07: sign in through a platform, bind a new phone with the SMS code, set a password, main screen. */
    @Test
    public void thirdPartySignInBindsPhone() throws Exception {
        String phone = "7700900009";
        loginScreen(true);
        Host.click(R.id.facebook_login_text);
        Host.runUntil(BindingPhoneActivity.class, 3000);
        // An empty phone is refused with enter_phone_number.
        Host.click(R.id.btn_bind_phone);
        assertEquals(str(R.string.enter_phone_number), Host.toast());
        type(R.id.et_phone, phone);
        Host.click(R.id.btn_bind_phone);
        Host.runUntil(RegistStep2Activity.class, 3000);
        Host.run(500);
        type(R.id.et_regist_step2_code, Host.servers().api.smsCode(phone));
        Host.click(R.id.btn_regist_code_submit);
        Host.runUntil(PassWordActivity.class, 3000);
        Host.click(R.id.password_confrim_btn);
        assertEquals(str(R.string.regist_step_one_password_none), Host.toast());
        type(R.id.phone_et, "fbpass1");
        Host.click(R.id.password_confrim_btn);
        Host.runUntil(MainActivity.class, 5000);
        // login_type "1" marks the platform sign-in. The phone login below must reach the same
        // uid.
        assertEquals("1", pref("login_type"));
        int uid = TApplication.getUserInfo().getUid();
        // the phone is bound to the same account: phone and password log in to it
        assertEquals("1", new UserApi().loginByPhone(phone, "fbpass1", "1").getStatus());
        assertEquals(uid, TApplication.getUserInfo().getUid());
    }

    /** J07 checks: platform app not installed; a phone already bound to another platform account. */
    @Test
    public void thirdPartySignInChecks() throws Exception {
        Host.servers();
        // This phone is already bound to another platform account, the "101" one.
        new UserApi().bindPhone("someone", "7700900010", "", "101", "1");
        loginScreen(true);
        Host.click(R.id.wechat_login_text);
        // Platform apps that are not installed get a toast, and no screen opens for them.
        assertEquals(str(R.string.toast_uninstall_weixin), Host.toast());
        Host.click(R.id.qq_login_text);
        assertEquals(str(R.string.toast_uninstall_qq), Host.toast());
        Host.click(R.id.google_play_login_text);
        Host.runUntil(BindingPhoneActivity.class, 3000);
        type(R.id.et_phone, "7700900010");
        Host.click(R.id.btn_bind_phone);
        Host.run(1000);
        // Binding the already-bound phone is refused with bind_phone_tip, and the binding screen
        // stays.
        assertEquals(str(R.string.bind_phone_tip), Host.toast());
        assertTrue(Host.top() instanceof BindingPhoneActivity);

        // a phone with an account and a password: the password confirms the binding to that account
        new UserApi().registByPhone("7700900013", "mine13", "1");
        int uid = TApplication.getUserInfo().getUid();
        type(R.id.et_phone, "7700900013");
        Host.click(R.id.btn_bind_phone);
        Host.runUntil(RegistStep2Activity.class, 3000);
        Host.run(500);
        type(R.id.et_regist_step2_code, Host.servers().api.smsCode("7700900013"));
        Host.click(R.id.btn_regist_code_submit);
        Host.runUntil(PassWordActivity.class, 3000);
        assertEquals(str(R.string.confirm_bind_title), text(R.id.txt_title_center));
        type(R.id.phone_et, "wrong13");
        Host.click(R.id.password_confrim_btn);
        Host.run(1000);
        assertEquals("Wrong password", Host.toast());
        type(R.id.phone_et, "mine13");
        Host.click(R.id.password_confrim_btn);
        Host.runUntil(MainActivity.class, 5000);
        assertEquals(uid, TApplication.getUserInfo().getUid());
    }

    /** J08: Mine > Settings > log out > confirm: the login is cleared, login screen, and the next start asks to log in. */
    @Test
    public void logOut() throws Exception {
        Host.signIn("7700900011", "secret11");
        Host.run(1000);
        // Signing in must leave the chat connection open, and logging out must close it.
        assertTrue(ChatConnection.getInstance().isConnected());
        Host.click(R.id.main_footbar_minebtn);
        Host.run(500);
        Host.click(R.id.setting_rl);
        Host.runUntil(SettingActivity.class, 2000);
        Host.click(R.id.destory_btn);
        // The log-out button opens a popup, and btn_select_exit in it confirms.
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_select_exit).performClick();
        Host.runUntil(LoginActivity.class, 2000);
        // Logout must clear the cached userinfo, and the chat connection must be closed.
        assertEquals("", pref("userinfo"));
        assertFalse(ChatConnection.getInstance().isConnected());
        Host.launch();
        // No guide tap is made here, so reaching the login screen shows that the guide does not
        // come back after logout.
        Host.runUntil(LoginActivity.class, 3000);
    }

    // ---- helpers ----

    /** From the app's start to the login screen (through the first-run guide on a new install). */
    private static Activity loginScreen(boolean firstRun) throws Exception {
        // With firstRun the guide's start button must be tapped before the login screen appears.
        // Otherwise the launch is expected to reach login directly.
        Host.launch();
        if (firstRun) {
            Host.runUntil(GuideActivity.class, 3000);
            Host.click(R.id.btn_guide_start);
        }
        return Host.runUntil(LoginActivity.class, 3000);
    }

    /**
     * setText fires the field's text watchers, which the check that typing the phone clears the
     * password depends on.
     */
    private static void type(int id, String s) {
        ((EditText) Host.top().findViewById(id)).setText(s);
    }

    private static String text(int id) {
        // Reads a TextView on the current top activity, so it must be called after the wanted
        // screen is on top.
        return ((TextView) Host.top().findViewById(id)).getText().toString();
    }

    private static String str(int id) {
        // Resolves a string resource through the application, for comparison with toasts and
        // texts.
        return Host.app().getString(id);
    }

    private static String pref(String key) {
        // A missing key reads as "", the value the pwd and logout checks compare with.
        return PreferenceHelper.getInstance().getString(key, "");
    }
}
