/*
 * Robolectric tests that drive the app's "mine" tab flows through its screens. Each test signs in
 * a fresh phone number, taps views through Host, waits for the screen it expects, and then checks
 * what is shown, the stored preferences, or what the server now holds as read back through the
 * app's own API classes. The private helpers at the end carry the shared steps. openMine signs in
 * and switches to the mine tab; titleRight and popupClick tap title-bar icons and popup entries;
 * choose turns a wheel picker; showToCamera builds a preview frame holding a QR code so the
 * scanner decodes it. albumWith registers MediaStoreOfDevice under the "media" authority so the
 * photo picker finds one album image, and tests that change the server's version reply or the
 * default locale put them back in finally blocks.
 */
package com.zalvorio.enwepoker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.media.MediaPlayer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalvorio.enwepoker.activity.AboutActivity;
import com.zalvorio.enwepoker.activity.BarCodeScanActivity;
import com.zalvorio.enwepoker.activity.EditActivity;
import com.zalvorio.enwepoker.activity.FriendDetailActivity;
import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.activity.MyBarCodeActivity;
import com.zalvorio.enwepoker.activity.NickActivity;
import com.zalvorio.enwepoker.activity.SettingActivity;
import com.zalvorio.enwepoker.activity.ShoppingActivity;
import com.zalvorio.enwepoker.activity.SignActivity;
import com.zalvorio.enwepoker.activity.SngActivity;
import com.zalvorio.enwepoker.activity.TimerActivity;
import com.zalvorio.enwepoker.api.MineDataDao;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;
import com.zalvorio.enwepoker.model.NickInfoResult;
import com.zalvorio.enwepoker.model.UserInfo;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.zxing.camera.CameraManager;
import com.zalvorio.texas.util.TexasAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine jobs (J51-J57): mine page, profile, QR codes, shop, tournament timer, settings. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /** J51: the mine tab shows the profile the server holds, caches it, and lists its rows. */
    @Test
    public void minePageShowsProfileAndRows() throws Exception {
        // Each test signs in with its own phone number, so profiles, caches and orders never mix
        // between tests.
        MainActivity main = openMine("7705100001");
        // The uid is turned into a String by concatenation so it can be matched against the "ID:"
        // label and the cache key.
        String uid = "" + TApplication.getUserInfo().getUid();
        List<String> texts = Host.texts(main);
        assertTrue(texts.contains("ID:" + uid));
        // Row labels come from string resources, so the check follows whatever locale the
        // resources resolve to.
        assertTrue(texts.containsAll(Arrays.asList(TApplication.getUserInfo().getNickname(), "10000",
                main.getString(R.string.layout_shop), main.getString(R.string.pop_my_code),
                main.getString(R.string.timer), main.getString(R.string.setting_title))));
        assertEquals(View.VISIBLE, main.findViewById(R.id.shopping_rl).getVisibility());
        // The mine data cache is keyed by uid; the nickname being found in its room code field
        // shows the page wrote the cache after loading.
        assertEquals(TApplication.getUserInfo().getNickname(), new MineDataDao().loadMineData(uid).getRoomCode());
    }

    /** J52: title icon -> edit profile: nickname, gender, signature and album avatar reach the server and the screens. */
    @Test
    public void editProfileNickGenderSignAvatar() throws Exception {
        openMine("7705200001");
        titleRight(R.id.mine_view_title);
        // The profile arrives from the server after the screen opens, so the wait polls the
        // screen's texts for up to 3 s rather than checking once.
        EditActivity edit = Host.runUntil(EditActivity.class, 3000);
        assertTrue(Host.runUntil(() -> Host.texts(edit).contains("Player0001"), 3000));

        // Nickname round trip: NickActivity saves, closes, and EditActivity must show the new name
        // without being reopened.
        Host.click(R.id.nick_name_rl);
        Host.runUntil(NickActivity.class, 1000);
        ((EditText) Host.top().findViewById(R.id.nick_name_edit)).setText("Alice");
        Host.click(R.id.save_text);
        Host.runUntil(EditActivity.class, 3000);
        assertTrue(Host.texts(edit).contains("Alice"));

        // Picking "woman" here is what makes the server's gender read 1 further down.
        Host.click(R.id.sex_rl);
        popupClick(R.id.btn_select_woman);
        Host.run(300);
        assertEquals(edit.getString(R.string.woman), ((TextView) edit.findViewById(R.id.sex_text)).getText().toString());

        Host.click(R.id.sign_rl);
        Host.runUntil(SignActivity.class, 1000);
        ((EditText) Host.top().findViewById(R.id.save_edit)).setText("Nuts only");
        Host.click(R.id.sign_save_text);
        Host.runUntil(EditActivity.class, 3000);
        assertTrue(Host.texts(edit).contains("Nuts only"));

        // the device's album holds one photo; it is picked, cropped and uploaded
        albumWith(new File(Host.app().getCacheDir(), "album1.png"));
        // Album path: the popup's local entry opens the grid, item 0 is the single photo
        // MediaStoreOfDevice returns, then crop, then done uploads it.
        Host.click(R.id.circle_rl);
        popupClick(R.id.btn_select_local);
        Activity grid = Host.runUntil(com.zalvorio.enwepoker.photopicker.ui.ImageGridActivity.class, 1000);
        ((GridView) grid.findViewById(R.id.picker_grid)).performItemClick(null, 0, 0);
        Host.runUntil(com.zalvorio.enwepoker.photopicker.ui.ImageCropActivity.class, 1000);
        Host.click(R.id.picker_done);
        Host.runUntil(EditActivity.class, 3000);
        // Extra time after returning lets the upload and the profile update finish before the
        // server is read.
        Host.run(500);

        // Reads back the profile the server holds through ServerApi; the result object is cast to
        // NickInfoResult.
        NickInfoResult server = (NickInfoResult) new ServerApi().copyString("").getObject();
        assertEquals("Alice", server.getNickName());
        assertEquals(1, server.getGender());
        assertEquals("Nuts only", server.getSign());
        // The album file is written as PNG, so a .jpg icon shows the server received the cropped
        // output rather than the raw file.
        assertTrue(server.getIcon().endsWith(".jpg"));
        // The signed-in user's cached info must carry the same icon URL the server stored.
        assertEquals(server.getIcon(), TApplication.getUserInfo().getIcon());

        // back on the mine page, the new name and signature show
        Host.click(R.id.iv_title_left);
        MainActivity main = Host.runUntil(MainActivity.class, 1000);
        Host.run(500);
        assertTrue(Host.texts(main).containsAll(Arrays.asList("Alice", "Nuts only")));
    }

    /** J52 avatar from the camera: the photo the camera app takes is cropped and uploaded. */
    @Test
    public void editAvatarFromCamera() throws Exception {
        openMine("7705200003");
        // the device has a camera app, and the camera is allowed
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.CAMERA);
        // The media provider is registered here too, since the flow after capture also goes
        // through it.
        albumWith(new File(Host.app().getCacheDir(), "album2.png"));
        titleRight(R.id.mine_view_title);
        EditActivity edit = Host.runUntil(EditActivity.class, 3000);
        Host.run(300);
        Host.click(R.id.circle_rl);
        popupClick(R.id.btn_select_take_camera);
        // the camera app writes the photo where it was asked to and returns
        writePhoto(com.zalvorio.enwepoker.photopicker.PhotoPicker.getInstance().getTakePhotoFile());
        // Delivers RESULT_OK with no data intent under request code 1001; the photo is already in
        // the file, and reaching the crop screen next shows the edit screen acts on this code.
        shadowOf(edit).callOnActivityResult(1001, Activity.RESULT_OK, null);
        Host.runUntil(com.zalvorio.enwepoker.photopicker.ui.ImageCropActivity.class, 1000);
        Host.click(R.id.picker_done);
        Host.runUntil(EditActivity.class, 3000);
        Host.run(500);
        String icon = ((NickInfoResult) new ServerApi().copyString("").getObject()).getIcon();
        assertTrue(icon.endsWith(".jpg"));
        assertEquals(icon, TApplication.getUserInfo().getIcon());
    }

    /** J52 rules: empty nickname, nickname cut at weighted length 5, empty signature, signature cut at 60 byte-units. */
    @Test
    public void nicknameAndSignatureRules() throws Exception {
        openMine("7705200002");
        titleRight(R.id.mine_view_title);
        Host.runUntil(EditActivity.class, 3000);
        Host.run(300);

        Host.click(R.id.nick_name_rl);
        NickActivity nick = Host.runUntil(NickActivity.class, 1000);
        EditText nickEdit = (EditText) nick.findViewById(R.id.nick_name_edit);
        // A blank-only nickname is refused with a toast and NickActivity stays on top, so trimming
        // happens before the empty check.
        nickEdit.setText("   ");
        Host.click(R.id.save_text);
        assertEquals(nick.getString(R.string.edit_nickname_none), Host.toast());
        assertTrue(Host.top() == nick);
        nickEdit.setText("");
        // Appending 12 Latin letters keeps 10 and shows the too-long toast, while 7 CJK characters
        // keep 5: each Latin letter weighs half and each CJK character one, against a limit of 5.
        nickEdit.append("abcdefghijkl");
        assertEquals("abcdefghij", nickEdit.getText().toString());
        assertEquals(nick.getString(R.string.edit_nickname_too_long), Host.toast());
        nickEdit.setText("");
        nickEdit.append("\u738b\u5c0f\u660e\u738b\u5c0f\u660e\u738b");
        assertEquals(5, nickEdit.length());
        Host.click(R.id.save_text);
        Host.runUntil(EditActivity.class, 3000);
        // What the server stores is exactly the five characters the field kept.
        assertEquals("\u738b\u5c0f\u660e\u738b\u5c0f", ((NickInfoResult) new ServerApi().copyString("").getObject()).getNickName());

        Host.click(R.id.sign_rl);
        SignActivity sign = Host.runUntil(SignActivity.class, 1000);
        EditText signEdit = (EditText) sign.findViewById(R.id.save_edit);
        // Signature: blank text is refused the same way, with SignActivity left on top.
        signEdit.setText("  ");
        Host.click(R.id.sign_save_text);
        assertEquals(sign.getString(R.string.edit_content_none), Host.toast());
        assertTrue(Host.top() == sign);
        // Seventy ASCII letters cycling a..z, since k % 26 wraps back to 'a' at k = 26 and k = 52.
        StringBuilder seventy = new StringBuilder();
        for (int k = 0; k < 70; k++) {
            seventy.append((char) ('a' + k % 26));
        }
        signEdit.setText("");
        signEdit.append(seventy);
        // The field keeps the first 60 characters and the counter reads 60, so each ASCII letter
        // counts one unit toward the limit of 60.
        assertEquals(seventy.substring(0, 60), signEdit.getText().toString());
        assertEquals("60", ((TextView) sign.findViewById(R.id.sign_number_text)).getText().toString());
        Host.click(R.id.sign_save_text);
        Host.runUntil(EditActivity.class, 3000);
        // The saved signature on the server is that 60-character prefix.
        assertEquals(seventy.substring(0, 60), ((NickInfoResult) new ServerApi().copyString("").getObject()).getSign());
    }

    /** J52 nickname: a name from registration over the screen's weighted limit is prefilled; a letter typed near its start is cut again, no crash. */
    @Test
    public void nicknameOverLimitTypedNearStart() throws Exception {
        openMine("7705200004");
        // the name registration's profile step saved: 10 byte-units (its limit), weighted length 6
        new ServerApi().updateBaseInfo("Zo\u00eb M\u00fcller", null, null, null);
        titleRight(R.id.mine_view_title);
        EditActivity edit = Host.runUntil(EditActivity.class, 3000);
        // The over-limit name must still be prefilled and shown unchanged on the edit screen.
        assertTrue(Host.runUntil(() -> Host.texts(edit).contains("Zo\u00eb M\u00fcller"), 3000));
        Host.click(R.id.nick_name_rl);
        NickActivity nick = Host.runUntil(NickActivity.class, 1000);
        EditText nickEdit = (EditText) nick.findViewById(R.id.nick_name_edit);
        // The cursor goes after the first character, so the insert lands near the start of a text
        // that is already over the limit.
        nickEdit.setSelection(1);
        nickEdit.getText().insert(nickEdit.getSelectionStart(), "x");
        // Gives the field's input handling time to run on the inserted letter.
        Host.run(100);
        // The letter is removed again and the too-long toast shows, while the screen stays open
        // and is not finishing.
        assertFalse(nickEdit.getText().toString().contains("x"));
        assertEquals(nick.getString(R.string.edit_nickname_too_long), Host.toast());
        assertTrue(Host.top() == nick && !nick.isFinishing());
    }

    /** J53: mine "my code" shows the user's QR code; its menu opens the scanner, whose link leads back to the code. */
    @Test
    public void myQrCodeShowsAndLeadsToScanner() throws Exception {
        openMine("7705300001");
        Host.click(R.id.rl_mybarcode);
        MyBarCodeActivity code = Host.runUntil(MyBarCodeActivity.class, 1000);
        assertTrue(Host.texts(code).containsAll(Arrays.asList("Player0001", code.getString(R.string.scan_barcode_tip))));
        // Reads the QR bitmap from the ImageView's drawable; a width of at least 150 px shows a
        // real code was drawn.
        Bitmap bm = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        assertTrue(bm.getWidth() >= 150);
        // The title's right icon opens a popup whose first entry starts the scanner.
        titleRight(R.id.view_title);
        popupClick(R.id.btn_first);
        Host.runUntil(BarCodeScanActivity.class, 1000);
        Host.click(R.id.txt_mine_barcode);
        // The scanner's "my code" link reopens MyBarCodeActivity, passing the signed-in user's uid
        // as the "uid" extra.
        assertEquals("" + TApplication.getUserInfo().getUid(), Host.runUntil(MyBarCodeActivity.class, 1000).getIntent().getStringExtra("uid"));
    }

    /** J54: Messages "+" > scan; a QR code with uid= held before the camera opens that user's profile. */
    @Test
    public void scanUidOpensProfile() throws Exception {
        // Host.servers() is reached before the friend is registered through UserApi, ahead of any
        // sign-in in this test.
        Host.servers();
        UserInfo friend = (UserInfo) new UserApi().registByPhone("7705400002", "secret1", "44").getObject();
        Host.signIn("7705400001", "secret1");
        BarCodeScanActivity scan = openScanner(true);
        // A code whose link has a different host leaves the scanner on top, so only the app's own
        // link host opens a profile.
        showToCamera(scan, "https://example.org/openapp.php?uid=" + friend.getUid());
        assertTrue(Host.top() == scan);
        // the torch switch, on a camera that has a torch
        Camera cam = camera(scan);
        Camera.Parameters p = cam.getParameters();
        shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        cam.setParameters(p);
        Host.click(R.id.cb_switch_light);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        // While the torch is on, the switch label turns to the close text.
        assertTrue(Host.texts(scan).contains(scan.getString(R.string.scan_barcode_close)));
        Host.click(R.id.cb_switch_light);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
        // The same uid under the app's link host opens FriendDetailActivity for that user.
        showToCamera(scan, "https://pyq.app.example/openapp.php?uid=" + friend.getUid());
        FriendDetailActivity profile = Host.runUntil(FriendDetailActivity.class, 3000);
        Host.run(500);
        assertTrue(Host.texts(profile).containsAll(Arrays.asList("Player0002", "ID:" + friend.getUid())));
    }

    /** J54 + J55: a scanned code= enters that desk in the game; the game's shop button opens the shop. */
    @Test
    public void scanCodeEntersDeskAndGameOpensShop() throws Exception {
        Host.signIn("7705400003", "secret1");
        // the camera refused at first: the scanner says it needs the permission
        BarCodeScanActivity scan = openScanner(false);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.permission_camera), ((TextView) ask.findViewById(R.id.txt_dialog_content)).getText().toString());
        ask.findViewById(R.id.txt_dialog_left).performClick();
        // then allowed in the system settings
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.CAMERA);
        showToCamera(scan, "https://pyq.app.example/openapp.php?code=483920");
        // A code= link starts the game activity with the enter action, the invite code from the
        // link and enter type 1.
        Activity game = Host.runUntil(org.cocos2dx.lua.AppActivity.class, 3000);
        assertEquals(TexasAPI.ACTION_ENTER, game.getIntent().getStringExtra(TexasAPI.EXTRA_ACTION));
        assertEquals("483920", game.getIntent().getStringExtra(TexasAPI.EXTRA_INVITE_CODE));
        assertEquals(1, game.getIntent().getIntExtra(TexasAPI.EXTRA_ENTER_TYPE, 0));
        // The game's delegate goShop is what leads back into the app's ShoppingActivity.
        TexasAPI.getPyqDelegate().goShop();
        Host.runUntil(ShoppingActivity.class, 1000);
    }

    /** J55: mine "shop" row; a package and a payment method make an order at the server that stays unpaid. */
    @Test
    public void shopMakesUnpaidOrder() throws Exception {
        openMine("7705500001");
        Host.click(R.id.shopping_rl);
        ShoppingActivity shop = Host.runUntil(ShoppingActivity.class, 1000);
        ((ListView) shop.findViewById(R.id.lv_shopping_goods)).performItemClick(null, 1, 1);
        Host.run(100);
        // The payment method chooser is an AlertDialog; item 0 is the first method offered.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Host.run(1000);
        String shown = ((TextView) shop.findViewById(R.id.txt_shopping_order)).getText().toString();
        // The order id is parsed from the shown line "order <id>, waiting for payment", and the
        // find fails with the shown text as its message.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("order (\\S+), waiting for payment").matcher(shown);
        assertTrue(shown, m.find());
        // The server's own record of the order is fetched by that id, so the checks see what was
        // stored, not what was displayed.
        org.json.JSONObject order = Host.servers().api.order(m.group(1));
        assertEquals("60 cards", order.getString("ordername"));
        assertEquals("" + TApplication.getUserInfo().getUid(), order.getString("uid"));
        // No payment step is run, so the order must still read unpaid.
        assertFalse(order.getBoolean("paid"));
    }

    /** J56: mine "timer" -> event settings -> tournament clock: countdown, pause, bell, next level, eliminate. */
    @Test
    public void tournamentTimerCountsDownPausesRingsEliminates() throws Exception {
        // A one-slot array lets the create listener's lambda hand back the player, since a
        // captured local must be effectively final.
        final MediaPlayer[] bell = new MediaPlayer[1];
        // the device plays any sound as a 1.5 s clip
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> bell[0] = player);
        openMine("7705600001");
        Host.click(R.id.timer_rl);
        Host.runUntil(TimerActivity.class, 1000);
        ((EditText) Host.top().findViewById(R.id.event_title_et)).setText("Friday SNG");
        ((EditText) Host.top().findViewById(R.id.total_numbers_et)).setText("6");
        // Wheel indices: level time 0 gives a 3-minute level (minute shows "03"), blinds 1 gives
        // 15/30, and chips 2 gives 2000 a player. With 6 players that is 6 × 2000 = 12000 in all
        // and an average of 2000.
        choose(R.id.injection_time_ll, 0);
        choose(R.id.inital_injection_ll, 1);
        choose(R.id.inital_chip_ll, 2);
        Host.click(R.id.start_btn);
        SngActivity sng = Host.runUntil(SngActivity.class, 1000);
        assertEquals("03", text(sng, R.id.minute_text));
        assertEquals("15/30", text(sng, R.id.current_level_text));
        assertEquals("25/50", text(sng, R.id.next_level_text));
        assertEquals("(1)", text(sng, R.id.level_text));
        assertEquals("12000", text(sng, R.id.all_chip_text));
        assertEquals("2000", text(sng, R.id.average_chip_text));

        // The first tap on the clock screen starts it; once any seconds pass, 03:00 drops below
        // three minutes and the minute shows "02".
        Host.click(R.id.start_btn);
        Host.run(2000);
        assertEquals("02", text(sng, R.id.minute_text));
        // A second tap pauses; ten idle seconds must leave the display unchanged.
        Host.click(R.id.start_btn);
        String paused = text(sng, R.id.minute_text) + ":" + text(sng, R.id.second_text);
        idle(10);
        assertEquals(paused, text(sng, R.id.minute_text) + ":" + text(sng, R.id.second_text));

        Host.click(R.id.start_btn);
        // Resumes and advances one second at a time until 00:03 shows; 300 steps bounds the loop
        // well past a 3-minute level.
        for (int k = 0; k < 300 && !(text(sng, R.id.minute_text) + ":" + text(sng, R.id.second_text)).equals("00:03"); k++) {
            idle(1);
        }
        // The bell is playing at three seconds left.
        assertTrue(bell[0].isPlaying());
        // Up to five more seconds reach "00", and the level rolls over: the former next blinds
        // become current and the new next is 50/100.
        for (int k = 0; k < 5 && !text(sng, R.id.second_text).equals("00"); k++) {
            idle(1);
        }
        assertEquals("25/50", text(sng, R.id.current_level_text));
        assertEquals("50/100", text(sng, R.id.next_level_text));
        // One second into the new 3-minute level the clock reads 02:59.
        idle(1);
        assertEquals("02:59", text(sng, R.id.minute_text) + ":" + text(sng, R.id.second_text));

        // The elimination button asks for confirmation; its right button drops the player count
        // from 6 to 5.
        Host.click(R.id.personnel_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_right).performClick();
        assertEquals("5", text(sng, R.id.number_of_participant_text));
    }

    /** J56: pause and start again within the same second: one tick chain, the clock loses one second a second. */
    @Test
    public void timerRestartedWithinASecondKeepsPace() throws Exception {
        openMine("7705600003");
        Host.click(R.id.timer_rl);
        Host.runUntil(TimerActivity.class, 1000);
        ((EditText) Host.top().findViewById(R.id.event_title_et)).setText("Friday SNG");
        ((EditText) Host.top().findViewById(R.id.total_numbers_et)).setText("6");
        // No wheels are chosen here, so the clock runs on the screen's default values.
        Host.click(R.id.start_btn);
        SngActivity sng = Host.runUntil(SngActivity.class, 1000);
        // Start, pause and start again follow each other without the test moving the clock between
        // them.
        Host.click(R.id.start_btn);
        Host.click(R.id.start_btn);
        Host.click(R.id.start_btn);
        assertEquals("04:58", text(sng, R.id.minute_text) + ":" + text(sng, R.id.second_text));
        idle(10);
        // ten seconds on the clock, give or take the last tick (not twenty)
        String shown = text(sng, R.id.minute_text) + ":" + text(sng, R.id.second_text);
        // Ten idle seconds off 04:58 give 04:48, or 04:49 if the last tick has not yet fired. Two
        // tick chains running at once would lose about twenty seconds instead.
        assertTrue(shown, Arrays.asList("04:48", "04:49").contains(shown));
    }

    /** J56 checks: empty event title, players empty or outside 2..9 give a tip and no clock. */
    @Test
    public void timerChecks() throws Exception {
        openMine("7705600002");
        Host.click(R.id.timer_rl);
        TimerActivity timer = Host.runUntil(TimerActivity.class, 1000);
        EditText title = (EditText) timer.findViewById(R.id.event_title_et);
        EditText players = (EditText) timer.findViewById(R.id.total_numbers_et);
        // Valid players but an empty title must give the event name tip first.
        players.setText("6");
        Host.click(R.id.start_btn);
        assertEquals(timer.getString(R.string.layout_tip_event_name), tip());
        title.setText("Friday SNG");
        // "" is empty, "1" is below 2 and "10" is above 9; each gives the same tip, and n is the
        // assert's message so a failure names the input.
        for (String n : new String[]{"", "1", "10"}) {
            players.setText(n);
            Host.click(R.id.start_btn);
            assertEquals(n, timer.getString(R.string.timer_num_error), tip());
        }
        Host.run(300);
        // After every refusal TimerActivity is still on top, so no clock screen was started.
        assertTrue(Host.top() == timer);
    }

    /** J57: mine "settings": switches kept in prefs and restored, update check, share, about. */
    @Test
    public void settingsSwitchesUpdateShareAbout() throws Exception {
        openMine("7705700001");
        Host.click(R.id.setting_rl);
        SettingActivity set = Host.runUntil(SettingActivity.class, 1000);
        // Turns game audio and message notice off and leaves vibration alone.
        Host.click(R.id.splitbutton_game_audio);
        Host.click(R.id.splitbutton_msg_notice);
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // Each read passes true as the default, so a false result proves a false value was stored;
        // vibrate_open reads true whether it was stored or not.
        assertFalse(prefs.getBoolean("sound_open", true));
        assertTrue(prefs.getBoolean("vibrate_open", true));
        assertFalse(prefs.getBoolean("sys_msg_open", true));

        // With no newer version on the server, the update check ends in the "no update needed"
        // toast.
        Host.click(R.id.vision_rl);
        Host.run(1000);
        assertEquals(set.getString(R.string.unneed_update), Host.toast());

        Host.click(R.id.share_rl);
        // The share popup's WeChat entry ends in the success toast.
        popupClick(R.id.wechat_text);
        Host.run(300);
        assertEquals(set.getString(R.string.weixin_share_app_success), Host.toast());
        // the Facebook link opens Facebook's share dialog (the device grants INTERNET at install)
        shadowOf(Host.app()).grantPermissions(android.Manifest.permission.INTERNET);
        Host.click(R.id.share_rl);
        // The qq_fri_text entry opens FacebookActivity; finishing it returns to SettingActivity.
        popupClick(R.id.qq_fri_text);
        Activity facebook = Host.runUntil(com.facebook.FacebookActivity.class, 1000);
        facebook.finish();
        Host.runUntil(SettingActivity.class, 1000);

        Host.click(R.id.about_rl);
        Activity about = Host.runUntil(AboutActivity.class, 1000);
        // The about screen shows "V" followed by the version name AppInfoUtils reads.
        assertTrue(Host.texts(about).contains("V" + com.zalvorio.enwepoker.utils.AppInfoUtils.getVersionName(about)));
        Host.click(R.id.iv_title_left);
        Host.runUntil(SettingActivity.class, 1000);
        Host.click(R.id.iv_title_left);
        Host.runUntil(MainActivity.class, 1000);
        Host.click(R.id.setting_rl);
        // A fresh SettingActivity must restore all three switches from the stored preferences.
        SettingActivity again = Host.runUntil(SettingActivity.class, 1000);
        assertFalse(((CompoundButton) again.findViewById(R.id.splitbutton_game_audio)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.splitbutton_msg_vibriantion)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.splitbutton_msg_notice)).isChecked());
    }



    /** J57 update check: a newer version opens the update dialog; skipping an optional one stays, a forced one exits the app. */
    @Test
    public void settingsUpdateDialogOptionalAndForced() throws Exception {
        MainActivity main = openMine("7705700002");
        Host.click(R.id.setting_rl);
        SettingActivity set = Host.runUntil(SettingActivity.class, 1000);
        try {
            // Type "0" is an optional update and "1" a forced one; both go through the same
            // dialog.
            for (String type : new String[]{"0", "1"}) {
                // Sets the server's version reply; the dialog opening shows the app treats
                // newversion 262 as newer than its own. For this url the size line shows the
                // unknown-size text.
                Host.servers().api.putVersion(new org.json.JSONObject().put("type", type).put("newversion", 262)
                        .put("content", "Table fixes").put("url", "http://127.0.0.1:18080/files/none"));
                Host.click(R.id.vision_rl);
                Host.run(1500);
                // The update dialog is a DialogFragment added under the tag "updateDialog".
                android.app.DialogFragment update = (android.app.DialogFragment) set.getFragmentManager().findFragmentByTag("updateDialog");
                View v = update.getView();
                assertEquals("Table fixes", ((TextView) v.findViewById(R.id.txt_update_desc)).getText().toString());
                assertEquals(set.getString(R.string.update_file_size_unknown), ((TextView) v.findViewById(R.id.txt_update_size)).getText().toString());
                // The left button skips the update.
                v.findViewById(R.id.txt_update_left).performClick();
                Host.run(300);
                // Skipping an optional update leaves both screens alive; skipping a forced one
                // finishes or destroys SettingActivity and MainActivity.
                assertEquals(type.equals("1"), set.isFinishing() || set.isDestroyed());
                assertEquals(type.equals("1"), main.isFinishing() || main.isDestroyed());
            }
        } finally {
            // Clearing the version reply keeps later tests from seeing an update.
            Host.servers().api.putVersion(null);
        }
    }

    /** J57 update check on a device whose decimal separator is a comma: the dialog shows the update's size. */
    @Test
    public void settingsUpdateSizeUnderCommaLocale() throws Exception {
        openMine("7705700003");
        // the update the server offers: a 1.5 MB file it hosts
        File apk = new File(Host.app().getCacheDir(), "update.apk");
        // 1536 × 1024 = 1572864 zero bytes, which is 1.5 when divided by 1024 twice.
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(apk)) {
            o.write(new byte[1536 * 1024]);
        }
        // Uploads the file with type "2" and takes the URL the server returns, so the dialog can
        // read a real size.
        String url = (String) new UserApi().uploadFile(apk.getAbsolutePath(), "2").getObject();
        Host.click(R.id.setting_rl);
        SettingActivity set = Host.runUntil(SettingActivity.class, 1000);
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            // Germany's decimal separator is a comma; the size must still read "1.5M" with a dot.
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            Host.servers().api.putVersion(new org.json.JSONObject().put("type", "0").put("newversion", 262)
                    .put("content", "Table fixes").put("url", url));
            Host.click(R.id.vision_rl);
            Host.run(1500);
            View v = ((android.app.DialogFragment) set.getFragmentManager().findFragmentByTag("updateDialog")).getView();
            assertEquals(set.getString(R.string.update_file_size) + "1.5M", ((TextView) v.findViewById(R.id.txt_update_size)).getText().toString());
        } finally {
            // The saved default locale is put back even when an assertion fails.
            java.util.Locale.setDefault(locale);
            Host.servers().api.putVersion(null);
        }
    }

    /** Messages "+" > scan; the system asks for the camera and the user allows or refuses. */
    private static BarCodeScanActivity openScanner(boolean allow) throws Exception {
        String camera = android.Manifest.permission.CAMERA;
        // The messages screen's title icon opens a popup whose scan entry starts the scanner.
        titleRight(R.id.title_view);
        popupClick(R.id.txt_code_scan);
        BarCodeScanActivity scan = Host.runUntil(BarCodeScanActivity.class, 1000);
        // Opening the scanner must request the camera permission first.
        assertEquals(camera, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        if (allow) {
            // The grant is made before the result is delivered, so a later self-check of the
            // permission agrees with the result.
            shadowOf(Host.app()).grantPermissions(camera);
        }
        // Delivers the result under the request code the scanner itself used.
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode, new String[]{camera},
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Host.run(100);
        return scan;
    }

    /** Holds a QR code of text before the scanner's camera: the next preview frame shows it. */
    private static void showToCamera(BarCodeScanActivity scan, String text) throws Exception {
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
        // the device makes the preview surface
        if (!scan.getCameraManager().isOpen()) {
            for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceCreated(preview.getHolder());
            }
        }
        Host.run(100);
        CameraManager cm = scan.getCameraManager();
        assertTrue(cm.isOpen());
        int w = cm.getCameraResolution().x, h = cm.getCameraResolution().y;
        // The code takes three quarters of the shorter side, e.g. a 640x480 preview gives 360x360.
        int side = Math.min(w, h) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // an NV21 frame: the QR code in the luminance plane, grey chroma
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is the neutral chroma value; the luminance plane is overwritten below.
        Arrays.fill(nv21, (byte) 128);
        // Offsets center the code, e.g. (640 - 360) / 2 = 140 across and (480 - 360) / 2 = 60
        // down.
        int ox = (w - qr.getWidth()) / 2, oy = (h - qr.getHeight()) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - ox, qy = y - oy;
                // A pixel is black only inside the matrix where its module is set; everything
                // else, including the margin, is white (255).
                boolean black = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
                nv21[y * w + x] = (byte) (black ? 0 : 255);
            }
        }
        // Feeds the frame to the preview callback the scanner registered on the camera.
        shadowOf(camera(scan)).invokePreviewCallback(nv21);
        // Gives decoding and whatever the result starts time to run.
        Host.run(300);
    }

    /** The camera the scanner opened. */
    private static Camera camera(BarCodeScanActivity scan) throws Exception {
        // CameraManager keeps the Camera in a private field named "camera", read here by
        // reflection.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(scan.getCameraManager());
    }

    /** Opens the option row's wheel, turns it to index and confirms. */
    private static void choose(int row, int index) throws Exception {
        Host.click(row);
        // The wheel lives in the popup that the row tap just showed.
        PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
        ((com.zalvorio.enwepoker.customview.WheelView) p.getContentView().findViewById(R.id.choice_wheel_view)).setCurrentItem(index);
        popupClick(R.id.confirm_text);
        // Confirming must close the popup.
        assertFalse(p.isShowing());
    }

    /** The device's media store (album and scanner), its album holding one photo, written to file. */
    private static void albumWith(File photo) throws Exception {
        writePhoto(photo);
        // The static path is what the provider's query returns.
        MediaStoreOfDevice.photo = photo.getAbsolutePath();
        org.robolectric.Robolectric.buildContentProvider(MediaStoreOfDevice.class).create("media");
    }

    /**
     * Answers the picker's media queries with one photo path and the media scanner's call with a
     * fixed content uri.
     */
    public static class MediaStoreOfDevice extends ContentProvider {
        static String photo;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and sort order, and returns one row whose first column is the
         * photo path.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{photo});
            return c;
        }
        /**
         * Whatever method is called, the reply carries the same image uri under EXTRA_STREAM.
         */
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // the media scanner: a scanned file gets a content uri
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        /**
         * The remaining provider operations do nothing and report nothing changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 120x80 RGB PNG with one red pixel at (10,10), creating the parent folders first.
     */
    private static void writePhoto(File photo) throws Exception {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, 0xff0000);
        photo.getParentFile().mkdirs();
        ImageIO.write(img, "png", photo);
    }

    /**
     * Reads a TextView's text as a String.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the tip dialog shown last. */
    private static String tip() {
        // Fails if the latest dialog is not showing, so an old dialog is never read by mistake.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String t = ((TextView) d.findViewById(R.id.tip_text)).getText().toString();
        // Cancelling it lets the next refusal's tip become the latest dialog.
        d.cancel();
        return t;
    }

    /** Lets the device clock run s seconds (the looper's tasks run on time). */
    private static void idle(int s) {
        // Advances the main looper by s seconds and runs its scheduled tasks in time order, which
        // is what makes the timer tick.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(s));
    }

    // ---- helpers ----

    private static MainActivity openMine(String phone) throws Exception {
        // Every account uses the same password; only the phone number differs.
        Host.signIn(phone, "secret1");
        Host.click(R.id.main_footbar_minebtn);
        // Host.run's result is cast to MainActivity, the screen that holds the mine tab.
        return (MainActivity) Host.run(500);
    }

    /** Taps the right icon of the title bar with the given id. */
    private static void titleRight(int titleId) throws Exception {
        // The id picks which title bar to search, and iv_title_right is found inside it.
        Host.top().findViewById(titleId).findViewById(R.id.iv_title_right).performClick();
        // A short run lets the popup or the next screen appear.
        Host.run(50);
    }

    /** Taps a view of the popup window shown last. */
    private static void popupClick(int id) throws Exception {
        PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
        // Asserting the popup is showing makes a stale popup fail here rather than later.
        assertTrue(p.isShowing());
        p.getContentView().findViewById(id).performClick();
        Host.run(100);
    }
}
