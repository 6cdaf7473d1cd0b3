/*
 * Shows and edits three subwoofer settings: a low-pass cut chosen with three buttons, a volume set
 * on a RegulatorView dial, and an on/off switch. onCreate reads the starting values from
 * PhilipsCarDeviceInteraction.setToGetMap under the keys "subcut", "subvol" and "subw". User
 * changes go out through CarBluetoothConnUtils, and device updates come back as broadcasts that
 * mReceiver applies to the views. A click opens a three-second window, tracked by isTouching and a
 * delayed handler message, during which incoming broadcasts are ignored. Each user change and each
 * accepted broadcast also posts USER_OPERATION to MusicFBSActivity's static handler, and freshView
 * rebuilds the layout for the current orientation.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.baseview.OnRegulatorListener;
import com.philips.cl.carstudiov3.music.baseview.RegulatorView;

/**
 * Subwoofer mode current layout
 */
public class MusicSubwActivity extends Activity implements OnRegulatorListener, View.OnClickListener {
    /**
     * Custom broadcast action, matched by its literal string; receiving it makes the receiver
     * re-run freshView.
     */
    public static final String SUBW_CONFIG = "Configuration";
    /**
     * Message code the handler treats as the end of a touch window; onNewIntent can also post it
     * from an intent's "type" extra.
     */
    private static final int TOUCH_OPERATION = 0;
    /**
     * Subwoofer switch state, where 0 means off and any other value on; while it is 0, clicks on
     * the LPF buttons are ignored.
     */
    private int subSwitchFlag = 0;
    private RegulatorView subView;
    private LinearLayout lpfBtnView;
    private RelativeLayout subwViewLayout;
    private Button lpfBtn1, lpfBtn2, lpfBtn3, subwSwitchBtn;
    private TextView numberText, lpfText;
    /**
     * Set by touchOperation and cleared three seconds later by the handler; while true, onReceive
     * drops every broadcast.
     */
    private boolean isTouching = false;
    /**
     * Created in initHandler at the end of onCreate, so touchOperation and onNewIntent must not
     * run before onCreate finishes.
     */
    private Handler handler;

    /**
     * Applies device-side changes to the views; registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts during the three seconds after a click, so a device echo cannot
            // overwrite what the user just chose.
            if (!isTouching) {
                String action = intent.getAction();
                System.out.println(action);
                MusicFBSActivity.handler.sendEmptyMessage(MusicFBSActivity.USER_OPERATION);
                int value;
                if ("com.quanevio.nakamichi.SUB_CUT".equals(action)) {
                    value = intent.getIntExtra("subcut", 0);
                    switchLpfBtn(value);
                } else if ("com.philips.firmwera.SUB_VOL".equals(action)) {
                    value = intent.getIntExtra("subvol", 0);
                    // The dial position is the device value plus one, so a device value of 5 puts
                    // the dial at 6 while the text shows 5; onRegulatorChange reverses this.
                    subView.setProgress(value + 1);
                    displayValue(value);
                } else if ("com.philip.audio.subw".equals(action)) {
                    value = intent.getIntExtra("subw", 0);
                    // Stores the state before refreshing the switch, so later LPF clicks are
                    // checked against the device's value.
                    subSwitchFlag = value;
                    initState(subSwitchFlag);
                } else if (SUBW_CONFIG.equals(action)) {
                    freshView();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_subw);
        init();
        // The four actions here must match the ones tested in onReceive; any other action is not
        // delivered.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.quanevio.nakamichi.SUB_CUT");
        mFilter.addAction("com.philips.firmwera.SUB_VOL");
        mFilter.addAction("com.philip.audio.subw");
        mFilter.addAction(SUBW_CONFIG);
        registerReceiver(mReceiver, mFilter);

        int mixMode;
        Integer value = PhilipsCarDeviceInteraction.setToGetMap.get("subcut");
        // A missing "subcut" entry falls back to 1, which highlights the first LPF button.
        mixMode = (null == value ? 1 : value);
        switchLpfBtn(mixMode);

        value = PhilipsCarDeviceInteraction.setToGetMap.get("subvol");
        // A missing "subvol" leaves the dial at 1 and, because displayValue skips null, leaves the
        // number text unchanged.
        mixMode = (null == value ? 1 : (value + 1));
        subView.setProgress(mixMode);
        displayValue(value);

        value = PhilipsCarDeviceInteraction.setToGetMap.get("subw");
        // A missing "subw" entry is treated as off, which disables the dial and greys the switch.
        mixMode = (null == value ? 0 : value);
        initState(mixMode);
        subSwitchFlag = mixMode;
        initHandler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the layout and the LPF highlight follow the current orientation
        // and the map's "subcut" value.
        freshView();
    }

    /**
     * Looks up the views and wires listeners; onCreate calls it before anything reads lpfBtn1,
     * subView or numberText.
     */
    private void init() {

        numberText = (TextView) findViewById(R.id.numberText);
        // Loads a font from the app's assets for the numeric readout; the call throws if the asset
        // file is absent.
        Typeface face = Typeface.createFromAsset(getAssets(), "font/Digital-7Mono.TTF");
        numberText.setTypeface(face);

        subView = (RegulatorView) findViewById(R.id.subView);
        subView.setMix();
        subView.setOnRegulatorListener(this);
        // Sets the dial background from the bitmap returned by BitmapCache for R.drawable.i_mix.
        Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.i_mix);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        subView.setBackgroundDrawable(bd);

