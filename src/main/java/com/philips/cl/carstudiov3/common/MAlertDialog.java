/*
 * Builds a centered, title-less alert dialog whose title, message, checkbox, single-choice list
 * and up to three buttons are configured through setters before it is shown. The setters only
 * store text, listeners and the adapter in fields. onCreate, which Dialog runs when the dialog is
 * first shown, inflates m_alert_dialog and makes visible only the parts whose field was set.
 * Setters must therefore be called before show(); afterwards only setListItemChecked reaches the
 * views. The dialogType given to the constructor picks the window height and whether the message
 * is held to a fixed line count.
 */
package com.philips.cl.carstudiov3.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;

public class MAlertDialog extends Dialog {

    /**
     * Used to resolve string and string-array resource ids in the int overloads of the setters.
     */
    private Context context;
    private String title;
    private String message;
    private String okText;
    private String netrueText;
    private String cancelText;

    private View.OnClickListener okListener;
    private View.OnClickListener netrueListener;
    private View.OnClickListener cancelListener;

    private AdapterView.OnItemClickListener itemListener;

    private TextView titleText;
    private TextView messageText;

    private MAlertDialogButton ok;
    private MAlertDialogButton netrue;
    private MAlertDialogButton cancel;

    /**
     * Row checked when the list is first shown; it stays 0, the first row, unless a
     * setSingleChoiceItems overload sets it.
     */
    private int whichItem;

    private ListAdapter adapter;
    private CheckBox checkBox;
    private LinearLayout checkboxLayout;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private MAlertDialogListView list;
    private ScrollView scrollMsg;

    public static final int DIALOG_WRAP_CONTENT = 0;
    public static final int DIALOG_TEXT = 1;
    public static final int DIALOG_LIST = 2;
    public static final int DIALOG_LONG_TEXT = 3;

    /**
     * One of the DIALOG_ constants; it is read only in onCreate, for the window height and the
     * message line count.
     */
    private int dialogType = DIALOG_WRAP_CONTENT;
    /**
     * Line count forced on the message view unless dialogType is DIALOG_LONG_TEXT; changed through
     * setLines.
     */
    private int msgLines = 6;

