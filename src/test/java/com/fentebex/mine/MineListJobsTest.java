/*
 * Works through the mine tab's lists and pages with Robolectric, using the MineTab base class's
 * inherited helpers to sign in and open the tab and to reach the server's record lists. Each test
 * seeds or edits server records, drives screens by clicks, and waits for list loads with rows or
 * empty. It then checks both what is shown and what the server kept. rows reads the lv_list inside
 * any loading list and counts its rows without footers, so one helper serves releases,
 * participations and both favourite pages. deleteLowestThenTopShownRow checks deletion at both
 * edges of a list longer than the screen.
 */
package com.fentebex.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.mine.FavoriteActivity;
import com.fentebex.activity.mine.FeedBackActivity;
import com.fentebex.activity.mine.InvolveActivity;
import com.fentebex.activity.mine.MineReleaseActivity;
import com.fentebex.activity.mine.PerfectInformationActivity;
import com.fentebex.activity.mine.SettingActivity;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.util.store.ACache;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the mine tab's lists and pages: my releases, my participations, favourites, feedback and settings.
 */
public class MineListJobsTest extends MineTab {

    @Test
    public void myReleasesShowTheirReviewAndOpen() {
        mineTab("13800000001", false);
        mine.findViewById(R.id.ll_spon).performClick();
        MineReleaseActivity releases = next(MineReleaseActivity.class);
        // This user's releases load as five rows, one of them still in review.
        ListView list = rows(releases.findViewById(R.id.lv_release), 5);
        View inReview = findText(list, "审核中...");
        assertNotNull(findText(list, "审核通过"));
        list.performItemClick(inReview, list.getPositionForView(inReview), 0);
        Intent detail = shadowOf(releases).getNextStartedActivity();
        assertEquals(FindDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The in-review row opens the detail screen with its id and edit type "1".
        assertEquals("13", detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("editType"));
    }

    @Test
    public void myReleasesLoadPageByPageToTheEnd() {
        // Six copies of the second publication, with ids 100 to 105, raise this user's releases
        // from five to eleven.
        for (int i = 0; i < 6; i++) {
            Map<String, Object> pub = new HashMap<String, Object>(records("publications").get(1));
            pub.put("infoid", String.valueOf(100 + i));
            records("publications").add(pub);
        }
        mineTab("13800000001", false);
        View releases = start(MineReleaseActivity.class, null).findViewById(R.id.lv_release);
        // The first load shows eight of the eleven rows; selecting the last one loads the next
        // page up to eleven.
        ListView list = rows(releases, 8);
        list.setSelection(7);
        rows(releases, 11);
        // Reaching the end again loads nothing more, and after the pause the count is still eleven
        // with the end marker shown.
        list.setSelection(10);
        settle(1000);
        rows(releases, 11);
        assertEquals(View.VISIBLE, releases.findViewById(R.id.tv_end).getVisibility());
    }

    @Test
    public void myParticipationsOpenAndDelete() {
        mineTab("13800000001", false);
        mine.findViewById(R.id.ll_involve).performClick();
        InvolveActivity involve = next(InvolveActivity.class);
        ListView list = rows(involve.findViewById(R.id.lv_involve), 1);
        // The only participation row opens a detail screen with id "4".
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("4", shadowOf(involve).getNextStartedActivity().getStringExtra("id"));
        findText(list.getChildAt(0), "删除").performClick();
        toast("删除成功");
        rows(involve.findViewById(R.id.lv_involve), 0);
        // The remaining visit records are those with pkid 1 and 2.
        assertEquals(2, records("visits").size());
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(records("visits").get(0).get("pkid"), records("visits").get(1).get("pkid")));
    }

    @Test
    public void infoFavouritesOpenAndDelete() {
        mineTab("13800000001", false);
        mine.findViewById(R.id.ll_favorite).performClick();
        FavoriteActivity favorites = next(FavoriteActivity.class);
        ListView list = rows(favorites.findViewById(R.id.lv_favorite), 2);
        // The second favourite row opens id "4".
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("4", shadowOf(favorites).getNextStartedActivity().getStringExtra("id"));
        // Deleting the first row leaves only the collection for info 4 on the server.
        findText(list.getChildAt(0), "删除").performClick();
        toast("删除成功");
        rows(favorites.findViewById(R.id.lv_favorite), 1);
        assertEquals(1, records("collections").size());
        assertEquals("4", records("collections").get(0).get("infoid"));
    }

