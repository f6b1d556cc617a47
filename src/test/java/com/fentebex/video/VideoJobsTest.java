package com.fentebex.video;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.jumplogin.JumpLoginActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.video.InformationDetailActivity;
import com.fentebex.activity.video.VideoDetailActivity;
import com.fentebex.activity.video.VideoPlayActivity;
import com.fentebex.widget.LoadingListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video list, the video detail and the information detail.
 */
public class VideoJobsTest extends AppTest {

    @Test
    public void videoListShowsVideosThatOpenPlayDetailAndShare() {
        ListView list = videoTab();
        View row = list.getChildAt(0);
        assertEquals("《晚风》先导预告", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("120", ((TextView) row.findViewById(R.id.tv_read_count)).getText().toString());

        // The poster opens the player with the video's url, while the title opens the detail with
        // its id.
        row.findViewById(R.id.rl_poster_bg).performClick();
        assertEquals("http://app.videoshop.example/media/v1.mp4", next(VideoPlayActivity.class).getIntent().getStringExtra("url"));
        row.findViewById(R.id.tv_title).performClick();
        assertEquals("1", next(VideoDetailActivity.class).getIntent().getStringExtra("id"));

        row.findViewById(R.id.iv_more).performClick();
        ShareAction share = share();
        assertEquals("《晚风》先导预告", share.getTitle());
        assertEquals("http://app.videoshop.example/media/v1.mp4", share.getTargetUrl());
    }

    @Test
    public void videoDetailPlaysLikesCollectsAndShares() {
        // Logging in first lets the collect below be stored against this phone number.
        logIn("13800000002", "secret");
        final VideoDetailActivity detail = openDetail();
        assertEquals("预告片", text(detail, R.id.tv_type));
        assertEquals("15", text(detail, R.id.tv_like_count));
        assertEquals("城市与远方之间，一段关于等待的爱情。", text(detail, R.id.tv_introduce));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_play)).getAdapter().getCount());

        WebView webView = (WebView) detail.findViewById(R.id.webView);
        detail.findViewById(R.id.iv_play).performClick();
        // Play loads the video's url into the embedded WebView; onPageFinished is then called by
        // hand, and full screen is tapped only after that.
        assertEquals("http://app.videoshop.example/media/v1.mp4", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://app.videoshop.example/media/v1.mp4");
        detail.findViewById(R.id.iv_full_screen).performClick();
        assertEquals("http://app.videoshop.example/media/v1.mp4", next(VideoPlayActivity.class).getIntent().getStringExtra("url"));

        detail.findViewById(R.id.iv_like).performClick();
        // The on-screen count changes only after the reply, and the store's likenum shows the
        // server recorded the like: 15 becomes 16.
        waitUntil(() -> "16".equals(text(detail, R.id.tv_like_count)));
        assertEquals("点赞成功", latestToast());
        assertEquals("16", video("1").get("likenum"));

        detail.findViewById(R.id.iv_favorite).performClick();
        waitUntil(() -> "收藏成功".equals(latestToast()));
        assertEquals(R.mipmap.collect_on, image(detail, R.id.iv_favorite));
        // The collect record is matched by the logged-in phone number in mob and must point at
        // video 1.
        assertEquals("1", find("videoCollections", "mob", "13800000002").get("vid"));

        detail.findViewById(R.id.iv_share).performClick();
        ShareAction share = share();
        assertEquals("《晚风》先导预告", share.getTitle());
        assertEquals("城市与远方之间，一段关于等待的爱情。", share.getText());
    }

    @Test
    public void informationDetailShowsTheArticleRecordsTheVisitAndShares() {
        start(MainActivity.class, null); // the app's start caches the skin colour that the screen reads
        final InformationDetailActivity info = start(InformationDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class).putExtra("id", "2"));
        // Waiting for the shown count means the reply has been applied; the screen shows 21 while
        // the store's vBrowseNum later reaches 22, recording this visit.
        waitUntil(() -> "21".equals(text(info, R.id.tv_read_count)));
        assertEquals("《雾港》正式预告：悬疑升级", text(info, R.id.tv_title));
        assertTrue(text(info, R.id.tv_time).startsWith("2026-10-2"));
        assertEquals("http://app.shop.example/information/2.html", shadowOf((WebView) info.findViewById(R.id.wv_information)).getLastLoadedUrl());
        waitUntil(() -> "22".equals(find("information", "vid", "2").get("vBrowseNum")));

        info.findViewById(R.id.iv_right).performClick();
        assertEquals("http://app.shop.example/information/2.html", share().getTargetUrl());

        // the page has loaded; a pull reloads it, and its loading ends the spinner
        WebView page = (WebView) info.findViewById(R.id.wv_information);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) info.findViewById(R.id.swipeRefreshLayout);
        // The first progress of 100 ends the initial load; the pull asks for exactly one reload,
        // and the second progress of 100 stops the spinner.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        pull(refresh);
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tapsBeforeTheDetailHasArrivedDoNothing() {
        start(MainActivity.class, null); // the app's start caches the skin colour that the screens read
        VideoDetailActivity detail;
        // Every tap and popup click inside this block lands before either screen has its data; the
        // assertion below checks that none of them recorded a share.
        synchronized (server) { // the stand-in answers once the taps are done
            detail = start(VideoDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", "1"));
            detail.findViewById(R.id.iv_play).performClick();
            detail.findViewById(R.id.tv_more_information).performClick();
            detail.findViewById(R.id.iv_share).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wechat).performClick();
            InformationDetailActivity info = start(InformationDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class).putExtra("id", "2"));
            info.findViewById(R.id.iv_right).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wechat).performClick();
        }
        assertTrue(UMShareAPI.get(RuntimeEnvironment.getApplication()).getShares().isEmpty());
        // A final copy of detail is needed for use inside the lambda.
        final VideoDetailActivity loaded = detail;
        waitUntil(() -> "《晚风》先导预告".equals(text(loaded, R.id.tv_name)));
        // After the late reply arrives, the play icon is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void aLikeIsGivenOnceADay() {
        final VideoDetailActivity detail = openDetail();
        detail.findViewById(R.id.iv_like).performClick();
        waitUntil(() -> "16".equals(text(detail, R.id.tv_like_count)));
        // A second like on the same day is refused on the screen: the toast appears, and after
        // settling neither the store nor the screen goes past 16.
        detail.findViewById(R.id.iv_like).performClick();
        assertEquals("已经点赞过啦，迟点再来吧...", latestToast());
        settle(500);
        assertEquals("16", video("1").get("likenum"));
        assertEquals("16", text(detail, R.id.tv_like_count));
    }

    @Test
    public void collectAsksForLoginWhenLoggedOutAndUncollectsAnEarlierCollect() {
        VideoDetailActivity loggedOut = openDetail();
        // Without a login, collect opens the login screen.
        loggedOut.findViewById(R.id.iv_favorite).performClick();
        next(JumpLoginActivity.class);

        logIn("13800000001", "secret");
        final VideoDetailActivity detail = openDetail();
        // This user already has a collect for video 1 in the store, so the icon starts on; tapping
        // it removes the only record.
        waitUntil(() -> image(detail, R.id.iv_favorite) == R.mipmap.collect_on);
        detail.findViewById(R.id.iv_favorite).performClick();
        waitUntil(() -> "取消成功".equals(latestToast()));
        assertEquals(R.mipmap.collect, image(detail, R.id.iv_favorite));
        assertTrue(list("videoCollections").isEmpty());
    }

    @Test
    public void relatedAndMoreInformationOpenTheirItems() {
        final VideoDetailActivity detail = openDetail();
        final ListView main = ((LoadingListView) detail.findViewById(R.id.loadingListView)).getListView();
        // The detail's main list holds the related items; with two entries, selecting 1 scrolls
        // the last into view so that a child view exists to tap.
        waitUntil(() -> main.getAdapter().getCount() == 2);
        main.setSelection(1);
        settle(200);
        // The last visible child opens information 1.
        tap(main, main.getChildAt(main.getChildCount() - 1));
        assertEquals("1", next(InformationDetailActivity.class).getIntent().getStringExtra("id"));

        detail.findViewById(R.id.tv_more_information).performClick();
        final ListView more = ((LoadingListView) detail.findViewById(R.id.lv_more_information)).getListView();
        // The more-information list is filled by its own reply, so the wait needs its single row
        // to exist.
        waitUntil(() -> more.getChildCount() == 1);
        tap(more, more.getChildAt(0));
        assertEquals("1", next(InformationDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void videoListPagesAndAnEmptyRefreshEndsTheSpinner() {
        List<Map<String, Object>> videos = list("videos");
        // Nine copies, vids 4 to 12, join the three existing videos for twelve in all; scrolling
        // to row 9 makes the list fetch the rest.
        for (int i = 4; i <= 12; i++) {
            Map<String, Object> video = new HashMap<>(videos.get(0));
            video.put("vid", String.valueOf(i));
            video.put("title", "视频" + i);
            videos.add(video);
        }
        final ListView list = videoTab();
        list.setSelection(9);
        waitUntil(() -> list.getAdapter().getCount() == 12);

        // With the store emptied, a pull gets an empty reply, and the spinner must still stop.
        videos.clear();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((View) list.getParent()).findViewById(R.id.swipeRefreshLayout);
        // Scrolling to the top first lets the layout take the pull; settle lets the scroll finish.
        list.setSelection(0);
        settle(200);
        pull(refresh);
        assertTrue(refresh.isRefreshing());
        waitUntil(() -> !refresh.isRefreshing());
    }

    // ---- the paths a user takes

    private ListView videoTab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_video).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("videoFragment").getView();
        final ListView list = ((LoadingListView) tab.findViewById(R.id.loadingListView)).getListView();
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    private VideoDetailActivity openDetail() {
        // The visit count is read before opening so that the wait below can tell when the detail's
        // visit request has reached the store.
        final Object visits = video("1").get("browsenum");
        videoTab().getChildAt(0).findViewById(R.id.tv_title).performClick();
        final VideoDetailActivity detail = next(VideoDetailActivity.class);
        waitUntil(() -> "《晚风》先导预告".equals(text(detail, R.id.tv_name)));
        // the user reads the page while the visit is recorded (a like tapped before that reply
        // would have it read as the like's reply)
        waitUntil(() -> !visits.equals(video("1").get("browsenum")));
        // settle gives the visit reply time to be handled before the caller taps anything.
        settle(300);
        return detail;
    }

    /**
     * A popup must already be showing; its ll_wechat entry is tapped, the success toast is checked
     * and the newest recorded share is returned.
     */
    private ShareAction share() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_wechat).performClick();
        settle(100);
        List<ShareAction> shares = UMShareAPI.get(RuntimeEnvironment.getApplication()).getShares();
        assertEquals("分享成功", latestToast());
        return shares.get(shares.size() - 1);
    }

    /** A finger's tap on the list at the middle of the view. */
    private void tap(ListView list, View view) {
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // The view's window position minus the list's gives list-local coordinates; a row at y 300
        // in a list at y 100, 80 high, is touched at y 240.
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms at the same point, a short press the list handles as a
        // click; settle lets the work the click posts run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /** A finger's pull down from the top of the list. */
    private void pull(SwipeRefreshLayout layout) {
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Down at y 10, ten moves 60 px apart to y 610, then up there: a 600 px drag downward.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, x, 610, 0));
        // Robolectric draws no frames, so the spinner's settle animation is ended here as the
        // last frame would end it; the layout then tells its listener.
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(layout.getChildAt(1));
        } catch (ReflectiveOperationException e) {
            // A missing or failing method is turned into an AssertionError so the test fails at
            // this step.
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that Robolectric's shadow records for the ImageView's current
     * drawable, so icons can be compared with R.mipmap ids.
     */
    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) server.store().get(name);
    }

    /**
     * Linear scan returning the first record whose field equals value, or null when none does;
     * comparison uses String.equals, so only fields stored as strings can match.
     */
    private Map<String, Object> find(String name, String key, String value) {
        for (Map<String, Object> record : list(name)) {
            if (value.equals(record.get(key))) {
                return record;
            }
        }
        return null;
    }

    private Map<String, Object> video(String vid) {
        return find("videos", "vid", vid);
    }
}
