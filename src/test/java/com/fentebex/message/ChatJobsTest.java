/*
 * Exercises messaging as a logged-in user: the conversation list on the message tab, the visitor
 * list, ChatActivity's text, copy, delete and file entries, and voice and video calls in both
 * directions. EMClient's chat and call managers hand in what the other side sends, and the tests
 * wait until the screens show it. openMessageTab keeps the MainActivity controller in fields, so
 * that openChat can stop it while a chat covers it and backToMain can restart it. Views are mostly
 * found by their text or their type, through recursive searches from the window's decor view.
 */
package com.fentebex.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.call.MyChronometer;
import com.fentebex.activity.call.VideoCallActivity;
import com.fentebex.activity.call.VoiceCallActivity;
import com.fentebex.activity.chat.ChatActivity;
import com.fentebex.activity.find.PersonHomePageActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.message.VisitActivity;
import com.fentebex.application.FenteBexApplication;
import com.fentebex.bean.find.FindBean;
import com.fentebex.util.store.ACache;
import com.fentebex.widget.LoadingListView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.EaseConversationList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conversations, visitors, chat, voice and video calls, run from the message tab as a
 * logged-in user does, with the chat stand-in handing in what the other side sends.
 */
public class ChatJobsTest extends AppTest {
    /**
     * Numbers used as chat user names: ME logs in, CHEN and WANG send messages, and STRANGER is a
     * sender with no profile on the server.
     */
    private static final String ME = "13800000001", CHEN = "13800000002", WANG = "13800000003", STRANGER = "13900000009";

    /**
     * Both fields are set by openMessageTab, which every test calls, directly or through openChat,
     * before using main.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    /** Starts the main screen, logs in (the mine tab opens and loads the profile) and opens the message tab. */
    private void openMessageTab(String phone) {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        logIn(phone, "secret");
        // Waits until the application holds the loaded profile, so the message tab opens for a
        // logged-in user.
        waitUntil(() -> ((FenteBexApplication) main.getApplication()).getUserInfoBean() != null);
        main.findViewById(R.id.ll_message).performClick();
        settle(300);
    }

    private EaseConversationList conversations() {
        // The first EaseConversationList found below fl_contact.
        return find(main.findViewById(R.id.fl_contact), EaseConversationList.class);
    }

    /**
     * Logs in, gets a message from the given user and opens it from the message tab; the main screen
     * is stopped while the chat covers it, as on a device (its message listener is then removed).
     */
    private ChatActivity openChat(String from, String text, String name) {
        openMessageTab(ME);
        EMClient.getInstance().chatManager().receiveTextMessage(from, text);
        waitUntil(() -> conversations().getChildCount() == 1 && findText(conversations(), name) != null);
        // Only one conversation exists, so row 0 is the sender's.
        conversations().performItemClick(conversations().getChildAt(0), 0, 0);
        // The main screen is paused and stopped after the tap, as it would be once the chat covers
        // it.
        mainController.pause().stop();
        ChatActivity chat = next(ChatActivity.class);
        settle(300);
        return chat;
    }

    private void backToMain(Activity top) {
        // Finishing the top screen and restarting main brings main back to the front; the settle
        // lets its resumed work run.
        top.finish();
        mainController.restart().resume();
        settle(300);
    }

