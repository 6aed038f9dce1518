package com.zalvorio.enwepoker;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalvorio.enwepoker.activity.*;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.config.TApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Friends jobs (J15-J22). */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    @Test
    public void explore() throws Exception {
        new UserApi().registByPhone("7701300002", "secret2", "44");
        MainActivity main = Host.signIn("7701300001", "secret1");
        View conv = main.getSupportFragmentManager().findFragmentByTag(tag(main, 0)).getView();
        conv.findViewById(R.id.iv_title_right).performClick();
        Host.run(100);
        popupClick(R.id.txt_add_friend);
        Activity s = Host.runUntil(MultSearchActivity.class, 2000);
        ((EditText) s.findViewById(R.id.et_search)).setText("7701300002");
        Host.click(R.id.txt_search);
        Host.run(1000);
        System.out.println("SEARCH " + Host.texts(Host.top()));
    }

    private static String tag(MainActivity m, int i) {
        return m.getSupportFragmentManager().getFragments().get(i).getTag();
    }

    private static void popupClick(int id) throws Exception {
        PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
        View v = p.getContentView().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " in popup");
        v.performClick();
        Host.run(50);
    }
}
