/*
 * Shows a dial pad whose keys append characters to one shared buffer that is copied into the
 * header's title text. The same buffer can be called, trimmed by one character or cleared.
 * onCreate wires every key and then calls refleshLayout, which switches between a bottom action
 * bar with its portrait buttons and a right-hand bar with its landscape buttons; it runs again on
 * each configuration change. Voice search mutes audio and starts speech recognition with request
 * code 11. onActivityResult then unmutes and turns the spoken matches into a contact lookup that
 * ends in a call. Every call goes out through dailNumber as an ACTION_CALL intent with a tel URI.
 */
package com.philips.cl.carstudiov3.phone;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MAlertDialog;
import com.philips.cl.carstudiov3.common.MToast;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.adapter.ContactVoiceAdapter;
import com.philips.cl.carstudiov3.phone.baseview.NumberButton;

import java.util.ArrayList;

public class PhonePadActivity extends CaradioActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * number1 to number12 form the portrait grid, and numberLand10 to numberLand12 repeat the
     * bottom row (star, 0/+, #) for the landscape fourth line; both copies feed the same buffer.
     */
    private NumberButton number1;
    private NumberButton number2;
    private NumberButton number3;
    private NumberButton number4;
    private NumberButton number5;
    private NumberButton number6;
    private NumberButton number7;
    private NumberButton number8;
    private NumberButton number9;
    private NumberButton number10;
    private NumberButton number11;
    private NumberButton number12;
    /**
     * Action buttons come in two sets: the *Port ones are resized in portrait with the bottom bar,
     * and call, del and voice are resized in landscape with the right bar.
     */
    private NumberButton callPort;
    private NumberButton delPort;
    private NumberButton voicePort;
    private NumberButton voice;
    private NumberButton call;
    private NumberButton del;
    private NumberButton numberLand10;
    private NumberButton numberLand11;
    private NumberButton numberLand12;
    
    private LinearLayout bottomBar;
    private LinearLayout rightBar;
    private LinearLayout numberLine4;
    private LinearLayout numberLandLine4;
    private TextView numTextView;
    /**
     * Holds the digits typed so far; after each change it is copied into numTextView, so the
     * display always matches it.
     */
    private StringBuffer inputNumBuffer = new StringBuffer();
    private LinearLayout body;
    /**
     * Collects every digit key, landscape copies included, so refleshLayout can resize them all in
     * one loop; initButtonData fills it.
     */
    private ArrayList<NumberButton> numberButtons;

    private RelativeLayout root;
    private View head_view;
    private View bottom_view;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_keyboard3);
        
        // Exactly 15 keys are added here: 12 portrait keys plus 3 landscape keys.
        numberButtons = new ArrayList<NumberButton>(15);
        root = (RelativeLayout) findViewById(R.id.root);
        root.addView(getHeaderInstance(4, ""));
        root.addView(getFooterInstance(1));
        head_view = findViewById(R.id.head_view);
        bottom_view = findViewById(R.id.bottom_view);
        // Header and footer views each get one sixth of CaradioApp.screenMin as height; a
        // screenMin of 720 gives 120 pixels each, and the footer is pinned to the bottom.
        RelativeLayout.LayoutParams head_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin/6);
        head_view.setLayoutParams(head_params);
        RelativeLayout.LayoutParams bottom_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin/6);
        bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_view.setLayoutParams(bottom_params);
        
        // The header's title TextView doubles as the number display.
        numTextView = (TextView)root.findViewById(R.id.titleTv);
        body = (LinearLayout)findViewById(R.id.body);
        
        numberLine4 = (LinearLayout)findViewById(R.id.number_line_4);
        numberLandLine4 = (LinearLayout)findViewById(R.id.number_line_land_4);
        
        number1 = (NumberButton)findViewById(R.id.number_01);
        initButtonData(number1, "1", null);
        
        number2 = (NumberButton)findViewById(R.id.number_02);
        initButtonData(number2, "2", "ABC");
        
        number3 = (NumberButton)findViewById(R.id.number_03);
        initButtonData(number3, "3", "DEF");
        
        number4 = (NumberButton)findViewById(R.id.number_04);
        initButtonData(number4, "4", "GHI");
        
        number5 = (NumberButton)findViewById(R.id.number_05);
        initButtonData(number5, "5", "JKL");
        
        number6 = (NumberButton)findViewById(R.id.number_06);
        initButtonData(number6, "6", "MNO");
        
        number7 = (NumberButton)findViewById(R.id.number_07);
        initButtonData(number7, "7", "PQRS");
        
        number8 = (NumberButton)findViewById(R.id.number_08);
        initButtonData(number8, "8", "TUV");
        
        number9 = (NumberButton)findViewById(R.id.number_09);
        initButtonData(number9, "9", "WXYZ");

        number10 = (NumberButton)findViewById(R.id.number_10);
        // The star key shows a drawable instead of text, so the int overload below tags it with
        // "*" explicitly.
        initButtonData(number10, R.drawable.star_btn, null);
        
        number11 = (NumberButton)findViewById(R.id.number_11);
        initButtonData(number11, "0", "+");
        // A long press on either 0 key appends "+" through onLongClick; a short press appends its
        // tag "0".
        number11.setOnLongClickListener(this);
        
        number12 = (NumberButton)findViewById(R.id.number_12);
        initButtonData(number12, "#", null);
        
        numberLand10 = (NumberButton)findViewById(R.id.number_land_10);
        initButtonData(numberLand10, R.drawable.star_btn, null);
        
        numberLand11 = (NumberButton)findViewById(R.id.number_land_11);
        initButtonData(numberLand11, "0", "+");
        numberLand11.setOnLongClickListener(this);
        
        numberLand12 = (NumberButton)findViewById(R.id.number_land_12);
        initButtonData(numberLand12, "#", null);
             
        
        bottomBar = (LinearLayout)findViewById(R.id.bottom_bar);
        rightBar = (LinearLayout)findViewById(R.id.right_bar);
    
        call = (NumberButton)findViewById(R.id.call);
        call.initData(this, R.drawable.call_icon, "Call", 4, 21, 3, 13, true);
        call.setMode(2);
        call.setOnClickListener(this);

        del = (NumberButton)findViewById(R.id.del);
        del.initData(this, R.drawable.del_icon, null, 4, 21, 3, 13, false);
        del.setOnClickListener(this);
        // A short press on delete removes one character, and a long press clears the whole buffer.
        del.setOnLongClickListener(this);

        voice = (NumberButton)findViewById(R.id.voice);
        voice.initData(this, R.drawable.voice_search_btn2, "Voice", 4, 21, 3, 13, false);
        voice.setOnClickListener(this);
        
        callPort = (NumberButton)findViewById(R.id.call_port);
        callPort.initData(this, R.drawable.call_icon, "Call", 3, 10, 1, 8, true);
        callPort.setMode(1);
        callPort.setOnClickListener(this);

        delPort = (NumberButton)findViewById(R.id.del_port);
        delPort.initData(this, R.drawable.del_icon, null, 3, 10, 1, 8, false);
        delPort.setOnClickListener(this);
        delPort.setOnLongClickListener(this);
        
        voicePort = (NumberButton)findViewById(R.id.voice_port);
        voicePort.initData(this, R.drawable.voice_search_btn2, "Voice", 3, 10, 1, 8, false);
        voicePort.setOnClickListener(this);
        
        // Applies the arrangement for the current orientation before the first display.
        refleshLayout();
    }

    /**
     * Registers a text key, and its first label becomes the view tag that onClick's default branch
     * appends; the key labelled 2 with ABC appends "2".
     */
    private void initButtonData(NumberButton btn, String oneStr, String twoStr){
        numberButtons.add(btn);
        btn.initData(this, oneStr, twoStr, 6, 19, 1, 8);
        btn.setOnClickListener(this);
        btn.setTag(oneStr);
    }
    
    /**
     * Overload for keys drawn with an image; the int is a drawable id, and because the tag is
     * fixed to "*" it is only used for the star keys.
     */
    private void initButtonData(NumberButton btn, int oneStr, String twoStr){
        numberButtons.add(btn);
        btn.initData(this, oneStr, twoStr, 6, 19, 1, 8, false);
        btn.setOnClickListener(this);
        btn.setTag("*");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refleshLayout();
    }

    /**
     * In landscape this shows the right bar and the landscape fourth row and lays body out
     * horizontally; in portrait it shows the bottom bar and the portrait fourth row and lays body
     * out vertically. All digit keys get the sizes for the orientation, but only the action
     * buttons of the visible bar are refreshed.
     */
    private void refleshLayout(){
        if (CaradioApp.isLandscape(this)) {
            bottomBar.setVisibility(View.GONE);
            rightBar.setVisibility(View.VISIBLE);
            numberLine4.setVisibility(View.GONE);
            numberLandLine4.setVisibility(View.VISIBLE);
            body.setOrientation(LinearLayout.HORIZONTAL);
            for (NumberButton numberButton : numberButtons) {
                numberButton.initAndReflesh(4, 21, 3, 16);
            }
            del.initAndReflesh(4, 21, 3, 16);
            call.initAndReflesh(4, 21, 3, 16);
            voice.initAndReflesh(4, 21, 3, 16);
        }else{
            rightBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            numberLine4.setVisibility(View.VISIBLE);
            numberLandLine4.setVisibility(View.GONE);
            body.setOrientation(LinearLayout.VERTICAL);
            for (NumberButton numberButton : numberButtons) {
                numberButton.initAndReflesh(6, 19, 1, 8);
            }
            delPort.initAndReflesh(6, 19, 1, 8);
            callPort.initAndReflesh(6, 19, 1, 8);
            voicePort.initAndReflesh(6, 19, 1, 8);
        }
        // The background is fetched again on each pass, so it can differ between orientations.
        root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
    }

    @Override
    public void onClick(View v) {
        // Vibration and click sound run for every click before the switch.
        CaradioApp.philipsVobrator(this);
        CaradioApp.playClickVoice(this);

        switch (v.getId()) {
        case R.id.call_port:
        case R.id.call:
            // The buffer is not cleared after dialing, and an empty buffer starts no call because
            // dailNumber skips it.
            dailNumber(inputNumBuffer.toString());
            break;
        case R.id.del_port:
        case R.id.del:
            // Deleting on an empty buffer does nothing; otherwise the last character goes, so
            // "123" becomes "12".
            int count = inputNumBuffer.length();
            if (count != 0) {
                inputNumBuffer.deleteCharAt(inputNumBuffer.length() - 1);
                numTextView.setText(inputNumBuffer.toString());
            }
            break;
        case R.id.voice_port:
        case R.id.voice:
            showVoiceSearch();
            break;
        default:
            // Only the digit keys get string tags in this activity; a view with no tag is ignored.
            String number = (String)v.getTag();
            if (number != null) {
                addNumber(number);
            }
            break;
        }
    }
    
    /**
     * Has three outcomes. Without the recognizer package a toast appears. With a network, audio is
     * muted, isInSearching is set and recognition starts. Otherwise the network settings dialog
     * opens. Muting goes through the Bluetooth helper when HomeMainActivity2 reports a connection
     * and through the music stream otherwise, and cancelMuteVoice reverses the same branch.
     */
    protected void showVoiceSearch() {
        if (!CaradioApp.checkApkExist(this, "com.google.android.voicesearch")) {
            MToast.makeText(this, 1, getString(R.string.no_voice_search_soft), 1).show();
        }else if (CaradioApp.checkNetwork(this)) {
            isInSearching = true;
            if (HomeMainActivity2.btConnectState) {
                CarBluetoothConnUtils.setMute(this, 0);
            }else {
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
            startActivityForResult(getVoiceRecognitionIntent(), SEARCH_CONTACT);

        }else {
            getCheckNetworkDialog();
        }
    }
    /**
     * In this single-choice dialog, the first item opens Wi-Fi settings. The second tries the
     * phone app's settings component and falls back to the general settings screen if starting it
     * throws, for example when that component is absent on the device. Both paths call
     * showFloatMore and close the dialog.
     */
    private void getCheckNetworkDialog(){
        final MAlertDialog dialog = new MAlertDialog(this, 2);
        dialog.setTitle(R.string.checking_network_title);
        final String[] texts = new String[] {
                getString(R.string.checking_network_wifi),
                getString(R.string.checking_network_2g3g)
        };
        dialog.setSingleChoiceItems(texts, 0, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 0) {
                    Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                    wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(wifiSettingsIntent);
                    showFloatMore();
                    dialog.dismiss();
                } else {
                    //start 2G/3G 网络设置界面
                    try {
                        Intent settings2G3G = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                        ComponentName cName = new ComponentName("com.android.phone", "com.android.phone.Settings");
                        settings2G3G.setComponent(cName);
                        settings2G3G.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settings2G3G);
                    } catch (Exception e) {
                        Intent settings2G3G = new Intent("android.settings.SETTINGS");
                        settings2G3G.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settings2G3G);
                        Log.v("PhoneRootActivity", "NOT FIND THE ACTIVITY" + e.toString());
                    }
                    showFloatMore();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    
    /**
     * Request code for speech recognition; onActivityResult compares against the literal 11, so
     * both must stay equal.
     */
    private static final int SEARCH_CONTACT = 11;
    private Intent getVoiceRecognitionIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        return intent;
    }
    
    /**
     * Reverses the mute from showVoiceSearch by passing 1 instead of 0 to the Bluetooth helper, or
     * by unmuting the music stream.
     */
    private void cancelMuteVoice() {
        if (HomeMainActivity2.btConnectState) {
            CarBluetoothConnUtils.setMute(this, 1);
        }else {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }
    
    /**
     * Static, so it is shared by all instances. It is cleared only after a result with matches or
     * a cancelled or empty result for code 11, and it stays true after a successful result whose
     * match list is empty.
     */
    public static boolean isInSearching = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isInSearching = true;
        // A result that is not cancelled and carries data goes to the switch. A cancelled result
        // or null data is handled only for code 11, where audio is unmuted without a lookup.
        if (resultCode != android.app.Activity.RESULT_CANCELED && data != null) {
            switch (requestCode) {
            case 11:
                cancelMuteVoice();
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only a non-empty match list opens the phrase chooser; the first match is also
                // shown as a toast.
                if (matches != null && matches.size() != 0) {
                    showRecognizerText(matches);
                    MToast.makeText(this, 1, matches.get(0), 1).show();
                    isInSearching = false;
                }
                break;
            }
        }else if (requestCode == 11) {
            cancelMuteVoice();
            isInSearching = false;
        }
    }
    
    /**
     * Lists the recognized phrases, and choosing one looks up contacts by that phrase. A null
     * result shows a no-match toast, a single hit is dialed at once and several hits open a second
     * chooser. A non-null empty list matches no branch and only closes the dialog.
     */
    private void showRecognizerText(ArrayList<String> matches){
        final MAlertDialog recognizerTexts = new MAlertDialog(this, 0);
        recognizerTexts.setTitle(getString(R.string.select_voice_contact));
        // The array is final so the listener can index it by the chosen position.
        final String[] str = matches.toArray(new String[matches.size()]);
        recognizerTexts.setSingleChoiceItems(str, 0, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                ArrayList<ContentValues> numbers = DBOperation.getContactsByLike(PhonePadActivity.this, str[pos]);
                if (numbers == null) {
                    MToast.makeText(PhonePadActivity.this, 1, getString(R.string.no_match_contact), 1).show();
                }else if(numbers != null && numbers.size() == 1){
                    dailNumber(numbers.get(0).getAsString("number"));
                }else if(numbers != null && numbers.size() > 1){
                    selectContactDialog(numbers);
                }
                recognizerTexts.dismiss();
            }
        });
        recognizerTexts.show();
    }
    
    private void selectContactDialog(final ArrayList<ContentValues> numbers){
        final MAlertDialog dialog = new MAlertDialog(this, 2);
        dialog.setTitle(getString(R.string.select_voice_contact));
        ContactVoiceAdapter adapter = new ContactVoiceAdapter(numbers, this);
        // The clicked position indexes numbers, the same list the adapter was built from, and that
        // contact's "number" value is dialed.
        dialog.setAdapter(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ContentValues cv = numbers.get(position);
                    dailNumber(cv.getAsString("number"));
                    dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Returns true for every view, which consumes the long press so no click follows; a
     * long-pressed 0 key therefore adds only "+", not "0+".
     */
    @Override
    public boolean onLongClick(View v) {
        CaradioApp.philipsVobrator(this);
        CaradioApp.playClickVoice(this);

        switch (v.getId()) {
        case R.id.number_11:
        case R.id.number_land_11:
            addNumber("+");
            break;
        case R.id.del_port:
        case R.id.del:
            if (inputNumBuffer.length() != 0) {
                // Clears the whole buffer, so "5551234" becomes empty, and blanks the display.
                inputNumBuffer.delete(0, inputNumBuffer.length());
                numTextView.setText("");
            }
            break;
        }
        return true;
    }

    /**
     * Appends one key's text and refreshes the display; no length limit is applied.
     */
    private void addNumber(String number) {
        inputNumBuffer.append(number);
        numTextView.setText(inputNumBuffer.toString());
    }

    /**
     * Null or empty input is skipped. Otherwise the string becomes the scheme-specific part of a
     * tel URI, so "+3120" gives tel:+3120 with characters such as # encoded by Uri.fromParts.
     * ACTION_CALL places the call directly and requires the CALL_PHONE permission.
     */
    private void dailNumber(String number) {
        if (number != null && !"".equals(number)) {
            Uri callUri = Uri.fromParts("tel", number, null);
            startActivity(new Intent(Intent.ACTION_CALL, callUri));
        }
    }
}
