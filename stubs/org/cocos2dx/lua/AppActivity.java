/*
 * Stand-in for the game engine's (cocos2d-x Lua) activity, which is not in this tree: a plain
 * Activity, started by TexasAPI and recognised by ActivityStackManager.isAtGameActivity.
 */
package org.cocos2dx.lua;

import android.app.Activity;

public class AppActivity extends Activity {
}
