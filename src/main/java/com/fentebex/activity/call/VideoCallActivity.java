/*
 * Keeps VoiceCallActivity's screen, answering, timer and hang-up, but dials a video call and names
 * it in the incoming text.
 */
package com.fentebex.activity.call;

import com.hyphenate.chat.EMClient;

/**
 * 视频通话：与语音通话相同的接听、计时和挂断，拨出时发起视频电话
 */
public class VideoCallActivity extends VoiceCallActivity {

    @Override
    protected void makeCall() {
        EMClient.getInstance().callManager().makeVideoCall(username);
    }

    @Override
    protected String getCallName() {
        return "视频通话";
    }
}
