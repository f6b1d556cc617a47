/*
 * Runs one call. initView reads the "username" and "isComingCall" extras and builds the screen in
 * code. initData registers the call-state listener and dials only when the call is outgoing.
 * initListener wires both buttons to onClick. State callbacks are moved to the UI thread and drive
 * showCallState: ACCEPTED marks the call accepted and starts the timer, and DISCONNECTED stops it,
 * shows a toast and finishes. onDestroy unregisters the listener.
 */
package com.fentebex.activity.call;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.util.screen.DensityUtil;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;

/**
 * 语音通话：extra "username" 为对方，"isComingCall" 为 true 时是来电（可接听或拒绝），否则向对方拨出；
 * 接通后计时，挂断后关闭页面
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Protected so the video subclass's makeCall can dial the same user; set in initView, before
     * initData calls makeCall.
     */
    protected String username;
    private boolean isComingCall;
    /**
     * 来电已接听或拨出的电话已被接听
     */
    private boolean accepted;

    private TextView statusText, answerButton, hangUpButton;
    private MyChronometer chronometer;

    private EMCallStateChangeListener callStateListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(final CallState callState, final CallError error) {
            // showCallState changes views, so each callback is posted to the UI thread instead of
            // running on the thread that delivered it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCallState(callState, error);
                }
            });
        }
    };

    @Override
    protected void initView() {
        username = getIntent().getStringExtra("username");
        // With no extra the page treats the call as outgoing and dials at once.
        isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        // dip2px turns 16dp into pixels; the top padding is four times that, e.g. 64dp.
        int padding = DensityUtil.dip2px(this, 16);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundResource(R.color.font_black);
        rootLayout.setPadding(padding, padding * 4, padding, padding);

        TextView nameText = new TextView(this);
        nameText.setText(username);
        nameText.setTextColor(getResources().getColor(R.color.white));
        nameText.setTextSize(22);
        rootLayout.addView(nameText);
        statusText = new TextView(this);
        // getCallName is overridable, so the video subclass puts its own name into the invitation
        // text.
        statusText.setText(isComingCall ? "邀请你进行" + getCallName() : "正在呼叫...");
        statusText.setTextColor(getResources().getColor(R.color.white));
        statusText.setPadding(0, padding, 0, padding);
        rootLayout.addView(statusText);
        chronometer = new MyChronometer(this);
        chronometer.setTextColor(getResources().getColor(R.color.white));
        chronometer.setVisibility(View.GONE);
        rootLayout.addView(chronometer);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 200),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding * 2;
        answerButton = createButton("接听", R.drawable.shape_corner_green_bg);
        // Only an incoming call gets an answer button.
        answerButton.setVisibility(isComingCall ? View.VISIBLE : View.GONE);
        rootLayout.addView(answerButton, buttonParams);
        // An incoming call starts with a reject button; ACCEPTED later relabels it as hang-up.
        hangUpButton = createButton(isComingCall ? "拒绝" : "挂断", R.color.red);
        rootLayout.addView(hangUpButton, buttonParams);
        setContentView(rootLayout);
    }

    @Override
    protected void initData() {
        // The listener is registered before makeCall, so the first state changes of an outgoing
        // call are not missed.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
        if (!isComingCall) {
            makeCall();
        }
    }

    @Override
    protected void initListener() {
        answerButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
    }

    /**
     * 向对方拨出语音电话
     */
    protected void makeCall() {
        EMClient.getInstance().callManager().makeVoiceCall(username);
    }

    protected String getCallName() {
        return "语音通话";
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; any view other than answerButton is the hang-up button.
        if (v == answerButton) {
            EMClient.getInstance().callManager().answerCall();
        } else if (isComingCall && !accepted) {
            EMClient.getInstance().callManager().rejectCall();
            finish();
        } else {
            EMClient.getInstance().callManager().endCall();
            finish();
        }
    }

    private void showCallState(EMCallStateChangeListener.CallState callState, EMCallStateChangeListener.CallError error) {
        // States other than these three leave the screen unchanged.
        switch (callState) {
            case CONNECTING:
                statusText.setText("正在连接对方...");
                break;
            case ACCEPTED:
                // Setting accepted makes the hang-up button call endCall instead of rejectCall.
                accepted = true;
                statusText.setText("通话中");
                answerButton.setVisibility(View.GONE);
                hangUpButton.setText("挂断");
                // Setting the base to now makes the timer start from zero at the moment of
                // connection.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.setVisibility(View.VISIBLE);
                chronometer.start();
                break;
            case DISCONNECTED:
                chronometer.stop();
                // Only ERROR_NORESPONSE gets its own message; every other error, or none, shows
                // the ended text.
                if (error == EMCallStateChangeListener.CallError.ERROR_NORESPONSE) {
                    Toast.makeText(this, "对方无应答", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "通话已结束", Toast.LENGTH_SHORT).show();
                }
                // Any disconnect closes the page, including a hang-up by the other side.
                finish();
                break;
        }
    }

    /**
     * background is a resource id, either a drawable or a colour, passed to setBackgroundResource.
     */
    private TextView createButton(String name, int background) {
        int padding = DensityUtil.dip2px(this, 12);
        TextView button = new TextView(this);
        button.setText(name);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(background);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so no state change reaches a finished activity.
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        super.onDestroy();
    }
}