    /** The intent of the activity started last, which must be of this type. */
    private static Intent started(Class<? extends Activity> type) {
        // Takes the next start off the queue, so each call uses one start; with no start queued,
        // the null intent throws NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the extend-menu item of the chat input that shows this name. */
    private static void tapMenuItem(Activity chat, String name) {
        // The menu item is the parent of the view that shows its label; if it is hidden, the "+"
        // button opens the extend menu first.
        View item = (View) findText(root(chat), name).getParent();
        if (!item.isShown()) {
            findText(root(chat), "+").performClick();
        }
        item.performClick();
    }

    /** Long-presses the bubble that shows this text and picks the ChatDialog entry. */
    private static void longPressAndPick(Activity chat, String bubble, String entry) {
        findText(root(chat), bubble).performLongClick();
        // The entry is looked for in the window of the latest dialog, which the long press opened.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry).performClick();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search: the root itself is checked first, then each child from left to
        // right; null comes back when nothing matches. For example, from a chat's decor view with
        // one EditText, that input field is returned.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void messageTabListsConversationsNewestFirstAndOpensTheChat() {
        openMessageTab(ME);
        EMClient.getInstance().chatManager().receiveTextMessage(CHEN, "你好");
        EMClient.getInstance().chatManager().receiveTextMessage(WANG, "在吗");
        // Neither sender is cached yet: their names come through user/phonearr.
        waitUntil(() -> findText(conversations(), "陈默") != null && findText(conversations(), "王磊") != null);
        // The newest conversation, WANG's, received second, must be at row 0.
        assertEquals(2, conversations().getCount());
        assertNotNull(findText(conversations().getChildAt(0), "王磊"));
        // The message badge reads 2, one unread message from each of the two senders.
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_message_count)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_visitor_count)).getText().toString());
        waitUntil(() -> main.findViewById(R.id.iv_no_contact).getVisibility() == View.GONE);

        conversations().performItemClick(conversations().getChildAt(0), 0, 0);
        // The chat receives a FindBean carrying the sender's number in mob and the sender's name
        // in myName.
        FindBean info = (FindBean) started(ChatActivity.class).getSerializableExtra("info");
        assertEquals(WANG, info.mob);
        assertEquals("王磊", info.myName);
    }

    @Test
    public void uncachedConversationIsFetchedAndDeletingUpdatesTheBadge() {
        openMessageTab(ME);
        EMClient.getInstance().chatManager().receiveTextMessage(CHEN, "你好");
        EMClient.getInstance().chatManager().receiveTextMessage(WANG, "在吗");
        waitUntil(() -> findText(conversations(), "陈默") != null && findText(conversations(), "王磊") != null);

        // With CHEN's cache entry removed, tapping the row must fetch the profile before the chat
        // starts, so the test waits until a start with a component is queued.
        ACache.get(main).remove(CHEN);
        conversations().performItemClick(conversations().getChildAt(1), 1, 1);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent() != null);
        assertEquals("陈默", ((FindBean) started(ChatActivity.class).getSerializableExtra("info")).myName);
        // 王磊's conversation, cached, opened next carries none of 陈默's profile.
        conversations().performItemClick(conversations().getChildAt(0), 0, 0);
        FindBean wang = (FindBean) started(ChatActivity.class).getSerializableExtra("info");
        assertEquals("王磊", wang.myName);
        // The head photo checked here must not be CHEN's, so no profile leaks from the earlier
        // fetch.
        assertNotEquals("/upload/head/u2.jpg", wang.headPhoto);

        TextView badge = (TextView) main.findViewById(R.id.tv_message_count);
        // Two deletions: after the first the badge reads "1"; after the second, left is null, so
        // the text is not checked, but the badge must then be GONE.
        for (String left : new String[]{"1", null}) {
            conversations().getChildAt(0).performLongClick();
            // The long press opens an AlertDialog whose first list item is the delete entry.
            ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("删除该聊天", menu.getAdapter().getItem(0).toString());
            menu.performItemClick(null, 0, 0);
            settle(300);
            if (left != null) {
                assertEquals(left, badge.getText().toString());
            }
        }
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, conversations().getCount());
        // Deleting removes the conversations from EMClient as well, not only from the list.
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_contact).getVisibility());
    }

    /** A sender the server does not know, and a profile that comes back after the user left: nothing crashes. */
    @Test
    public void unknownSenderAndLateProfileCrashNothing() {
        openMessageTab(ME);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught errors on any thread are collected, and the finally block restores the old
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            EMClient.getInstance().chatManager().receiveTextMessage(STRANGER, "你好");
            // A row for the unknown sender must appear and open without crashing, though no
            // profile is found.
            waitUntil(() -> conversations().getCount() == 1);
            conversations().performItemClick(conversations().getChildAt(0), 0, 0);
            settle(300);

            EMClient.getInstance().chatManager().receiveTextMessage(CHEN, "你好");
            waitUntil(() -> findText(conversations(), "陈默") != null);
            ACache.get(main).remove(CHEN);
            // The stand-in answers the profile only once the user has left the main screen.
            synchronized (server) {
                conversations().performItemClick(conversations().getChildAt(0), 0, 0);
                // Main is destroyed, not just stopped, so the profile reply arrives after the
                // screen is gone.
                mainController.pause().stop().destroy();
            }
            settle(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list is required; any recorded error shows in the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void emptyConversationAndVisitorListsShowTheirImages() {
        // WANG has no conversations, so the empty-conversation image shows; the visit screen then
        // shows bg_no_visitors once its loading ends.
        openMessageTab(WANG);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_contact).getVisibility());
        main.findViewById(R.id.rl_visit).performClick();
        VisitActivity visit = next(VisitActivity.class);
        ImageView empty = (ImageView) visit.findViewById(R.id.iv_empty_bg);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.bg_no_visitors, shadowOf(empty.getDrawable()).getCreatedFromResId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void visitorsPageOpenTheHomePageOrTheChatAndLeavingAsksTheCountAgain() {
        // Eight read visits by CHEN to ME are added, their times falling by one each, before the
        // main screen asks for the counts.
        List<Object> visits = (List<Object>) server.store().get("visits");
        for (int i = 0; i < 8; i++) {
            Map<String, Object> visit = new HashMap<>();
            visit.put("pkid", String.valueOf(10 + i));
            visit.put("visitor", CHEN);
            visit.put("mob", ME);
            visit.put("infoid", String.valueOf(i));
            visit.put("times", "1");
            visit.put("time", String.valueOf(1791000000000L - i));
            visit.put("read", "1");
            visits.add(visit);
        }
        openMessageTab(ME);
        TextView count = (TextView) main.findViewById(R.id.tv_visitor_count);
        waitUntil(() -> "2".contentEquals(count.getText()));
        main.findViewById(R.id.rl_visit).performClick();
        // Peeking leaves the start in the queue for next while keeping its intent, which is needed
        // later to hand the visit screen's result to main.
        Intent visitIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        VisitActivity visit = next(VisitActivity.class);
        ListView list = ((LoadingListView) visit.findViewById(R.id.lv_visit)).getListView();
        waitUntil(() -> list.getCount() == 8 && list.getChildCount() > 0);
        assertNotNull(findText(list.getChildAt(0), "王磊|演员"));

        // Tapping a row opens WANG's home page, and the row's chat button opens a chat with WANG.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(WANG, ((FindBean) started(PersonHomePageActivity.class).getSerializableExtra("personInfo")).mob);
        findText(list.getChildAt(0), "聊天").performClick();
        FindBean info = (FindBean) started(ChatActivity.class).getSerializableExtra("info");
        assertEquals(WANG, info.mob);
        assertEquals("王磊", info.myName);

        // Selecting the last of the 8 rows loads the next page, bringing the list to 10.
        list.setSelection(7);
        waitUntil(() -> list.getCount() == 10);

        visit.findViewById(R.id.ll_title_left).performClick();
        // Back sets result code 5; Robolectric does not deliver it, so the test passes it to main
        // by hand.
        assertEquals(5, shadowOf(visit).getResultCode());
        shadowOf(main).receiveResult(visitIntent, 5, null);
        // The visit list marked the visits seen, so the count asked again is 0 and hidden.
        waitUntil(() -> count.getVisibility() == View.GONE);
    }

    @Test
    public void chatShowsTheConversationSendsAndReceivesText() {
        ChatActivity chat = openChat(CHEN, "你好", "陈默");
        assertNotNull(findText(root(chat), "陈默"));
        assertNotNull(findText(root(chat), "你好"));

        // The first EditText found is the chat input.
        find(root(chat), EditText.class).setText("明天见");
        findText(root(chat), "发送").performClick();
        waitUntil(() -> findText(root(chat), "明天见") != null);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(CHEN);
        // The sent text becomes the conversation's last message in EMClient.
        assertEquals("明天见", ((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());

        EMClient.getInstance().chatManager().receiveTextMessage(CHEN, "好的");
        waitUntil(() -> findText(root(chat), "好的") != null);
        // A message received while the chat is open counts as read, so the unread count is 0 and
        // the badge is hidden back on main.
        assertEquals(0, conversation.getUnreadMsgCount());
        backToMain(chat);
        assertEquals(View.GONE, main.findViewById(R.id.tv_message_count).getVisibility());
    }

    /** Turned (recreated), the chat holds one chat, still with the same user. */
    @Test
    public void turnedChatKeepsOneChatWithTheSameUser() {
        Intent intent = openChat(CHEN, "你好", "陈默").getIntent();
        // The chat is built from the same intent and recreated; its container must still hold
        // exactly one child.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().recreate().get();
        settle(300);
        assertEquals(1, ((ViewGroup) chat.findViewById(R.id.container)).getChildCount());
        assertNotNull(findText(root(chat), "陈默"));
    }

    @Test
    public void chatLongPressCopiesOrDeletesAndTheFileEntrySendsAFile() throws IOException {
        ChatActivity chat = openChat(CHEN, "你好", "陈默");
        longPressAndPick(chat, "你好", "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the text of the bubble on the clipboard.
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tapMenuItem(chat, "文件");
        // The file entry asks for content with ACTION_GET_CONTENT; the test answers with a file:
        // URI to a 3-byte file in the cache.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(chat.getCacheDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(CHEN);
        waitUntil(() -> conversation.getLastMessage().getBody() instanceof EMNormalFileMessageBody);
        assertEquals("plan.pdf", ((EMNormalFileMessageBody) conversation.getLastMessage().getBody()).getFileName());
        longPressAndPick(chat, "[文件] plan.pdf", "复制");
        // Copying a file bubble fails, and the failure toast shows.
        assertEquals("复制失败", latestToast());

        longPressAndPick(chat, "你好", "删除");
        // Deleting the greeting leaves one message, the file.
        assertEquals(1, conversation.getAllMessages().size());
        settle(100);
        assertNull(findText(root(chat), "你好"));

        // The other side's avatar opens their home page; one's own does nothing.
        ViewGroup fileRow = (ViewGroup) findText(root(chat), "[文件] plan.pdf").getParent();
        Intent before = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Child 1 of one's own file row is the avatar; tapping it starts nothing, so the peeked
        // start is still the same object.
        fileRow.getChildAt(1).performClick();
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // A reply from CHEN adds an incoming row; its child 0 is the other side's avatar, and
        // tapping it must open CHEN's home page.
        EMClient.getInstance().chatManager().receiveTextMessage(CHEN, "看到了");
        waitUntil(() -> findText(root(chat), "看到了") != null);
        ((ViewGroup) findText(root(chat), "看到了").getParent()).getChildAt(0).performClick();
        assertEquals(CHEN, ((FindBean) started(PersonHomePageActivity.class).getSerializableExtra("personInfo")).mob);
    }

    @Test
    public void chatCallEntriesCallTheUserAndIncomingCallsOpenTheirScreen() {
        ChatActivity chat = openChat(CHEN, "你好", "陈默");
        tapMenuItem(chat, "语音通话");
        VoiceCallActivity voice = next(VoiceCallActivity.class);
        // Robolectric's window manager leaves the window hidden; shown as on a device, its timer ticks.
        root(voice).getViewRootImpl().dispatchAppVisibility(true);
        assertEquals(CHEN, voice.getIntent().getStringExtra("username"));
        settle(200);
        // Before any answer, the call screen shows its connecting text.
        assertNotNull(findText(root(voice), "正在连接对方..."));
        // The called user answers: the call is timed past the no-answer timeout until hung up.
        EMClient.getInstance().callManager().answerOutgoingCall();
        // Idling six seconds passes the no-answer timeout; since the call was answered, the screen
        // stays open and the timer has moved past 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(findText(root(voice), "通话中"));
        assertNotEquals("00:00", find(root(voice), MyChronometer.class).getText().toString());
        assertFalse(voice.isFinishing());
        findText(root(voice), "挂断").performClick();
        assertTrue(voice.isFinishing());
        tapMenuItem(chat, "视频通话");
        // The default here is true, so only an explicit false passes: this video call is outgoing.
        assertFalse(next(VideoCallActivity.class).getIntent().getBooleanExtra("isComingCall", true));

        backToMain(chat);
        EMClient.getInstance().callManager().receiveIncomingCall(main, WANG, "video");
        settle(200);
        // Back on main, an incoming video call from WANG opens VideoCallActivity with WANG as the
        // user name.
        VideoCallActivity video = next(VideoCallActivity.class);
        assertEquals(WANG, video.getIntent().getStringExtra("username"));
        findText(root(video), "接听").performClick();
        settle(200);
        assertNotNull(findText(root(video), "通话中"));
        findText(root(video), "挂断").performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void unansweredAndRejectedCallsCloseTheirScreen() {
        ChatActivity chat = openChat(CHEN, "你好", "陈默");
        tapMenuItem(chat, "语音通话");
        VoiceCallActivity outgoing = next(VoiceCallActivity.class);
        // The same six seconds with no answer close the outgoing screen and show the no-answer
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(outgoing.isFinishing());
        assertEquals("对方无应答", latestToast());

        backToMain(chat);
        EMClient.getInstance().callManager().receiveIncomingCall(main, WANG, "voice");
        settle(200);
        VoiceCallActivity incoming = next(VoiceCallActivity.class);
        // The default here is false, so only an explicit true passes: this call is incoming.
        assertTrue(incoming.getIntent().getBooleanExtra("isComingCall", false));
        findText(root(incoming), "拒绝").performClick();
        assertTrue(incoming.isFinishing());
    }
}
