package com.philips.cl.carstudiov3.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;

/**
 * Device search dialog with a title, progress bar, single-choice list and two optional buttons.
 * Setters called before show feed onCreate, while the ...AndFrash methods change views that
 * already exist.
 */
public class MAlertDialogBT extends Dialog {

    private Context context;
    private String title;
    private String okText;
    private String cancelText;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    private AdapterView.OnItemClickListener itemListener;
    private AdapterView.OnItemLongClickListener itemLongListener;

    private TextView titleText;

    private Button ok;
    private Button cancel;
    private ProgressBar progressBar;

    private int whichItem;

    private ListAdapter adapter;
    private ListView list;

    /**
     * Bluetooth alert dialog construction function
     *
     * @param context Context
     */
    public MAlertDialogBT(Context context) {
        super(context, R.style.new_dialog);
        this.context = context;
    }

    /**
     * Bluetooth alert dialog construction function
     *
     * @param context Context
     * @param theme
     */
    public MAlertDialogBT(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_alert_dialog_bt);
        // Looked up unconditionally because setToScanning below and setToPair use it. Calling
        // either before onCreate fails on a null progressBar.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (title != null) {
            titleText = (TextView) findViewById(R.id.title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        // The list appears only when an item listener was set.
        if (itemListener != null) {
            list = (ListView) findViewById(R.id.list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(itemListener);
            list.setOnItemLongClickListener(itemLongListener);
            // Choice mode must be set before setItemChecked, which does nothing in
            // CHOICE_MODE_NONE.
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setVisibility(View.VISIBLE);
            list.setItemChecked(whichItem, true);// checked which Item
        }
        if (okListener != null) {
            ok = (Button) findViewById(R.id.ok);
            ok.setOnClickListener(okListener);
            ok.setVisibility(View.VISIBLE);
            ok.setText(okText);
        }
        // Unlike MAlertDialog, the cancel button stays hidden unless a cancel listener was given.
        if (cancelListener != null) {
            cancel = (Button) findViewById(R.id.cancel);
            cancel.setOnClickListener(cancelListener);
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(cancelText);
        }

        //first set the dialog to scanning status
        setToScanning();

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // Width is 5/6 of the shorter screen side, so 720 gives 600. Multiplying first keeps
        // integer math from truncating the ratio to 0.
        lp.width = CaradioApp.screenMin * 5 / 6;// set scale of
        // screen

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * set the checked Item in list
     *
     * @param position
     */
    public void setListItemChecked(final int position) {
        // No effect before onCreate has built the list.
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
        if (title != null) {
            this.title = title.toString();
        }
    }

    /**
     * set the dialog title
     *
     * @param titleId
     */
    public void setTitle(int titleId) {
        this.title = context.getString(titleId);
    }

    /**
     * set the shown dialog title and refresh it.
     *
     * @param title
     */
    public void setTitleAndFrash(CharSequence title) {
        // Only affects a title view shown by onCreate, which needs a non-null title set
        // beforehand. Otherwise nothing happens.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * set the shown dialog title and refresh it.
     *
     * @param titleId
     */
    public void setTitleAndFrash(int titleId) {
        // Same rule as above: no title view means no change.
        if (titleText != null) {
            titleText.setText(context.getString(titleId));
        }
    }

    /**
     * set the dialog's list adapter
     *
     * @param adapter
     * @param listener
     */
    public void setAdapter(ListAdapter adapter,
                           AdapterView.OnItemClickListener listener, AdapterView.OnItemLongClickListener itemLongListener) {
        this.adapter = adapter;
        this.itemListener = listener;
        this.itemLongListener = itemLongListener;
    }

    /**
     * set positive button
     *
     * @param text
     * @param l
     */
    public void setPositiveButton(String text, View.OnClickListener l) {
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
     * set negative button
     *
     * @param text
     * @param l
     */
    public void setCancelButton(String text, View.OnClickListener l) {
        this.cancelText = text;
        this.cancelListener = l;
    }

    /**
     * set negative button
     *
     * @param textId
     * @param l
     */
    public void setCancelButton(int textId, View.OnClickListener l) {
        this.cancelText = context.getString(textId);
        this.cancelListener = l;
    }

    /**
     * set the dialog's SingleChoiceItems items
     *
     * @param textID
     * @param whichItem
     * @param l
     */

    public void setSingleChoiceItems(int textID, int whichItem,
                                     AdapterView.OnItemClickListener l) {
        this.itemListener = l;
        CharSequence[] temps = context.getResources().getTextArray(textID);
        this.whichItem = whichItem;
        adapter = new SimgleChoiceAdapter(context, temps, false);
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
        this.itemListener = l;
        this.whichItem = whichItem;
        adapter = new SimgleChoiceAdapter(context, texts, false);
    }

    /**
     * set the dialog to scanning status
     */
    public void setToScanning() {
        // setTitle updates the stored field and setTitleAndFrash the shown titleText. The
        // progress bar must already exist, so this runs only after setContentView.
        setTitle(R.string.Serching_device);
        setTitleAndFrash(R.string.Serching_device);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * set the dialog to pair status
     */
    public void setToPair() {
        // Updates the visible title and hides the spinner. progressBar exists only after onCreate.
        setTitleAndFrash(R.string.scanning);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * set button text and refresh it.
     *
     * @param title
     */
    public void setButtonAndFrash(CharSequence title) {
        // No effect unless a positive button was set before onCreate.
        if (ok != null) {
            ok.setText(title);
        }
    }

    /**
     * set button text and refresh it.
     *
     * @param titleId
     */
    public void setButtonAndFrash(int titleId) {
        if (ok != null) {
            ok.setText(context.getString(titleId));
        }
    }

    /**
     * get button text.
     */
    public CharSequence getButtonAndFrash() {
        // ok is null unless setPositiveButton was called before onCreate. Otherwise this throws
        // NullPointerException.
        return ok.getText();
    }

}