    /**
     * default click listener to close the dialog
     */
    private View.OnClickListener defaultListener = new android.view.View.OnClickListener() {
        // Installed only on the cancel button, and only when no negative-button listener was
        // given, so that button always has a click action.
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * alert dialog construction function
     *
     * @param context Context
     */
    public MAlertDialog(Context context, int dialogType) {
        // This constructor also loads a default cancel label; the themed constructor does not, so
        // there cancelText stays null unless setNegativeButton is called.
        super(context, R.style.new_dialog);
        cancelText = context.getString(R.string.exit_carstudio_cancel);
        this.context = context;
        this.dialogType = dialogType;
    }

    /**
     * alert dialog construction function
     *
     * @param context Context
     * @param theme
     */

    public MAlertDialog(Context context, int theme, int dialogType) {
        super(context, theme);
        this.context = context;
        this.dialogType = dialogType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_alert_dialog);

        // Each block below runs only if its setter stored something; otherwise the view is left
        // untouched, with whatever visibility the layout gives it.
        if (title != null) {
            titleText = (TextView) findViewById(R.id.title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        if (message != null) {
            messageText = (TextView) findViewById(R.id.message);
            scrollMsg = (ScrollView) findViewById(R.id.scroll_message);
            scrollMsg.setVisibility(View.VISIBLE);
            messageText.setText(message);
            // For the other types the message view is fixed at msgLines lines high (6 unless
            // setLines changed it), whatever the text length; DIALOG_LONG_TEXT leaves its height
            // to the text.
            if (dialogType != DIALOG_LONG_TEXT) {
                messageText.setLines(msgLines);
            }
        }
        // The checkbox row appears only when a listener was set; there is no separate flag and no
        // initial checked state.
        if (checkedListener != null) {
            checkboxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
            checkboxLayout.setVisibility(View.VISIBLE);
            checkBox = (CheckBox) findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(checkedListener);
        }
        // The list is gated on the item listener, not on the adapter, so setAdapter with a null
        // listener shows no list.
        if (itemListener != null) {
            list = (MAlertDialogListView) findViewById(R.id.list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(itemListener);
            // Single-choice mode lets setItemChecked mark one row and clear the previously checked
            // one.
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setVisibility(View.VISIBLE);
            list.setItemChecked(whichItem, true);// checked which Item
        }
        if (okListener != null) {
            ok = (MAlertDialogButton) findViewById(R.id.ok);
            ok.setOnClickListener(okListener);
            ok.setVisibility(View.VISIBLE);
            ok.setText(okText);
        }

        if (netrueListener != null) {
            netrue = (MAlertDialogButton) findViewById(R.id.neture);
            netrue.setVisibility(View.VISIBLE);
            netrue.setText(netrueText);
            netrue.setOnClickListener(netrueListener);
        }

        // The cancel button is shown in every dialog, with defaultListener when no listener was
        // set, so the dialog can always be closed.
        cancel = (MAlertDialogButton) findViewById(R.id.cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(cancelText);
        if (cancelListener != null) {
            cancel.setOnClickListener(cancelListener);
        } else {
            cancel.setOnClickListener(defaultListener);
        }

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // Width is nine tenths of CaradioApp.screenMin with integer division, e.g. 720 * 9 / 10 =
        // 648 pixels.
        lp.width = CaradioApp.screenMin * 9 / 10;// set scale of
        // screen

        if (dialogType == DIALOG_WRAP_CONTENT) {
            // The two content-sized types share WRAP_CONTENT. DIALOG_LIST and DIALOG_LONG_TEXT get
            // a fixed height equal to the width, e.g. 648 for 720. Any other dialogType leaves the
            // height the window already had.
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else if (dialogType == DIALOG_TEXT) {

            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        } else if (dialogType == DIALOG_LIST) {

            lp.height = CaradioApp.screenMin * 9 / 10;

        } else if (dialogType == DIALOG_LONG_TEXT) {
            lp.height = CaradioApp.screenMin * 9 / 10;
        }

        // Changes made to lp take effect only once they are written back to the window here.
        dialogWindow.setAttributes(lp);
    }

    /**
     * set the checked Item in list
     *
     * @param position
     */
    public void setListItemChecked(int position) {
        // list exists only after onCreate has built it with an item listener. Earlier calls do
        // nothing, so the initial choice must come from the whichItem argument of
        // setSingleChoiceItems.
        if (list != null) {
            list.setItemChecked(position, true);
        }
    }

    /**
     * set the dialog title
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        // A null title is ignored and keeps any earlier one; the title is only stored for onCreate
        // and is not passed to Dialog's own title.
        if (title != null) {
            this.title = title.toString();
        }
    }

    /**
     * Takes effect only if called before the dialog is first shown, and only when dialogType is
     * not DIALOG_LONG_TEXT.
     */
    public void setLines(int lines) {
        this.msgLines = lines;
    }

    /**
     * set the dialog title
     *
     * @param titleId
     */
    public void setTitle(int titleId) {
        // Unlike the CharSequence overload, this always replaces the title; getString throws if
        // the id names no string resource.
        this.title = context.getString(titleId);
    }

    /**
     * set the dialog message
     *
     * @param message
     */
    public void setMessage(CharSequence message) {
        // A null message is ignored, so if nothing else was set onCreate does not show the message
        // area.
        if (message != null) {
            this.message = message.toString();
        }
    }

    /**
     * set the dialog message
     *
     * @param messageId
     */
    public void setMessage(int messageId) {
        this.message = context.getString(messageId);
    }

    /**
     * set the dialog's list adapter
     *
     * @param adapter
     * @param listener
     */
    public void setAdapter(ListAdapter adapter,
                           AdapterView.OnItemClickListener listener) {
        // Does not change whichItem, so the list opens with row whichItem (0 unless set) checked.
        this.adapter = adapter;
        this.itemListener = listener;
    }

    /**
     * set positive button
     *
     * @param text
     * @param l
     */
    public void setPositiveButton(String text, View.OnClickListener l) {
        // A null listener leaves the positive button out of the dialog, even if text is given.
        this.okText = text;
        this.okListener = l;
    }

    /**
     * set positive button
     *
     * @param textId
     * @param l
     */
    public void setPositiveButton(int textId, View.OnClickListener l) {
        this.okText = context.getString(textId);
        this.okListener = l;
    }

    /**
     * set third button
     *
     * @param text
     * @param l
     */
    public void setNetureButton(String text, View.OnClickListener l) {
        // Like the positive button, this one is shown only with a non-null listener; its text goes
        // to the view with id neture.
        this.netrueText = text;
        this.netrueListener = l;
    }

    /**
     * set third button
     *
     * @param textId
     * @param l
     */
    public void setNetureButton(int textId, View.OnClickListener l) {
        this.netrueText = context.getString(textId);
        this.netrueListener = l;
    }

    /**
     * set negative button
     *
     * @param text
     * @param l
     */
    public void setNegativeButton(String text, View.OnClickListener l) {
        // Unlike the other buttons, the negative one is shown even with a null listener; it then
        // falls back to defaultListener and only dismisses.
        this.cancelText = text;
        this.cancelListener = l;
    }

    /**
     * set negative button
     *
     * @param textId
     * @param l
     */
    public void setNegativeButton(int textId, View.OnClickListener l) {
        this.cancelText = context.getString(textId);
        this.cancelListener = l;
    }

    /**
     * set the dialog's SingleChoiceItems items
     *
     * @param textID
     * @param whichItem
     * @param font
     * @param l
     */

    public void setSingleChoiceItems(int textID, int whichItem, boolean font,
                                     AdapterView.OnItemClickListener l) {
        // Loads the items from a string-array resource and builds a SimgleChoiceAdapter from them,
        // passing font straight to that adapter; whichItem is the row checked on first show.
        this.itemListener = l;
        CharSequence[] temps = context.getResources().getTextArray(textID);
        this.whichItem = whichItem;
        adapter = new SimgleChoiceAdapter(context, temps, font);
    }

    /**
     * set the dialog's SingleChoiceItems items
     *
     * @param texts
     * @param whichItem
     * @param l
     */
    public void setSingleChoiceItems(String[] texts, int whichItem,
                                     AdapterView.OnItemClickListener l) {
        // Same as the resource overload, but the texts are given directly and font is always
        // false.
        this.itemListener = l;
        this.whichItem = whichItem;
        adapter = new SimgleChoiceAdapter(context, texts, false);
    }

    /**
     * add checkbox to dialog
     *
     * @param l
     */
    public void setCheckboxListener(CompoundButton.OnCheckedChangeListener l) {
        // Setting a non-null listener is what adds the checkbox row; the dialog keeps no checked
        // state of its own, so callers track it in the listener.
        this.checkedListener = l;
    }

}
