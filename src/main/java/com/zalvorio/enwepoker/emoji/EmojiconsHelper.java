package com.zalvorio.enwepoker.emoji;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class EmojiconsHelper {

    public interface OnEmojiconBackspaceListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * The emoji panel. The emoji are drawn with the system font whatever useSystemDefault says,
     * as the app bundles no emoji images.
     */
    public static Fragment createFragment(boolean useSystemDefault) {
        return new EmojiconsFragment();
    }

    /**
     * Deletes the character (or selection) before the cursor, as the keyboard's delete key does.
     */
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL));
    }

    /**
     * Replaces the selection (or inserts at the cursor) with the emoji.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }
}
