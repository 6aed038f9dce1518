/*
 * Builds the emoji panel in code, with no layout file: a vertical LinearLayout holds a weighted
 * grid of emoji on top and a delete key beneath it. onAttach takes the host activity as both
 * listeners, but only for the interfaces it implements. A click whose listener is missing is
 * ignored. Each grid click rebuilds an Emojicon from the first code point of the tapped string, so
 * the host receives the same character the cell shows.
 */
package com.zalvorio.enwepoker.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid of emoji (the Unicode emoticon block) with a delete key. Clicks go to the host activity,
 * which implements OnEmojiconClickListener and EmojiconsHelper.OnEmojiconBackspaceListener.
 */
public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconClickListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;

    private OnEmojiconClickListener clickListener;
    private EmojiconsHelper.OnEmojiconBackspaceListener backspaceListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast happens only after the instanceof check, so a host that implements neither
        // interface causes no ClassCastException.
        if (context instanceof OnEmojiconClickListener) {
            clickListener = (OnEmojiconClickListener) context;
        }
        if (context instanceof EmojiconsHelper.OnEmojiconBackspaceListener) {
            backspaceListener = (EmojiconsHelper.OnEmojiconBackspaceListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final ArrayList<String> emojis = new ArrayList<>();
        // The range is inclusive: 0x1F64F minus 0x1F600 plus 1 gives 80 emoji, which fill 10 rows
        // at 8 columns.
        for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
            // These code points lie above 0xFFFF, so Character.toChars returns a surrogate pair
            // and each string is two chars long.
            emojis.add(new String(Character.toChars(codePoint)));
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setGravity(Gravity.CENTER);
        // simple_list_item_1 shows each item's toString as the text of a TextView, so every cell
        // is the emoji string itself.
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emojis));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    // codePointAt(0) reads the whole surrogate pair, which recovers the original
                    // code point rather than half of it.
                    clickListener.onEmojiconClicked(new Emojicon(emojis.get(position).codePointAt(0)));
                }
            }
        });
        // A height of 0 with weight 1 gives the grid all the space left over after the delete
        // key's wrap_content height.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView delete = new TextView(context);
        delete.setText("\u232B");
        delete.setGravity(Gravity.CENTER);
        delete.setTextSize(22);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceListener != null) {
                    backspaceListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        root.addView(delete, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