    @Test
    public void videoFavouritesPlayShareAndDelete() {
        mineTab("13800000001", false);
        mine.findViewById(R.id.ll_favorite).performClick();
        FavoriteActivity favorites = next(FavoriteActivity.class);
        // The video tab loads its own list in a second fragment.
        favorites.findViewById(R.id.tv_video_collect).performClick();
        ListView list = rows(videoPage(favorites), 1);
        View row = list.getChildAt(0);
        assertNotNull(findText(row, "《晚风》先导预告"));
        row.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(favorites).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
        // The play icon opens the web view with the video's media URL.
        assertEquals("http://app.videoshop.example/media/v1.mp4", play.getStringExtra("url"));
        row.findViewById(R.id.iv_more).performClick();
        popup().findViewById(R.id.ll_wechat).performClick();
        toast("分享成功");
        // The share request reached UMShareAPI with the video's title.
        assertEquals("《晚风》先导预告", UMShareAPI.get(favorites).getShares().get(0).getTitle());
        findText(row, "删除").performClick();
        toast("删除成功");
        rows(videoPage(favorites), 0);
        assertTrue(records("videoCollections").isEmpty());
    }

    @Test
    public void deletingAFavouriteThatIsGoneFails() {
        mineTab("13800000001", false);
        mine.findViewById(R.id.ll_favorite).performClick();
        FavoriteActivity favorites = next(FavoriteActivity.class);
        ListView list = rows(favorites.findViewById(R.id.lv_favorite), 2);
        // With the server's records gone, the delete request fails and the row stays in the list.
        records("collections").clear();
        findText(list.getChildAt(0), "删除").performClick();
        toast("删除失败");
        assertEquals(2, list.getCount());

        favorites.findViewById(R.id.tv_video_collect).performClick();
        list = rows(videoPage(favorites), 1);
        records("videoCollections").clear();
        findText(list.getChildAt(0), "删除").performClick();
        toast("删除失败");
        assertEquals(1, list.getCount());
    }

    @Test
    public void deletingTheLowestOrTopShownFavouriteRemovesIt() {
        // Eight copies with ids 100 to 107 give this user ten info favourites and nine video
        // favourites, more than one screen holds.
        for (int i = 0; i < 8; i++) {
            copy("publications", 1, "infoid", "10" + i);
            copy("collections", 0, "infoid", "10" + i);
            copy("videos", 0, "vid", "10" + i);
            copy("videoCollections", 0, "vid", "10" + i);
        }
        mineTab("13800000001", false);
        FavoriteActivity favorites = start(FavoriteActivity.class, null);
        deleteLowestThenTopShownRow(favorites.findViewById(R.id.lv_favorite), 10);
        favorites.findViewById(R.id.tv_video_collect).performClick();
        deleteLowestThenTopShownRow(videoPage(favorites), 9);
    }

    @Test
    public void emptyListsShowTheirPicture() {
        // A user without releases, after one with, sees none of the first user's rows.
        mineTab("13800000001", false);
        // Loads the first user's five releases so the next list can prove it does not reuse them.
        rows(start(MineReleaseActivity.class, null).findViewById(R.id.lv_release), 5);
        mineTab("13800000004", false);
        View releases = start(MineReleaseActivity.class, null).findViewById(R.id.lv_release);
        empty(releases);
        // Besides the empty picture, no rows from the first user remain.
        rows(releases, 0);
        empty(start(InvolveActivity.class, null).findViewById(R.id.lv_involve));
        FavoriteActivity favorites = start(FavoriteActivity.class, null);
        empty(favorites.findViewById(R.id.lv_favorite));
        favorites.findViewById(R.id.tv_video_collect).performClick();
        empty(videoPage(favorites));
    }

