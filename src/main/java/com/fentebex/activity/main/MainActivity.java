/*
 * Hosts the app's bottom-tab shell, keeping the find, message, video and mine fragments in one
 * container and switching them by hiding every existing fragment and showing one inside a single
 * transaction, with the tab bar recolored from the cached skin "color". The activity fills in its
 * views and skin, then starts the version request, chat listeners, a tab-switch broadcast receiver
 * and a permission request. Login state decides which fragments exist: message and mine are
 * created only when logged in, and showLogin removes them again. The fragment fields and
 * fragmentTransaction are shared state, and each switching method begins a new transaction before
 * hideAllFragments writes hides into it. A version response can open an update popup that leads to
 * a download through DownLoadService.
 */
package com.fentebex.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.activity.call.VideoCallActivity;
import com.fentebex.activity.call.VoiceCallActivity;
import com.fentebex.activity.jumplogin.JumpLoginActivity;
import com.fentebex.activity.skin.SkinActivity;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.update.UpdateBean;
import com.fentebex.callback.ease.MyConnectionListener;
import com.fentebex.callback.widget.UpdateListener;
import com.fentebex.constant.list.SortFiled;
import com.fentebex.fragment.find.FoundFragment;
import com.fentebex.fragment.message.MessageFragment;
import com.fentebex.fragment.mine.MineFragment;
import com.fentebex.fragment.video.VideoFragment;
import com.fentebex.service.DownLoadService;
import com.fentebex.util.file.FileUtil;
import com.fentebex.util.network.NetWorkUtil;
import com.fentebex.util.network.OKHttpUtil;
import com.fentebex.util.screen.ScreenSizeUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.util.update.UpdateUtil;
import com.fentebex.widget.ReleasePopWindow;
import com.fentebex.widget.UpdatePopWindows;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Reassigned by every tab-switching method; hideAllFragments writes into whichever transaction
     * is current, so a transaction must be begun before it is called.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Starts at 0, so the first back press always gives a gap above 1500 ms and only shows the
     * warning.
     */
    private long lastBackPressTime = 0;
    private LinearLayout findLayout, messageLayout, releaseLayout, videoLayout, mineLayout, bottomMenuLayout;
    private ImageView findIcon, messageIcon, releaseIcon, videoIcon, mineIcon;
    private TextView findLabel, messageLabel, releaseLabel, videoLabel, mineLabel, messageCountView;
    /**
     * These ids are used by the tab switch, by the saved state, and as the broadcast "flag" value,
     * where 3 (TAB_MINE) is the only one acted on; they do not follow the bar's left-to-right
     * order.
     */
    private final static int TAB_FIND = 1, TAB_MESSAGE = 2, TAB_RELEASE = 4, TAB_VIDEO = 5, TAB_MINE = 3;
    /**
     * Saved under "currentItem" so a recreated activity can select the same tab again.
     */
    private int currentTab;
    private FoundFragment foundFragment;
    private MessageFragment messageFragment;
    private VideoFragment videoFragment;
    private MineFragment mineFragment;
    private ReleasePopWindow releasePopWindow;
    private UpdatePopWindows updatePopWindow;
    private MainBoardCastReceive boardCastReceiver;
    private CallReceiver callReceiver;
    /**
     * Gets this activity as its context and is added to the chat client only for logged-in users
     * in initChatListeners.
     */
    private final MyConnectionListener connectionListener = new MyConnectionListener(this);
    private EaseUI easeUI;
    /**
     * Set only when a version response is parsed; showUpdateDialog and downloadUpdate read it, so
     * they can run only after that response.
     */
    private UpdateBean updateBean;

    @Override
    protected void onDataReceived(String data) {
        super.onDataReceived(data);
        // The phone-lookup response needs nothing here, because fetchUserByPhone handles it in its
        // own callback.
        if (requestUrl == "http://app.market.example/user/phonearr") {

        } else if (requestUrl == "http://app.market.example/basisdata/GetVersion") {
            Gson gson = new Gson();
            updateBean = gson.fromJson(data, UpdateBean.class);
            try {
                // A missing or non-numeric version throws, and the catch below swallows it, so no
                // dialog opens; for example, server version "12" against an installed code of 11
                // opens the update popup one second later.
                int versionCode = Integer.valueOf(updateBean.version);
                if (versionCode > UpdateUtil.getVersionCode(MainActivity.this)) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showUpdateDialog();
                        }
                    }, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        findLayout = (LinearLayout) findViewById(R.id.ll_find);
        messageLayout = (LinearLayout) findViewById(R.id.ll_message);
        releaseLayout = (LinearLayout) findViewById(R.id.ll_release);
        videoLayout = (LinearLayout) findViewById(R.id.ll_video);
        mineLayout = (LinearLayout) findViewById(R.id.ll_mine);
        findIcon = (ImageView) findViewById(R.id.iv_find);
        messageIcon = (ImageView) findViewById(R.id.iv_message);
        releaseIcon = (ImageView) findViewById(R.id.iv_release);
        videoIcon = (ImageView) findViewById(R.id.iv_video);
        mineIcon = (ImageView) findViewById(R.id.iv_mine);
        findLabel = (TextView) findViewById(R.id.tv_find);
        messageLabel = (TextView) findViewById(R.id.tv_message);
        releaseLabel = (TextView) findViewById(R.id.tv_release);
        videoLabel = (TextView) findViewById(R.id.tv_video);
        mineLabel = (TextView) findViewById(R.id.tv_mine);
        messageCountView = (TextView) findViewById(R.id.tv_message_count);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.ll_bottom_menu);
        // Find is the starting tab; applySkin then highlights the find icon and label to match.
        currentTab = TAB_FIND;
        cacheStatusBarHeight();
        applySkin();
    }
    @Override
    protected void initData() {
        // initMessaging assigns easeUI, and initListener dereferences it, so this step must run
        // before listeners are attached.
        checkVersion();
        initMessaging();
        registerBoardCastReceiver();
        requestAppPermissions();
    }

    private void cacheStatusBarHeight() {
        // The height is worked out once and kept in the cache; if the system dimension is missing,
        // -1 is stored.
        if (cache.getAsObject("statusBarHeight")==null){
            int statusBarHeight = -1;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            //根据资源ID获取响应的尺寸值
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            cache.put("statusBarHeight",statusBarHeight);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSaveInstanceState");
        outState.putInt("currentItem", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState");
        currentTab = savedInstanceState.getInt("currentItem", TAB_FIND);
        selectTab(currentTab);
        foundFragment.initTabLineWidth();
    }

    @Override
    protected void onFreshStart() {
        super.onFreshStart();
        Log.e(TAG, "initFragment");
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        foundFragment = new FoundFragment();
        // These tags are how onRestoreState finds the fragments again, so the names here and there
        // must stay the same.
        fragmentTransaction.add(R.id.frame_main, foundFragment, "findFragment");

        // Message and mine exist only for a logged-in user; selectTab and showMineTab create them
        // later if they are still null.
        if (app.isLogin()) {
            messageFragment = new MessageFragment();
            fragmentTransaction.add(R.id.frame_main, messageFragment, "messageFragment");
        }
        videoFragment = new VideoFragment();
        fragmentTransaction.add(R.id.frame_main, videoFragment, "videoFragment");
        if (app.isLogin()) {
            mineFragment = new MineFragment();
            fragmentTransaction.add(R.id.frame_main, mineFragment, "mineFragment");
        }
        // Every added fragment sits in the same frame, so all are hidden first and only find is
        // then shown in the same commit.
        hideAllFragments();
        fragmentTransaction.show(foundFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onRestoreState() {
        super.onRestoreState();
        Log.i(TAG, "getFragment");
        // A fragment that was never added, such as message or mine while logged out, comes back
        // null, and every later use checks for that.
        foundFragment = (FoundFragment) getSupportFragmentManager().findFragmentByTag("findFragment");
        messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("messageFragment");
        videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag("videoFragment");
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mineFragment");
    }

    @Override
    protected void initListener() {
        findLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        releaseLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);

        // The chat UI asks for each username's nickname and avatar through buildEaseUser.
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return buildEaseUser(username);
            }
        });
    }

    /**
     * The user's own phone (the "minePhone" cache entry) maps to the logged-in user's name and
     * photo, and any other username is looked up as a phone key in the cache that fetchUserByPhone
     * fills; an unknown username returns null.
     */
    private EaseUser buildEaseUser(String username) {
        EaseUser easeUser = null;
        String myPhone = cache.getAsString("minePhone");
        if (username.equals(myPhone)) {
            easeUser = new EaseUser(app.getUserInfoBean().myName);
            String headUrl = getThumbnailPath(app.getUserInfoBean().headPhoto);
            // The thumbnail path is appended to the server host; an empty head photo leaves only
            // the host.
            easeUser.setAvatar("http://app.market.example" + headUrl);
        } else {
            if (cache.getAsObject(username) != null) {
                FindBean findBean = (FindBean) cache.getAsObject(username);
                easeUser = new EaseUser(findBean.myName);
                String headUrl = getThumbnailPath(findBean.headPhoto);
                easeUser.setAvatar("http://app.market.example" + headUrl);
            }
        }
        return easeUser;
    }

    /**
     * Inserts "_320" before the last dot, for example "/img/a.jpg" has its last dot at index 6 and
     * becomes "/img/a_320.jpg"; an empty path returns "".
     */
    private String getThumbnailPath(String headPhoto) {
        String headUrl = "";
        if (!headPhoto.equals("")) {
            StringBuilder sb = new StringBuilder(headPhoto);
            int position = sb.lastIndexOf(".");
            sb.insert(position, "_320");
            headUrl = sb.toString();
        }
        return headUrl;
    }

    private void initMessaging() {
        initChatListeners();
    }

    private void initChatListeners() {
        easeUI = EaseUI.getInstance();
        // The null check on callReceiver keeps the receiver from being registered twice when
        // showMineTab calls this again after a login.
        if (app.isLogin()) {
            if (callReceiver == null) {
                callReceiver = new CallReceiver();
                IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
                registerReceiver(callReceiver, callFilter);
            }
            refreshUnreadMsg();
            // Also re-added in onResume and removed in onStop, so messages update this screen only
            // while it is in the foreground.
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
            EMClient.getInstance().addConnectionListener(connectionListener);
        }

    }

    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Only the first message's sender is checked, using the sender as the cache key; a
            // known sender refreshes the list on the UI thread, and an unknown one is fetched
            // first and then refreshed.
            if (cache.getAsObject(messages.get(0).getUserName()) != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messageFragment != null) {
                            messageFragment.refresh();
                        }
                    }
                });
            } else {
                fetchUserByPhone(messages.get(0).getUserName());
            }
            // refreshUnreadMsg posts its own work to the UI thread, so it can be called from this
            // listener's thread.
            refreshUnreadMsg();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };

    /**
     * Broadcasts with this action carry an int "flag" that MainBoardCastReceive reads to switch
     * tabs.
     */
    private void registerBoardCastReceiver() {
        boardCastReceiver = new MainBoardCastReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentebex_main_flag");
        registerReceiver(boardCastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    private void fetchUserByPhone(final String phone) {
        Map<String, String> requestMap = new ArrayMap<>();
        // The phone is wrapped in single quotes as the "arrs" value, so phone p is sent as 'p'.
        requestMap.put("arrs", "'" + phone + "'");
        OKHttpUtil.postKeyValue("http://app.market.example/user/phonearr", requestMap, new okhttp3.Callback() {
            // A failure is ignored, so the sender stays uncached and the next message from them
            // triggers another lookup.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread, which is why the fragment refresh below
                // goes through runOnUiThread.
                String jsonString = response.body().string();
                try {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    Type type = new TypeToken<ArrayList<FindBean>>() {
                    }.getType();
                    List<FindBean> talentBeanList = new Gson().fromJson(jsonArray.toString(), type);
                    // A phone the server does not know gets an empty list and is not cached.
                    if (!talentBeanList.isEmpty()) {
                        // Cached under the returned "mob" field, the same key that
                        // onMessageReceived and buildEaseUser look up.
                        cache.put(talentBeanList.get(0).mob, talentBeanList.get(0));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (messageFragment != null) {
                                messageFragment.refresh();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registered in initChatListeners for the chat client's incoming-call action; a "type" of
     * "video" opens the video screen, and any other value, including none, opens the voice screen.
     */
    private class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            if (app.isLogin()) {
                if ("video".equals(type)) {
                    startActivity(new Intent(context, VideoCallActivity.class).putExtra("username", from).
                            putExtra("isComingCall", true));
                } else {
                    startActivity(new Intent(context, VoiceCallActivity.class).putExtra("username", from).
                            putExtra("isComingCall", true));

                }
            }
        }
    }

    /**
     * The stored login key, "loadType" and "minePhone" are cleared and the chat client logged out
     * on every call, while accountConflictShowing lets only one dialog open until its OK button
     * runs showLogin and resets the flag.
     */
    private void showAccountConflictDialog() {
        if (!MainActivity.this.isFinishing()) {
            SharedPreferencesUtils.saveValue(getApplicationContext(), "loginKey", "");
            cache.put("loadType", "-1");
            cache.remove("minePhone");
            EMClient.getInstance().logout(true);
            AlertDialog.Builder exceptionBuilder = new AlertDialog.Builder(MainActivity.this);
            exceptionBuilder.setTitle("账号异常");
            exceptionBuilder.setMessage("您的账号在其他地方登录，为了您的账号安全，请重新登录修改密码");
            exceptionBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showLogin();
                    accountConflictShowing = false;
                }
            });
            if (!accountConflictShowing) {
                exceptionBuilder.create().show();
                accountConflictShowing = true;
            }

        }
    }

    boolean accountConflictShowing = false;


    /**
     * Asks before downloading the update over a connection that is not Wi-Fi; only the positive
     * button starts downloadUpdate.
     */
    private void showMobileDataDialog() {
        AlertDialog.Builder mobileDataBuilder = new AlertDialog.Builder(MainActivity.this);
        mobileDataBuilder.setMessage("当前非WIFI网络额,确定使用流量下载吗？");
        mobileDataBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadUpdate();
            }
        });
        mobileDataBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mobileDataBuilder.create().show();
    }

    private void showDownloadDisabledDialog() {
        AlertDialog.Builder downloadDisabledBuilder = new AlertDialog.Builder(MainActivity.this);
        downloadDisabledBuilder.setMessage("系统下载服务禁用,请前往开启");
        downloadDisabledBuilder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens the system settings details page for the download provider package so the
                // user can turn it back on.
                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                startActivity(intent);
            }
        });
        downloadDisabledBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        downloadDisabledBuilder.create().show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        // An intent delivered to the running activity with "ACCOUNT_CONFLICT" set to true triggers
        // the logout dialog.
        if (intent.getBooleanExtra("ACCOUNT_CONFLICT", false)) {
            showAccountConflictDialog();
        }
    }

    /**
     * Shows the count on the message tab badge when it is above zero, for example 5 becomes the
     * text "5", and hides the badge at zero; the count is computed twice, once for the test and
     * once for the text.
     */
    public void refreshUnreadMsg() {

        runOnUiThread(new Runnable() {
            public void run() {
                if (getUnreadMsgCountTotal() != 0) {
                    messageCountView.setText("" + getUnreadMsgCountTotal());
                    messageCountView.setVisibility(View.VISIBLE);
                } else {
                    messageCountView.setVisibility(View.GONE);
                }
                if (messageFragment != null) {
                    messageFragment.setIsShowNoneContact();
                }
            }
        });
    }

    /**
     * 添加权限
     */
    private void requestAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asked only on Android 6.0 and above, where runtime permissions exist; this class
            // does not handle the results.
            String[] permissionArrays = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
            ActivityCompat.requestPermissions(MainActivity.this, permissionArrays, 123);
        }
    }

    /**
     * 获取未读消息数
     */
    public int getUnreadMsgCountTotal() {
        // Chat-room unread counts are subtracted from the client total, for example a total of 10
        // with rooms holding 3 and 2 gives 5.
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        unreadMsgCountTotal = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
            }
        }
        return unreadMsgCountTotal - chatroomUnreadMsgCount;
    }

    @Override
    public void onClick(View v) {
        // Message, release and mine need a login and otherwise open JumpLoginActivity, while find
        // and video are always open.
        switch (v.getId()) {
            case R.id.ll_find:
                selectTab(TAB_FIND);
                break;
            case R.id.ll_message:
                if (app.isLogin()) {
                    selectTab(TAB_MESSAGE);
                } else {
                    startActivity(new Intent(MainActivity.this, JumpLoginActivity.class));
                }
                break;
            case R.id.ll_release:
                if (!app.isLogin()) {
                    startActivity(new Intent(MainActivity.this, JumpLoginActivity.class));
                } else {
                    // The release popup is created once and reused; on later shows openPanelView
                    // is also called on it.
                    if (app.isPerfectInformation()) {
                        if (releasePopWindow == null) {
                            releasePopWindow = new ReleasePopWindow(MainActivity.this);
                            releasePopWindow.showAtLocation(releaseLayout, Gravity.CENTER, 0, 0);
                        } else {
                            releasePopWindow.showAtLocation(releaseLayout, Gravity.CENTER, 0, 0);
                            releasePopWindow.openPanelView();
                        }

                    } else {
                        Toast.makeText(MainActivity.this, R.string.perfectInformation, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.ll_video:
                selectTab(TAB_VIDEO);
                break;
            case R.id.ll_mine:
                if (app.isLogin()) {
                    selectTab(TAB_MINE);
                    if(mineFragment!=null){
                    }

                } else {
                    startActivity(new Intent(MainActivity.this, JumpLoginActivity.class));
                }
                break;
        }
    }

    /**
     * Resets every tab to gray, hides all fragments, highlights the chosen tab with the cached
     * color and shows its fragment in one commit; message and mine are added here if they are
     * missing, as after a login, and an unknown index leaves all fragments hidden.
     */
    private void selectTab(int tabIndex) {
        currentTab = tabIndex;
        resetBottomMenu();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments();
        switch (tabIndex) {
            case TAB_FIND:
                setBitmapDrawable(findIcon, R.mipmap.found_hover, "found_hover");
                // "color" is written by applySkin, and Color.parseColor needs a form such as
                // "#59c9c2" or it throws.
                findLabel.setTextColor(Color.parseColor(cache.getAsString("color")));
                fragmentTransaction.show(foundFragment);
                break;
            case TAB_MESSAGE:
                setBitmapDrawable(messageIcon, R.mipmap.message_hover, "message_hover");
                messageLabel.setTextColor(Color.parseColor(cache.getAsString("color")));
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    fragmentTransaction.add(R.id.frame_main, messageFragment, "messageFragment");
                }
                fragmentTransaction.show(messageFragment);
                break;
            case TAB_MINE:
                setBitmapDrawable(mineIcon, R.mipmap.my_hover, "my_hover");
                mineLabel.setTextColor(Color.parseColor(cache.getAsString("color")));
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.frame_main, mineFragment, "mineFragment");
                }
                fragmentTransaction.show(mineFragment);
                break;
            case TAB_VIDEO:
                setBitmapDrawable(videoIcon, R.mipmap.video_hover, "video_hover");
                videoLabel.setTextColor(Color.parseColor(cache.getAsString("color")));

                fragmentTransaction.show(videoFragment);
                break;
            default:
                break;
        }
        fragmentTransaction.commit();

    }

    private void resetBottomMenu() {
        setBitmapDrawable(findIcon, R.mipmap.found, "found");
        setBitmapDrawable(messageIcon, R.mipmap.message, "message");
        setBitmapDrawable(mineIcon, R.mipmap.my, "my");
        setBitmapDrawable(videoIcon, R.mipmap.video, "video");

        // Only the four fragment tabs are reset; the release tab has no selected look here.
        findLabel.setTextColor(getResources().getColor(R.color.bottom_font_gray));
        messageLabel.setTextColor(getResources().getColor(R.color.bottom_font_gray));
        mineLabel.setTextColor(getResources().getColor(R.color.bottom_font_gray));
        videoLabel.setTextColor(getResources().getColor(R.color.bottom_font_gray));
    }

    /**
     * A non-default skin reads "color", "isLargerMenu" and "resetColor" from the JSON in that
     * skin's setting.txt under the cache directory, and the default skin writes fixed values; a
     * JSON error leaves the earlier cached values in place.
     */
    private void applySkin() {
        if (cache.getAsString("skin") != null && !cache.getAsString("skin").equals("default")) {
            String filePath = FileUtil.getCachDir(this) + "/skin/" + cache.getAsString("skin") + "/setting.txt";
            try {
                JSONObject jsonObject = new JSONObject(FileUtil.readFileContentStr(filePath));
                cache.put("color", jsonObject.getString("color"));
                cache.put("isLargerMenu", jsonObject.getString("isLargerMenu"));
                cache.put("resetColor", jsonObject.getString("resetColor"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            cache.put("color", "#59c9c2");
            cache.put("isLargerMenu", "0");
            cache.put("resetColor", "#CAFEFB");
        }
        // After loading colors, the bar is reset and find is highlighted, so any caller that wants
        // another tab must highlight it again afterwards.
        resetBottomMenu();
        setBitmapDrawable(findIcon, R.mipmap.found_hover, "found_hover");
        findLabel.setTextColor(Color.parseColor(cache.getAsString("color")));
        // A "1" gives the icons fixed pixel sizes and drops the bar background; anything else
        // restores the top border and a 10 px top margin.
        if (cache.getAsString("isLargerMenu").equals("1")) {
            ScreenSizeUtil.setViewPx(MainActivity.this, findIcon, 108, 94);
            ScreenSizeUtil.setFrameViewPx(MainActivity.this, messageIcon, 83, 104);
            ScreenSizeUtil.setViewPx(MainActivity.this, mineIcon, 99, 92);
            bottomMenuLayout.setBackgroundResource(0);
        } else {
            bottomMenuLayout.setBackgroundResource(R.drawable.boder_top);
            // One params object is given to both the find and mine icons.
            LinearLayout.LayoutParams findParams;
            findParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            findParams.topMargin = 10;
            findIcon.setLayoutParams(findParams);
            mineIcon.setLayoutParams(findParams);
            FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            messageParams.topMargin = 10;
            messageIcon.setLayoutParams(messageParams);
        }
    }


    /**
     * Only adds hide operations to the current transaction, skipping fragments that are null.
     */
    private void hideAllFragments() {
        if (foundFragment != null) {
            fragmentTransaction.hide(foundFragment);
        }
        if (messageFragment != null) {
            fragmentTransaction.hide(messageFragment);
        }
        if (videoFragment != null) {
            fragmentTransaction.hide(videoFragment);
        }
        if (mineFragment != null) {
            fragmentTransaction.hide(mineFragment);
        }
    }

    /**
     * Used after the login broadcast and after a skin change; it creates any missing message and
     * mine fragments, commits with state loss allowed because it can run from a broadcast after
     * state is saved, then calls initMessaging to register the chat listeners for the new login.
     */
    private void showMineTab() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            fragmentTransaction.add(R.id.frame_main, mineFragment, "mineFragment");
        }
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
            fragmentTransaction.add(R.id.frame_main, messageFragment, "messageFragment");
        }
        hideAllFragments();
        fragmentTransaction.show(mineFragment);
        currentTab = TAB_MINE;
        resetBottomMenu();
        setBitmapDrawable(mineIcon, R.mipmap.my_hover, "my_hover");
        mineLabel.setTextColor(Color.parseColor(cache.getAsString("color")));

        fragmentTransaction.commitAllowingStateLoss();
        initMessaging();

    }

    /**
     * Removes the logged-in fragments and nulls their fields so they are created again on the next
     * login, then shows find, hides the badge and opens the login screen.
     */
    public void showLogin() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments();
        if (mineFragment != null) {
            fragmentTransaction.remove(mineFragment);
        }
        if (messageFragment != null) {
            fragmentTransaction.remove(messageFragment);
        }
        mineFragment = null;
        messageFragment = null;
        fragmentTransaction.show(foundFragment);
        messageCountView.setVisibility(View.GONE);
        fragmentTransaction.commit();
        currentTab = TAB_FIND;
        resetBottomMenu();
        setBitmapDrawable(findIcon, R.mipmap.found_hover, "found_hover");
        findLabel.setTextColor(Color.parseColor(cache.getAsString("color")));
        startActivity(new Intent(MainActivity.this, JumpLoginActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exit flag is consumed once; the call receiver is unregistered and set to null so
        // initChatListeners registers a new one after the next login.
        if (app.isExitLogin()) {
            showLogin();
            app.setExitLogin(false);
            refreshUnreadMsg();
            if (callReceiver != null) {
                unregisterReceiver(callReceiver);
                callReceiver = null;
            }
        }
        if (app.isLogin()) {
            refreshUnreadMsg();
        }
        if (app.isLogin()) {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // The call receiver is unregistered only while logged in, whereas boardCastReceiver is
        // always registered in initData and always unregistered.
        if (app.isLogin()) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
            unregisterReceiver(callReceiver);
        }
        unregisterReceiver(boardCastReceiver);
        SortFiled.clear();
    }

    private void checkVersion() {
        // The response comes back through onDataReceived, which matches it by requestUrl.
        postKeyValue("http://app.market.example/basisdata/GetVersion", null, false);
    }

    private void showUpdateDialog() {
        updatePopWindow = new UpdatePopWindows(this, updateBean);
        updatePopWindow.showAtLocation(findLabel, Gravity.CENTER, 0, 0);
        updatePopWindow.setUpdateListener(new UpdateListener() {
            @Override
            public void update() {
                updatePopWindow.dismiss();
                // On Wi-Fi the download starts at once; on other networks showMobileDataDialog
                // asks first.
                if (NetWorkUtil.isWifiConnect(MainActivity.this)) {
                    downloadUpdate();
                } else {
                    showMobileDataDialog();
                }
            }
        });
    }

    private void downloadUpdate() {
        // If UpdateUtil reports downloads as unavailable, the dialog pointing to the download
        // provider settings opens instead; otherwise the whole updateBean goes to DownLoadService
        // under "updateUrl".
        if (UpdateUtil.canDownloadState(MainActivity.this)) {
            Toast.makeText(this, "正在下载安装包", Toast.LENGTH_SHORT).show();
            startService(new Intent(MainActivity.this, DownLoadService.class).putExtra("updateUrl", updateBean));
        } else {
            showDownloadDisabledDialog();
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long nowTime = System.currentTimeMillis();
            // Two presses within 1500 ms exit, for example a first press at 10,000 ms shows the
            // toast, and a second at 11,200 ms (1,200 apart) finishes, while one at 12,000 ms
            // (2,000 apart) warns again and resets the time.
            if (nowTime - lastBackPressTime > 1500) {
                Toast.makeText(MainActivity.this, "再按一次退出集市...", Toast.LENGTH_SHORT).show();
                lastBackPressTime = nowTime;
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registered in registerBoardCastReceiver; only a "flag" equal to TAB_MINE acts, and the
     * default of 0 does nothing.
     */
    public class MainBoardCastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            if (flag == TAB_MINE) {
                showMineTab();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // showMineTab runs first so the mine and message fragments exist before their skin methods
        // are called; applySkin highlights find, so mine is highlighted again at the end.
        if (resultCode == SkinActivity.RESULT_CODE) {
            showMineTab();
            applySkin();
            foundFragment.initSkin();
            mineFragment.initSKin();
            messageFragment.refreshTitleBg();
            Log.e("skin","change");
            resetBottomMenu();
            setBitmapDrawable(mineIcon, R.mipmap.my_hover, "my_hover");
            mineLabel.setTextColor(Color.parseColor(cache.getAsString("color")));
        }
    }
}
