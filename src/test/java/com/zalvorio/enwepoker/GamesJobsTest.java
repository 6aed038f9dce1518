package com.zalvorio.enwepoker;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.config.TApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game table jobs J38-J45. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {

    @Test
    public void explore() throws Exception {
        MainActivity main = Host.signIn("7701600001", "secret1");
        String uid = "" + TApplication.getUserInfo().getUid();
        Host.servers().api.putDesk(new JSONObject().put("id", "501").put("invite_code", "123456").put("desk_name", "Evening")
                .put("master_uid", uid).put("last_time", 3600).put("seat_limit", 6).put("players_num", 1).put("small_blind", 1).put("big_blind", 2));
        Host.click(R.id.main_footbar_cardbtn);
        Activity a = Host.run(1000);
        System.out.println("TEXTS " + Host.texts(a) + " toast " + Host.toast());
        ListView lv = (ListView) a.findViewById(R.id.lv_game);
        System.out.println("COUNT " + lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        a = Host.run(1000);
        System.out.println("TOP " + a + " " + a.getIntent().getExtras() + " toast " + Host.toast());
    }
}
