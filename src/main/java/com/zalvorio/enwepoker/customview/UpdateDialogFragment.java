/*
 * Full-screen dialog fragment that reuses the launch layout, reveals its update panel and fills it
 * with a title, a description and a left-button label chosen by buttonMode. The three values are
 * set through setters before showing, written to the saved-state Bundle, and read back in
 * onCreate, so they survive recreation. Each button dismisses the dialog and then, if a listener
 * is set, calls onSkip for the left button or onExit for the right one, whatever the mode.
 */
package com.zalvorio.enwepoker.customview;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;

public class UpdateDialogFragment extends DialogFragment {
    private String title;
    private String description;
    private int buttonMode;

    public void setTitle(String title){
        this.title=title;
    }

    public void setDescription(String description){
        this.description=description;
    }

    public void setButtonMode(int mode){
        this.buttonMode=mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // On recreation the new instance starts with null strings and mode 0, so these saved
        // values restore what the setters had supplied.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            description = savedInstanceState.getString("description");
            buttonMode = savedInstanceState.getInt("buttonMode");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("description", description);
        outState.putInt("buttonMode", buttonMode);
    }

    public interface UpdateDialogListener{
        void onSkip();
        void onExit();
    }

    /**
     * The listener is not saved with the other values. After recreation it stays null until set
     * again, and the buttons then only dismiss.
     */
    private UpdateDialogListener listener;
    public void setListener(UpdateDialogListener listener){
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_launch_layout, null);
        RelativeLayout rlUpdate = (RelativeLayout)view.findViewById(R.id.rl_update);
        rlUpdate.setVisibility(View.VISIBLE);

        TextView txtSize = (TextView)view.findViewById(R.id.txt_update_size);
        TextView txtDesc = (TextView)view.findViewById(R.id.txt_update_desc);
        TextView txtLeft = (TextView)view.findViewById(R.id.txt_update_left);
        TextView txtRight = (TextView)view.findViewById(R.id.txt_update_right);

        // The regex matches a backslash followed by n, so escaped line breaks in the text become
        // real ones. description must be non-null by this point.
        txtDesc.setText(description.replaceAll("\\\\n","\n"));
        txtSize.setText(title);

        // Mode 0 gives one label and every other value gives the other; the mode changes only the
        // text, not which callback runs.
        if (buttonMode == 0){
            txtLeft.setText("跳过");
        }else {
            txtLeft.setText("退出");
        }

        txtLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null){
                    listener.onSkip();
                }
            }
        });

        txtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null){
                    listener.onExit();
                }
            }
        });
        return view;
    }

}