    @Test
    public void feedback() {
        mineTab("13800000001", false);
        mine.findViewById(R.id.ll_opinion).performClick();
        FeedBackActivity feedback = next(FeedBackActivity.class);
        // Submitting with no text is refused with a prompt to fill in an opinion.
        feedback.findViewById(R.id.ll_title_right).performClick();
        assertEquals("请填写您的意见", latestToast());
        ((EditText) feedback.findViewById(R.id.et_content).findViewById(R.id.et_input)).setText("希望增加夜间模式");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("linxiao@example.com");
        feedback.findViewById(R.id.ll_title_right).performClick();
        toast("提交成功");
        assertTrue(feedback.isFinishing());
        // The first feedback record holds the user's phone, the text and the contact as typed.
        Map<String, Object> sent = records("feedback").get(0);
        assertEquals("13800000001", sent.get("mob"));
        assertEquals("希望增加夜间模式", sent.get("infodata"));
        assertEquals("linxiao@example.com", sent.get("contact"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settings() throws Exception {
        mineTab("13800000001", false);
        // Writes a 1024 × 1024 byte file into Glide's photo cache, which the settings page reports
        // as 1.00M.
        File glideCache = Glide.getPhotoCacheDir(main);
        glideCache.mkdirs();
        FileOutputStream image = new FileOutputStream(new File(glideCache, "cached"));
        image.write(new byte[1024 * 1024]);
        image.close();
        mine.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = next(SettingActivity.class);
        ACache cache = ACache.get(settings);

        settings.findViewById(R.id.rl_load_type).performClick();
        // Choosing this load type stores "4" and renames the find tab's title.
        pick("演员");
        assertEquals("演员", text(settings, R.id.tv_load_type));
        assertEquals("4", cache.getAsString("loadType"));
        View find = start(MainActivity.class, null).getSupportFragmentManager().findFragmentByTag("findFragment").getView();
        assertEquals("人才", text(find, R.id.tv_title_name));

        // Checking the box stores "1" under isLoadPhotoInWifi.
        settings.findViewById(R.id.cb_load_photo).performClick();
        assertEquals("1", cache.getAsString("isLoadPhotoInWifi"));
        // Then server images load on Wi-Fi only; off it (Robolectric's mobile network) they keep the placeholder.
        ConnectivityManager network = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = network.getActiveNetworkInfo();
        // On Wi-Fi the head image must leave its placeholder once the server image loads.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final ImageView head = (ImageView) start(PerfectInformationActivity.class, null).findViewById(R.id.iv_head_img);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(head.getDrawable()).getCreatedFromResId() != R.mipmap.no_picture;
            }
        });
        // Back on the saved mobile network, a new page keeps the placeholder after 300 ms.
        shadowOf(network).setActiveNetworkInfo(mobile);
        ImageView offWifi = (ImageView) start(PerfectInformationActivity.class, null).findViewById(R.id.iv_head_img);
        settle(300);
        assertEquals(R.mipmap.no_picture, shadowOf(offWifi.getDrawable()).getCreatedFromResId());

        assertEquals("1.00M", text(settings, R.id.tv_cache_size));
        // Clearing the cache after confirmation empties Glide's directory, so the size reads
        // 0.00M.
        settings.findViewById(R.id.rl_clear_cache).performClick();
        confirm();
        assertEquals("0.00M", text(settings, R.id.tv_cache_size));

        settings.findViewById(R.id.rl_check_version).performClick();
        // The server's version matches the app's, so the check reports it is up to date.
        toast("当前已是最新版本");
        ((Map<String, Object>) server.store().get("version")).put("version", "2");
        // After the server's version is set to "2", the check shows an update popup with a confirm
        // button.
        settings.findViewById(R.id.rl_check_version).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow update = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return update != null && update.isShowing() && update.getContentView().findViewById(R.id.tv_sure) != null;
            }
        });
    }

    // ---- helpers

    private static View videoPage(Activity favorites) {
        // The video favourites page is the second fragment in FavoriteActivity's manager, which
        // depends on the order the fragments were added.
        return ((FavoriteActivity) favorites).getSupportFragmentManager().getFragments().get(1).getView();
    }

    /** Waits until the loading list under root holds the count of rows; returns its ListView. */
    private ListView rows(View root, final int count) {
        // Every loading list holds its rows in a ListView with this id.
        final ListView list = (ListView) root.findViewById(R.id.lv_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Footers are left out of the count because reaching the end adds one.
                return list.getCount() - list.getFooterViewsCount() == count;
            }
        });
        return list;
    }

    /**
     * Appends a shallow copy of the record at index, with the one key set to the new value.
     */
    private void copy(String records, int index, String key, String value) {
        Map<String, Object> record = new HashMap<String, Object>(records(records).get(index));
        record.put(key, value);
        records(records).add(record);
    }

    /** Deletes the lowest row shown with more below it, then the top row shown at the list's end; each goes. */
    private void deleteLowestThenTopShownRow(View root, int count) {
        ListView list = rows(root, count);
        // The list must be longer than the screen, so the last row is not shown.
        assertTrue(list.getLastVisiblePosition() < count - 1);
        // The last child is the lowest row shown, which has more rows below it.
        findText(list.getChildAt(list.getChildCount() - 1), "删除").performClick();
        toast("删除成功");
        rows(root, count - 1);
        // After one deletion the last row is at count - 2.
        list.setSelection(count - 2);
        settle(500);
        list.scrollListBy(list.getHeight()); // on to the footer that reaching the last row adds
        settle(500);
        // The list is now scrolled to its end with its top row off position 0.
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() == list.getCount() - 1);
        // Deletes the top row shown while the list sits at its end.
        findText(list.getChildAt(0), "删除").performClick();
        rows(root, count - 2);
        settle(500);
        // Every row left must be fully opaque, so the deletion leaves no faded row behind.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(1f, list.getChildAt(i).getAlpha(), 0f);
        }
    }

    private void empty(View loadingList) {
        // The empty picture shows once the load returns no rows.
        final View picture = loadingList.findViewById(R.id.iv_empty_bg);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getVisibility() == View.VISIBLE;
            }
        });
    }
}
