/*
 * Exercises MainActivity end to end: tab switching behind the login gate, the unread-message
 * badge, the update popup through to DownLoadService and the system DownloadManager, skins chosen
 * on SkinActivity, an account conflict, the once-per-version guide popup, incoming call screens,
 * and ZipUtil's unzip. Tab state is read through shown, which looks a fragment up by its tag. The
 * helpers click, confirm and chooseSkin idle the main looper after acting, so that posted work has
 * run before the next assertion. Results that arrive asynchronously are waited for with waitUntil
 * and settle rather than asserted at once.
 */
package com.fentebex.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.call.VideoCallActivity;
import com.fentebex.activity.call.VoiceCallActivity;
import com.fentebex.activity.jumplogin.JumpLoginActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.skin.SkinActivity;
import com.fentebex.application.FenteBexApplication;
import com.fentebex.service.DownLoadService;
import com.fentebex.util.file.ZipUtil;
import com.fentebex.util.store.ACache;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tabs and login gate, the unread badge, the update, skins, an account
 * conflict and the first-time guide.
 */
public class MainJobsTest extends AppTest {

    @Test
    public void tabsAskForLoginUntilLoggedIn() {
        // Logged out, the video tab still switches, and the find fragment then no longer counts as
        // shown.
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.ll_video);
        assertTrue(shown(main, "videoFragment"));
        assertFalse(shown(main, "findFragment"));
        // Each gated tab starts JumpLoginActivity instead of switching, and next must find that
        // start for all three tabs.
        for (int tab : new int[]{R.id.ll_message, R.id.ll_mine, R.id.ll_release}) {
            click(main, tab);
            next(JumpLoginActivity.class);
        }
        // Logging in while the main screen is open must bring up the mine fragment, as the
        // assertion after the settle requires.
        logIn("13800000003", "secret");
        settle(300);
        assertTrue(shown(main, "mineFragment"));
        // Switching tabs hides the previous fragment, so mine must no longer count as shown.
        click(main, R.id.ll_message);
        assertTrue(shown(main, "messageFragment"));
        assertFalse(shown(main, "mineFragment"));
    }

    @Test
    public void badgeCountsUnreadChatsWithoutChatRooms() {
        logIn("13800000001", "secret");
        // A chat-room conversation with an unread message exists before the main screen starts,
        // yet the badge must stay GONE because rooms are left out of the count.
        EMClient.getInstance().chatManager().getConversation("room", EMConversation.EMConversationType.ChatRoom, true);
        EMClient.getInstance().chatManager().receiveTextMessage("room", "大家好");
        final MainActivity main = start(MainActivity.class, null);
        final TextView badge = main.findViewById(R.id.tv_message_count);
        assertEquals(View.GONE, badge.getVisibility());
        click(main, R.id.ll_message);
        // The chat service calls its listeners on its own thread; nothing there may crash the app.
        final List<Throwable> crashes = new ArrayList<>();
        // The default handler is swapped for one that records crashes, and the finally block puts
        // the old one back so later tests are unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            // A one-to-one message arrives; the wait ends once the sender's profile is cached in
            // ACache under the sender's number.
            EMClient.getInstance().chatManager().receiveTextMessage("13800000002", "你好");
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ACache.get(main).getAsObject("13800000002") != null;
                }
            });
            settle(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list puts any recorded throwables into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Only the one-to-one message counts, so the badge reads 1 even though the room also holds
        // an unread message.
        assertEquals("1", badge.getText().toString());
        EMClient.getInstance().chatManager().getConversation("13800000002").markAllMessagesAsRead();
        // After the messages are marked read, refreshUnreadMsg is called directly, and the count
        // of 0 hides the badge.
        main.refreshUnreadMsg();
        settle(200);
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * The test raises the version the server reports to "2" before the main screen starts, so the
     * update offer appears.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        ((Map<String, Object>) server.store().get("version")).put("version", "2");
        final MainActivity main = start(MainActivity.class, null);
        ACache.get(main).put("guide1", "");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
            }
        });
        PopupWindow update = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = update.getContentView();
        assertEquals("1.优化浏览体验\n2.修复已知问题", text(content, R.id.tv_content));
        assertEquals("最新版本号：V1.0", text(content, R.id.tv_version_name));
        assertEquals("最新版本大小：12.5M", text(content, R.id.tv_size));

        // Not on Wi-Fi: the user agrees to mobile data; with the system's downloader off, its settings open.
        content.findViewById(R.id.tv_sure).performClick();
        // The first confirm accepts mobile data; with no downloads-provider package installed, the
        // next dialog asks the user to enable it.
        confirm();
        assertEquals("系统下载服务禁用,请前往开启", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Confirming that dialog opens the system settings for the downloads provider, addressed
        // by its package URI.
        assertEquals("package:com.android.providers.downloads", shadowOf(main).getNextStartedActivity().getDataString());

        // Installing a PackageInfo for the downloads provider into the shadow package manager lets
        // the second attempt go ahead.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(main.getPackageManager()).installPackage(downloads);
        content.findViewById(R.id.tv_sure).performClick();
        confirm();
        assertEquals("正在下载安装包", latestToast());
        // Robolectric only records started services, so the test builds DownLoadService itself
        // from the recorded intent and runs its start command.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The id of the single queued request is kept so that the completion broadcasts below can
        // name it.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("http://app.market.example/apk/fentebex.apk", shadowOf(request).getUri().toString());
        // NETWORK_MOBILE must be among the allowed networks, because the user agreed to mobile
        // data.
        assertTrue((shadowOf(request).getAllowedNetworkTypes() & DownloadManager.Request.NETWORK_MOBILE) != 0);

        // Another app's finished download is not this update; this one's is checked (here: no APK, so it stops).
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        settle(100);
        // id + 1 is not this service's download, so the service keeps running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle(100);
        // Its own id makes the service check the download; with no APK file present, it stops
        // itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void chosenSkinColoursTheTabsAndTheFirstItemRestoresTheDefault() {
        logIn("13800000001", "secret");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.ll_mine);
        main.findViewById(R.id.iv_skin).performClick();
        // Position 1 is the second of the three skins: the mine tab's text and icon take its
        // colour, an unselected icon takes another, and the bottom bar loses its background.
        chooseSkin(main, 1);
        assertEquals(Color.parseColor("#d9483b"), ((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor());
        assertEquals(Color.parseColor("#d9483b"), pixel(main, R.id.iv_mine));
        assertEquals(Color.parseColor("#f6d5c8"), pixel(main, R.id.iv_find));
        assertNull(main.findViewById(R.id.ll_bottom_menu).getBackground());

        main.findViewById(R.id.iv_skin).performClick();
        // Position 0 restores the default: the mine icon comes from the my_hover mipmap again and
        // the bottom bar gets a background back.
        chooseSkin(main, 0);
        assertEquals(Color.parseColor("#59c9c2"), ((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor());
        assertEquals(R.mipmap.my_hover, shadowOf(main.findViewById(R.id.iv_mine).getBackground()).getCreatedFromResId());
        assertNotNull(main.findViewById(R.id.ll_bottom_menu).getBackground());
    }

    /** The colour of the skin image that a tab icon shows. */
    private static int pixel(MainActivity main, int id) {
        // Reads the top-left pixel; the cast throws ClassCastException unless the background is a
        // BitmapDrawable, so the helper only works while a skin image is shown.
        return ((BitmapDrawable) main.findViewById(id).getBackground()).getBitmap().getPixel(0, 0);
    }

    /** Picks a skin on the skin screen that the mine tab opened, then goes back to the main screen. */
    private void chooseSkin(MainActivity main, int position) {
        // The skin button started SkinActivity for a result; its intent is used both to build that
        // activity and later to hand the result back.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        final SkinActivity skins = Robolectric.buildActivity(SkinActivity.class, intent).setup().get();
        final GridView grid = skins.findViewById(R.id.gv_skin);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until all three skins are loaded before clicking one.
                return grid.getAdapter().getCount() == 3;
            }
        });
        grid.performItemClick(null, position, position);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The success toast is the sign that the chosen skin was applied.
                return "切换成功".equals(latestToast());
            }
        });
        skins.findViewById(R.id.ll_title_left).performClick();
        assertTrue(skins.isFinishing());
        // Robolectric does not route results between activities, so the skin screen's result code
        // is passed to main by hand, and the looper is idled so the result is applied.
        shadowOf(main).receiveResult(intent, shadowOf(skins).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginElsewhereShowsTheConflictDialogAndLogsOut() {
        logIn("13800000001", "secret");
        // Built through a controller so that the new intent can be delivered below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // A disconnect for a login on another device makes the app start MainActivity again.
        EMClient.getInstance().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // Delivering that intent shows the conflict dialog; the app and EMClient must already be
        // logged out before the user confirms.
        controller.newIntent(front);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号异常", shadowOf(dialog).getTitle().toString());
        assertFalse(((FenteBexApplication) main.getApplication()).isLogin());
        assertNull(EMClient.getInstance().getCurrentUser());
        confirm();
        next(JumpLoginActivity.class);
        // After the logout the mine fragment is gone and the find tab shows.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("mineFragment"));
        assertTrue(shown(main, "findFragment"));
    }

    /** The stand-in's version is the app's own, so no update offer comes in between. */
    @Test
    public void guideShowsOncePerVersion() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        settle(1500);
        start(MainActivity.class, null);
        // The guide popup appears asynchronously, so the test waits until one is showing.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        });
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View next = guide.getContentView().findViewById(R.id.iv_next);
        // Each tap on next moves one step: the release hint first, then the filter hint, and the
        // third tap closes the guide.
        next.performClick();
        assertEquals(View.VISIBLE, guide.getContentView().findViewById(R.id.iv_release).getVisibility());
        next.performClick();
        assertEquals(View.VISIBLE, guide.getContentView().findViewById(R.id.iv_filter).getVisibility());
        next.performClick();
        assertFalse(guide.isShowing());

        start(MainActivity.class, null);
        settle(1500);
        // The latest popup is still the very same object after a second start, so no new guide was
        // shown for this version.
        assertEquals(guide, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** However often the mine tab is shown again (login, back from the skins), a call opens one screen. */
    @Test
    public void incomingCallOpensOneCallScreen() {
        // Login, and then a skin result, each show the mine tab again before any call arrives;
        // callScreens must still count exactly one screen per call.
        MainActivity main = start(MainActivity.class, null);
        logIn("13800000001", "secret");
        settle(200);
        main.findViewById(R.id.iv_skin).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, SkinActivity.RESULT_CODE, null);
        // A video call must open VideoCallActivity, and the voice call below VoiceCallActivity.
        EMClient.getInstance().callManager().receiveIncomingCall(main, "13800000002", "video");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callScreens(main, VideoCallActivity.class));
        EMClient.getInstance().callManager().receiveIncomingCall(main, "13800000002", "voice");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callScreens(main, VoiceCallActivity.class));
    }

    /** Counts (and takes) the started screens of this type that answer an incoming call from 13800000002. */
    private static int callScreens(MainActivity main, Class<?> type) {
        int count = 0;
        // Drains every queued start, so screens of other types are used up too; each matching
        // screen must carry the caller's name and isComingCall set to true.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (new ComponentName(main, type).equals(intent.getComponent())) {
                assertEquals("13800000002", intent.getStringExtra("username"));
                assertTrue(intent.getBooleanExtra("isComingCall", false));
                count++;
            }
        }
        return count;
    }

    /** A skin's zip holds one folder; only that leading folder leaves the names. */
    @Test
    public void skinZipKeepsFileNamesThatContainTheFolderName() throws Exception {
        // The archive holds a folder entry "1/" and the file "1/guide01.png". The file's own name
        // contains "1", so removing every "1" would spoil it; removing only the leading folder
        // leaves guide01.png under skin/1.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "skin.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("1/"));
        out.putNextEntry(new ZipEntry("1/guide01.png"));
        // One byte is written so the entry has content.
        out.write(1);
        out.close();
        ZipUtil.UnZipFolder(zip.getPath(), dir + "/skin/1");
        assertTrue(new File(dir, "skin/1/guide01.png").exists());
    }

    private static void confirm() {
        // Clicks the positive button of the latest dialog, then idles the looper so work the
        // button posted has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(MainActivity main, String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is missing, not added or hidden counts as not shown.
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }
}
