/*
 * Reads the phone's address book and keeps only mobile-type entries whose cleaned number passes
 * isValidPhone. It uploads those entries through FriendApi and shows the friends the server sends
 * back in an alphabetical list. Each onResume checks the contacts permission and reloads, so the
 * list is rebuilt whenever the screen returns. The intent's "type" value (0 = add phone contacts,
 * 1 = address-book update) picks the title bar's behaviour and is sent with the upload. Typing in
 * the search box swaps the full list and side bar for a filtered list. Clearing the box swaps them
 * back.
 */
package com.zalvorio.enwepoker.activity;

import android.Manifest;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.adapter.PhoneContactAdapter;
import com.zalvorio.enwepoker.adapter.PhoneContactSimpleAdapter;
import com.zalvorio.enwepoker.api.FriendApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.SideBar;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.ContactItem;
import com.zalvorio.enwepoker.model.Friend;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.ActivityNavigator;
import com.zalvorio.enwepoker.utils.ToastUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加通讯录好友
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;
    private ListView contactListView;//全部联系人
    private ListView searchListView;//搜索结果
    private EditText searchEdit;
    private SideBar sideBar;
    /**
     * Server-returned friends. Both contactAdapter and the search filter read this list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<Friend> allContacts;//通讯录好友
    private ArrayList<Friend> searchResults;//搜索结果
    /**
     * Cleaned local contacts. loadPhoneContacts creates this list anew, and uploadContacts sends
     * it.
     */
    private ArrayList<ContactItem> phoneContacts;//本地通讯录
    private PhoneContactAdapter contactAdapter;
    private PhoneContactSimpleAdapter searchAdapter;
    /**
     * Index labels handed to the side bar: 26 letters plus "#". Touching one is looked up by its
     * first character in contactAdapter.
     */
    private String[] letters = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T",
            "U","V","W","X","Y","Z","#"};
    private int type;

    // 指定需要读取联系人和联系人的ContentProvider列
    private static final String[] contactProjection = new String[]{
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };

    @Override
    protected int getLayoutId() {
        return R.layout.add_friend_layout;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.add_friend_title);
        contactListView = (ListView) findViewById(R.id.lv_phone_contact);
        searchListView = (ListView) findViewById(R.id.lv_search_contact);
        searchEdit = (EditText) findViewById(R.id.et_search);
        sideBar = (SideBar) findViewById(R.id.view_side);
        sideBar.setLetters(letters);
    }

    @Override
    protected void initTitle() {
        titleView.setTitle(R.string.add_phone_friend_title);
        // In update mode the right-hand text appears and, through onClick, leads to MainActivity.
        // Otherwise the left control simply finishes the screen.
        if (type == 1) {//通讯录更新
            titleView.setRightText(R.string.update_ignore);
        } else {
            titleView.setLeftFinish(this);
        }

        // Both adapters hold these list objects, so later clear/addAll calls on them show up after
        // notifyDataSetChanged or recountUseCount.
        allContacts = new ArrayList<Friend>();
        searchResults = new ArrayList<Friend>();
        contactAdapter = new PhoneContactAdapter(this, allContacts);
        contactListView.setAdapter(contactAdapter);
        searchAdapter = new PhoneContactSimpleAdapter(this, searchResults);
        searchListView.setAdapter(searchAdapter);
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", 0);//0-添加手机联系人；1-更新通讯录
    }

    @Override
    protected void initListeners() {
        titleView.setRightTxtClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list and the side bar, and leaves the last
                // searchResults in place but hidden.
                if (TextUtils.isEmpty(s)) {
                    contactListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.VISIBLE);
                } else {
                    searchListView.setVisibility(View.VISIBLE);
                    contactListView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    String str = s.toString();
                    // Rebuilt from scratch on every edit. A friend matches if the typed text
                    // occurs in the nickname, the pinyin, the lower-cased pinyin or the note. For
                    // example, "zh" matches pinyin "Zhang" through the lower-cased form.
                    searchResults.clear();
                    for (int i = 0; i < allContacts.size(); i++) {
                        Friend friend = allContacts.get(i);
                        if (friend.getNickname().contains(str) || friend.getPinyin().contains(str)
                                || friend.getPinyin().toLowerCase().contains(str) || friend.getNote().contains(str)) {
                            searchResults.add(friend);
                        }
                    }
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetter(String letter) {
                if (!TextUtils.isEmpty(letter)) {
                    // -1 means no entry starts with that letter, so the list is left where it is.
                    int position = contactAdapter.findPositionByLetter(letter.charAt(0));
                    if (position != -1) {
                        contactListView.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the system permission screen or another activity
        // reloads and re-uploads the contacts.
        requestContactPermission();
    }

    /**
     * The annotation ties this method to request code 1000, the same code passed to
     * requestPermissions below.
     */
    @AfterPermissionGranted(1000)
    private void requestContactPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            loadPhoneContacts();//已授予读取通讯录权限
        } else {//未获得权限
            // The string resource is the rationale text shown to the user when the permission is
            // asked for.
            EasyPermissions.requestPermissions(this, getString(R.string.toast_permission_contact_tip1),
                    1000, new String[]{Manifest.permission.READ_CONTACTS});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        loadPhoneContacts();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        ToastUtils.showShortToast(this, R.string.toast_permission_contact_tip2);
    }

    private void uploadContacts() {
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                FriendApi api = new FriendApi();

                // type goes as a string ("0" or "1") together with the cleaned contact list.
                return api.getPhoneBookFriends(type + "", phoneContacts);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                // On success the object is taken to be the friend list. It replaces allContacts
                // wholesale and the adapter is told to recount.
                ArrayList<Friend> contacts = (ArrayList<Friend>) responseBean.getObject();
                allContacts.clear();
                allContacts.addAll(contacts);
                contactAdapter.recountUseCount();
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                // On failure only the dialog closes, and the earlier list stays on screen.
                LoadingDialog.dismissLoading();
            }
        });
    }

    /**
     * 加载手机联系人
     */
    private void loadPhoneContacts() {
        phoneContacts = new ArrayList<ContactItem>();
        // The projection order fixes the cursor indexes used below: 0 contact id, 1 display name,
        // 2 number. The selection "data2='2'" keeps only rows whose phone type column is 2, the
        // platform's mobile type.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                "data2" + "='2'", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(2);//手机号
                if (!TextUtils.isEmpty(number)) {
                    ContactItem item = new ContactItem();
                    item.setName(cursor.getString(1));
                    // Removes dashes, spaces, every "+86" and then any remaining "+". For example,
                    // "+86 138-0000-0000" becomes "13800000000", which then passes isValidPhone.
                    // Entries that fail are dropped without notice.
                    number = number.replace("-","");
                    number = number.replace(" ","");
                    number = number.replace("+86","");
                    number = number.replace("+","");
                    if (isValidPhone(number)) {
                        item.setCode(number);
                        phoneContacts.add(item);
                    }
                }
            }
            cursor.close();
        }

        // Nothing is uploaded when no number survives cleaning, so the list keeps its previous
        // contents.
        if (phoneContacts.size() > 0) {
            //将通讯录上传到服务器
            uploadContacts();
        }
    }

    /**
     * 验证手机号码是否合法
     *
     * @param phone 手机号码
     * @return 返回验证结果
     */
    public static boolean isValidPhone(String phone) {
        // The number must be exactly eleven characters: "1", then one character from the class
        // [3,4,5,7,8], then nine digits. Any other length fails.
        String pattern = "^[1][3,4,5,7,8][0-9]{9}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        // The only click source registered here is the title's right-hand text.
        ActivityNavigator.startActivity(this,MainActivity.class);
    }
}