        lpfBtn1 = (Button) findViewById(R.id.lpfBtn1);
        lpfBtn2 = (Button) findViewById(R.id.lpfBtn2);
        lpfBtn3 = (Button) findViewById(R.id.lpfBtn3);
        subwSwitchBtn = (Button) findViewById(R.id.subwSwitchBtn);

        lpfBtn1.setOnClickListener(this);
        lpfBtn2.setOnClickListener(this);
        lpfBtn3.setOnClickListener(this);
        subwSwitchBtn.setOnClickListener(this);

        // Sizes the switch from the shorter screen side: with screenMin 720 it is 720*4/12 = 240
        // wide and 720*2/14 = 102 high after integer division.
        RelativeLayout.LayoutParams subwBtnParams = new RelativeLayout.LayoutParams(CaradioApp.screenMin * 4 / 12,
                CaradioApp.screenMin * 2 / 14);
        subwBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        subwSwitchBtn.setLayoutParams(subwBtnParams);

        lpfBtnView = (LinearLayout) findViewById(R.id.lpfBtnView);
        lpfText = (TextView) findViewById(R.id.lpfText);

        subwViewLayout = (RelativeLayout) findViewById(R.id.subwViewLayout);
    }

    /**
     * Rebuilds the layout params for the current orientation. Landscape gives a vertical LPF
     * column on the left with the dial to its right. Portrait gives a horizontal LPF bar along the
     * bottom with the dial above it.
     */
    private void freshView() {
        if (CaradioApp.isLandscape(MusicSubwActivity.this)) {
            RelativeLayout.LayoutParams lpfTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpfTextParams.addRule(RelativeLayout.BELOW, R.id.numberLayout);
            lpfText.setLayoutParams(lpfTextParams);
            // The column is 30% of the shorter side, for example 720*3/10 = 216 pixels wide.
            RelativeLayout.LayoutParams lpfBtnParams = new RelativeLayout.LayoutParams(CaradioApp.screenMin * 3 / 10,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lpfBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpfBtnParams.addRule(RelativeLayout.BELOW, R.id.lpfText);
            lpfBtnView.setLayoutParams(lpfBtnParams);

            lpfBtnView.setOrientation(LinearLayout.VERTICAL);
            lpfBtnView.setBackgroundResource(R.drawable.subwoofer_kuang_2);
            // Resets all three buttons to their unselected landscape backgrounds; the switchLpfBtn
            // call at the end of freshView then restores the highlight.
            lpfBtn1.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);
            lpfBtn2.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);
            lpfBtn3.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);

            LinearLayout.LayoutParams lpfBtn1Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpfBtn1Params.setMargins(0, 10, 0, 0);
            lpfBtn1Params.weight = 1;
            LinearLayout.LayoutParams lpfBtn2Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpfBtn2Params.weight = 1;
            LinearLayout.LayoutParams lpfBtn3Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpfBtn3Params.setMargins(0, 0, 0, 10);
            lpfBtn3Params.weight = 1;

            lpfBtn1.setLayoutParams(lpfBtn1Params);
            lpfBtn2.setLayoutParams(lpfBtn2Params);
            lpfBtn3.setLayoutParams(lpfBtn3Params);

            RelativeLayout.LayoutParams subViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            subViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.lpfBtnView);
            subwViewLayout.setLayoutParams(subViewParams);

        } else {

            // The bottom bar is one fifth of the shorter side, for example 720/5 = 144 pixels
            // high.
            RelativeLayout.LayoutParams lpfBtnParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin * 1 / 5);
            lpfBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            lpfBtnView.setLayoutParams(lpfBtnParams);
            lpfBtnView.setOrientation(LinearLayout.HORIZONTAL);

            lpfBtnView.setBackgroundResource(R.drawable.subwoofer_kuang_1);
            lpfBtn1.setBackgroundResource(R.drawable.subw_btn_lpf_bg);
            lpfBtn2.setBackgroundResource(R.drawable.subw_btn_lpf_bg);
            lpfBtn3.setBackgroundResource(R.drawable.subw_btn_lpf_bg);

            LinearLayout.LayoutParams lpfBtn1Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpfBtn1Params.setMargins(10, 0, 0, 0);
            lpfBtn1Params.weight = 1;
            LinearLayout.LayoutParams lpfBtn2Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpfBtn2Params.weight = 1;
            LinearLayout.LayoutParams lpfBtn3Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpfBtn3Params.setMargins(0, 0, 10, 0);
            lpfBtn3Params.weight = 1;

            lpfBtn1.setLayoutParams(lpfBtn1Params);
            lpfBtn2.setLayoutParams(lpfBtn2Params);
            lpfBtn3.setLayoutParams(lpfBtn3Params);

            RelativeLayout.LayoutParams lpfTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpfTextParams.addRule(RelativeLayout.ABOVE, R.id.lpfBtnView);
            lpfText.setLayoutParams(lpfTextParams);

            RelativeLayout.LayoutParams subViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            subViewParams.addRule(RelativeLayout.ABOVE, R.id.lpfBtnView);
            subwViewLayout.setLayoutParams(subViewParams);
        }
        // This step must come after the background resets in both branches, or no LPF button would
        // appear selected; the selection is read from the map, not from the last broadcast.
        Integer value = PhilipsCarDeviceInteraction.setToGetMap.get("subcut");
        int mixMode = (null == value ? 1 : value);
        switchLpfBtn(mixMode);
    }

    /**
     * Shows the number as text; null leaves the previous text in place.
     */
    private void displayValue(Integer value) {
        if (null != value) {
            numberText.setText("" + value);
        }

    }

    /**
     * Sets the dial and switch look for a state: 0 disables the dial and shows a grey "off", and
     * any other value enables it and shows a blue "on".
     */
    private void initState(int mode) {
        if (mode == 0) {
            subwSwitchBtn.setBackgroundResource(R.drawable.off_block_bg);
            subView.setNotAvailable();
            subwSwitchBtn.setTextColor(Color.GRAY);
            subwSwitchBtn.setText(R.string.off);
        } else {
            subwSwitchBtn.setBackgroundResource(R.drawable.on_block_bg);
            subView.setAvailable();
            subwSwitchBtn.setTextColor(getResources().getColor(R.color.blue));
            subwSwitchBtn.setText(R.string.on);
        }
    }

    /**
     * Forwards the intent's "type" extra to the handler; the default of -1 means nothing is sent,
     * and only TOUCH_OPERATION has any effect there.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int temp = intent.getIntExtra("type", -1);
        if (temp != -1) {
            handler.sendEmptyMessage(temp);
        }
    }

    private void initHandler() {
        // Created on the main thread in onCreate, so its delayed messages run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case TOUCH_OPERATION:
                    isTouching = false;
                    break;

                default:
                    break;
                }
            }
        };
    }

    /**
     * Highlights one of the three LPF buttons and resets the other two, choosing the landscape
     * (_2) or portrait (_1) drawables. Values other than 1 to 3 change nothing.
     */
    private void switchLpfBtn(int value) {
        switch (value) {
        case 1:
            if (CaradioApp.isLandscape(MusicSubwActivity.this)) {
                lpfBtn1.setBackgroundResource(R.drawable.subw_btn_lpf_select_2);
                lpfBtn2.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);
                lpfBtn3.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);
            } else {
                lpfBtn1.setBackgroundResource(R.drawable.subw_btn_lpf_select_1);
                lpfBtn2.setBackgroundResource(R.drawable.subw_btn_lpf_bg);
                lpfBtn3.setBackgroundResource(R.drawable.subw_btn_lpf_bg);
            }
            break;

        case 2:
            if (CaradioApp.isLandscape(MusicSubwActivity.this)) {
                lpfBtn2.setBackgroundResource(R.drawable.subw_btn_lpf_select_2);
                lpfBtn1.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);
                lpfBtn3.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);
            } else {
                lpfBtn2.setBackgroundResource(R.drawable.subw_btn_lpf_select_1);
                lpfBtn1.setBackgroundResource(R.drawable.subw_btn_lpf_bg);
                lpfBtn3.setBackgroundResource(R.drawable.subw_btn_lpf_bg);
            }
            break;

        case 3:
            if (CaradioApp.isLandscape(MusicSubwActivity.this)) {
                lpfBtn3.setBackgroundResource(R.drawable.subw_btn_lpf_select_2);
                lpfBtn1.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);
                lpfBtn2.setBackgroundResource(R.drawable.subw_btn_lpf_bg2);
            } else {
                lpfBtn3.setBackgroundResource(R.drawable.subw_btn_lpf_select_1);
                lpfBtn1.setBackgroundResource(R.drawable.subw_btn_lpf_bg);
                lpfBtn2.setBackgroundResource(R.drawable.subw_btn_lpf_bg);
            }
            break;
        }

    }

    /**
     * Removing the pending message first restarts the window, so two clicks one second apart keep
     * broadcasts blocked until three seconds after the second click.
     */
    private void touchOperation() {
        isTouching = true;
        handler.removeMessages(TOUCH_OPERATION);
        handler.sendEmptyMessageDelayed(TOUCH_OPERATION, 3000L);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        freshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * The dial reports positions one higher than the device value, so position 6 sends and shows
     * 5. This callback does not start a touch window, so broadcasts during a drag are still
     * applied.
     */
    @Override
    public void onRegulatorChange(RegulatorView regulatorView, int progress) {
        progress = progress - 1;
        displayValue(progress);
        CarBluetoothConnUtils.setSubVol(MusicSubwActivity.this, progress);
        MusicFBSActivity.handler.sendEmptyMessage(MusicFBSActivity.USER_OPERATION);
    }

    @Override
    public void onStartRegulator(RegulatorView regulatorView) {

    }

    @Override
    public void onStopRegulator(RegulatorView regulatorView) {

    }

    @Override
    public void onClick(View v) {
        // Starts the touch window before the branch, so a click on an LPF button blocks broadcasts
        // even when the subwoofer is off and nothing is sent.
        touchOperation();
        switch (v.getId()) {
        case R.id.lpfBtn1:
            if (subSwitchFlag != 0) {
                // Sends the cut value, then updates the highlight right away rather than waiting
                // for the device broadcast, which the touch window would drop anyway.
                CarBluetoothConnUtils.setSub_Cut(MusicSubwActivity.this, 1);
                MusicFBSActivity.handler.sendEmptyMessage(MusicFBSActivity.USER_OPERATION);
                switchLpfBtn(1);
            }
            break;
        case R.id.lpfBtn2:
            if (subSwitchFlag != 0) {
                CarBluetoothConnUtils.setSub_Cut(MusicSubwActivity.this, 2);
                MusicFBSActivity.handler.sendEmptyMessage(MusicFBSActivity.USER_OPERATION);
                switchLpfBtn(2);
            }
            break;
        case R.id.lpfBtn3:
            if (subSwitchFlag != 0) {
                CarBluetoothConnUtils.setSub_Cut(MusicSubwActivity.this, 3);
                MusicFBSActivity.handler.sendEmptyMessage(MusicFBSActivity.USER_OPERATION);
                switchLpfBtn(3);
            }
            break;
        case R.id.subwSwitchBtn:
            touchOperation();
            // Flips the local flag and notifies the device through setSUBW with the argument
            // chosen in each branch, then redraws with the new flag.
            if (subSwitchFlag == 0) {
                subSwitchFlag = 1;
                CarBluetoothConnUtils.setSUBW(MusicSubwActivity.this, 0);
            } else {
                subSwitchFlag = 0;
                CarBluetoothConnUtils.setSUBW(MusicSubwActivity.this, 1);
            }
            initState(subSwitchFlag);
            MusicFBSActivity.handler.sendEmptyMessage(MusicFBSActivity.USER_OPERATION);
            break;
        }
    }

}
