/*
 * Drives the app's find tab under Robolectric against a local StandInServer loaded from a JSON
 * file, then checks both the views and the server's in-memory store. Each test starts activities,
 * waits on asynchronous loads by polling view state, and reads or edits the store's publications,
 * collections and visits lists through record, so server-side changes show up on the next load.
 * The static helpers (list, rows, row, text, pull, clickPopupItem, latestPopup) are shared with
 * IssueJobsTest, so their lookups by fragment tag, view id and popup child order must suit both.
 * Many assertions depend on the order and counts of the records in that JSON file.
 */
package com.fentebex.find;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.chat.ChatActivity;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.activity.find.PersonHomePageActivity;
import com.fentebex.activity.jumplogin.JumpLoginActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.preview.ViewPagerActivity;
import com.fentebex.activity.release.ReleaseAreaActivity;
import com.fentebex.application.FenteBexApplication;
import com.fentebex.fragment.find.HeatestFragment;
import com.fentebex.fragment.find.NewestFragment;
import com.fentebex.fragment.find.RecommendFragment;
import com.fentebex.util.file.FileUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find tab's jobs against the stand-in backend: browse, category, filter, detail, collect,
 * chat, edit, share, home page and photo preview.
 */
public class FindJobsTest extends AppTest {

    @Test
    public void browseTabsPagesRefreshesAndShowsTheCachedPage() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ListView recommend = list(main, RecommendFragment.class);
        // The recommend tab's first page holds 10 rows. Selecting the last loaded row asks for the
        // next page, and the count reaching 12 shows that page held two more posts.
        waitUntil(() -> rows(recommend) == 10);
        assertEquals("[项目]都市爱情电影《晚风》", text(row(recommend, 0), R.id.tv_name));
        recommend.setSelection(9);
        waitUntil(() -> rows(recommend) == 12);
        recommend.setSelection(11);
        // Position 12 is one past the 12 rows, so getView returns the footer. Its tv_end turns
        // visible once the server has no further page.
        waitUntil(() -> row(recommend, 12).findViewById(R.id.tv_end).getVisibility() == View.VISIBLE);

        // Editing the store directly proves that the pull refetches rather than reusing the shown
        // rows. The value 999 only appears if page one is loaded again, and the count falls back
        // from 12 to 10 because a refresh replaces the loaded pages with page one.
        publication("1").put("visitTimes", "999");
        recommend.setSelection(0);
        pull(recommend.getParent());
        waitUntil(() -> rows(recommend) == 10 && "999".equals(text(row(recommend, 0), R.id.tv_read_count)));

        // The heat and newest tabs each load their own 8 rows, so the tabs hold separate lists.
        main.findViewById(R.id.ll_heat).performClick();
        waitUntil(() -> rows(list(main, HeatestFragment.class)) == 8);
        main.findViewById(R.id.ll_newest).performClick();
        ListView newest = list(main, NewestFragment.class);
        waitUntil(() -> rows(newest) == 8);
        assertEquals("[动态]林晓", text(row(newest, 0), R.id.tv_name));

        // With the server's publications emptied, a new MainActivity still shows 10 rows carrying
        // the updated 999. The first page therefore comes from a local cache, and the settle gives
        // the empty response time to arrive without replacing those rows.
        server.store().put("publications", new ArrayList<>());
        ListView cached = list(start(MainActivity.class, null), RecommendFragment.class);
        settle(1000);
        assertEquals(10, rows(cached));
        assertEquals("999", text(row(cached, 0), R.id.tv_read_count));
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        ListView recommend = list(start(MainActivity.class, null), RecommendFragment.class);
        waitUntil(() -> rows(recommend) == 10);
        // The port is kept so that the restarted server listens where the app already sends its
        // requests.
        int port = server.port();
        // While the server is down, the load-more request for page two fails, and settle lets that
        // failure be handled.
        server.stop();
        recommend.setSelection(9);
        settle(300);
        server = StandInServer.start(port, "stubs/server/data.json");
        // Selecting row 9 again must send the same page request. Reaching 12 rows shows the failed
        // page was not counted as loaded.
        recommend.setSelection(9);
        waitUntil(() -> rows(recommend) == 12);
    }

    @Test
    public void rowsShowEachFeatureAndTheExpiredBadge() {
        ListView recommend = list(start(MainActivity.class, null), RecommendFragment.class);
        waitUntil(() -> rows(recommend) == 10);
        // Rows 3, 8 and 9 follow the JSON file's order. A recruit shows the performer block with
        // its daily salary, a venue for rent shows the area salary, and of these only row 9
        // carries the expired badge.
        View recruit = row(recommend, 3);
        assertEquals("[招募]男主角", text(recruit, R.id.tv_name));
        assertEquals("￥800元/天", text(recruit, R.id.tv_performer_salary));
        assertEquals(View.VISIBLE, recruit.findViewById(R.id.ll_performer).getVisibility());
        View hire = row(recommend, 8);
        assertEquals("[出租]300平摄影棚", text(hire, R.id.tv_name));
        assertEquals("￥5000元/天", text(hire, R.id.tv_area_salary));
        assertEquals(View.GONE, hire.findViewById(R.id.iv_expired).getVisibility());
        assertEquals(View.VISIBLE, row(recommend, 9).findViewById(R.id.iv_expired).getVisibility());

        // A recycled row keeps no author or expired badge of the row it showed before.
        assertEquals("", text(recommend.getAdapter().getView(1, row(recommend, 2), recommend), R.id.tv_ip_author));
        recommend.setSelection(9);
        waitUntil(() -> rows(recommend) == 12);
        // Row 9's view, which shows the badge, is passed back as convertView for position 11. The
        // GONE badge therefore proves the adapter resets the badge for every post.
        View movement = recommend.getAdapter().getView(11, row(recommend, 9), recommend);
        assertEquals("[动态]林晓", text(movement, R.id.tv_name));
        assertEquals(View.GONE, movement.findViewById(R.id.iv_expired).getVisibility());
    }

    @Test
    public void categoryAndFiltersReloadTheTabs() {
        MainActivity main = start(MainActivity.class, null);
        ListView recommend = list(main, RecommendFragment.class);
        waitUntil(() -> rows(recommend) == 10);
        main.findViewById(R.id.ll_newest).performClick();
        // A second MainActivity is started and switched to its newest tab too, so the category
        // change below runs while another instance's find tab also exists.
        start(MainActivity.class, null).findViewById(R.id.ll_newest).performClick();
        // ll_center opens the category popup, and clickPopupItem picks the entry by its trimmed
        // text. The 场地 category leaves 2 rows and renames the title bar.
        main.findViewById(R.id.ll_center).performClick();
        clickPopupItem("场地");
        waitUntil(() -> rows(recommend) == 2);
        assertEquals("场地", text(main.findViewById(R.id.view_title), R.id.tv_title_name));

        // Sorting by rent from high to low keeps the same 2 rows but reverses their order, so the
        // wait checks both the count and the first name.
        main.findViewById(R.id.ll_filter).performClick();
        clickPopupItem("租金由高到低");
        waitUntil(() -> rows(recommend) == 2 && "[求租]江南古镇外景".equals(text(row(recommend, 0), R.id.tv_name)));

        main.findViewById(R.id.ll_filter).performClick();
        // The filters apply on top of the category: 已过期 leaves 1 row, and 场地出租 then leaves none.
        // An empty result must show the empty background and stop the refresh spinner.
        clickPopupItem("已过期");
        waitUntil(() -> rows(recommend) == 1);
        main.findViewById(R.id.ll_filter).performClick();
        clickPopupItem("场地出租");
        waitUntil(() -> recommend.getRootView().findViewById(R.id.iv_empty_bg).isShown());
        assertFalse(((SwipeRefreshLayout) recommend.getParent()).isRefreshing());
        // The newest and heat tabs receive the same choice. Their empty background sits in the
        // frame two levels above each list.
        for (Class<?> tab : new Class<?>[] {NewestFragment.class, HeatestFragment.class}) {
            View frame = (View) list(main, tab).getParent().getParent();
            waitUntil(() -> frame.findViewById(R.id.iv_empty_bg).getVisibility() == View.VISIBLE);
        }

        main.findViewById(R.id.ll_center).performClick();
        // 全部 drops the category, and the recommend tab goes back to 10 rows.
        clickPopupItem("全部");
        waitUntil(() -> rows(recommend) == 10);
    }

    @Test
    public void afterARecreationTheCategoryReloadsTheShownTabs() {
        // The controller is kept so that the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.ll_newest).performClick();
        waitUntil(() -> rows(list(controller.get(), NewestFragment.class)) == 8);
        // put returns the previous list. It is kept so it can be restored after the recreated
        // newest tab has loaded from the emptied store.
        Object publications = server.store().put("publications", new ArrayList<>());
        // After recreation the newest tab must still be the shown page and must load again, so it
        // shows the empty background.
        MainActivity main = controller.recreate().get();
        View newest = (View) list(main, NewestFragment.class).getParent().getParent();
        waitUntil(() -> newest.findViewById(R.id.iv_empty_bg).getVisibility() == View.VISIBLE);
        server.store().put("publications", publications);
        ListView recommend = list(main, RecommendFragment.class);
        // The category must still reload the recreated recommend tab, bringing it to 2 rows.
        main.findViewById(R.id.ll_center).performClick();
        clickPopupItem("场地");
        waitUntil(() -> rows(recommend) == 2);
        main.findViewById(R.id.ll_center).performClick();
        // After choosing 发行 and recreating again, frame_issue must hold exactly one child, so the
        // restored distribution page is not added twice.
        clickPopupItem("发行");
        ViewGroup issues = controller.recreate().get().findViewById(R.id.frame_issue);
        assertEquals(1, issues.getChildCount());
    }

    @Test
    public void rowOpensTheDetailWithItsBlockAndPhotos() {
        ListView recommend = list(start(MainActivity.class, null), RecommendFragment.class);
        waitUntil(() -> rows(recommend) == 10);
        // A click on row 0 opens FindDetailActivity for that post. The header shows the author's
        // name and city with role, and the content block is built from the post's data.
        recommend.performItemClick(row(recommend, 0), 0, 0);
        FindDetailActivity detail = next(FindDetailActivity.class);
        waitUntil(() -> "陈默".equals(text(detail.findViewById(R.id.tv_name))));
        assertEquals("上海市 制片人", text(detail.findViewById(R.id.tv_job)));
        View content = detail.findViewById(R.id.ll_content);
        assertEquals("都市爱情电影《晚风》", text(content, R.id.tv_name));
        assertEquals("目标集资：￥500万", text(content, R.id.tv_project_raising));
        GridView photos = content.findViewById(R.id.gv_photo);
        assertEquals(2, photos.getCount());
        // Tapping the second photo opens the preview at index 1 of 2, which is shown as 2/2.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.iv_photo).performClick();
        assertEquals("2/2", text(next(ViewPagerActivity.class).findViewById(R.id.tv_count)));
        // Each opening of a detail adds one to the post's visitTimes on the server. One opening
        // here gives 57, and collectAsksForLoginThenCollectsAndUncollects opens post 1 twice and
        // expects 58.
        waitUntil(() -> "57".equals(publication("1").get("visitTimes")));
    }

    @Test
    public void detailBlocksLabelTheVenueForRentAndMarkExpiry() {
        // Post 9 is a venue for rent and post 10 a wanted venue. tv_1 labels the price 出租价格 or
        // 求租价格 to match, and only post 10 carries the expired badge.
        FindDetailActivity hire = detail("9");
        View block = hire.findViewById(R.id.ll_content);
        assertEquals("[出租]300平摄影棚", text(block, R.id.tv_name));
        assertEquals("出租价格：5000元/天", text(block, R.id.tv_1));
        assertEquals(View.GONE, block.findViewById(R.id.iv_expired).getVisibility());
        FindDetailActivity wanted = detail("10");
        assertEquals("求租价格：8000元/天", text(wanted.findViewById(R.id.ll_content), R.id.tv_1));
        assertEquals(View.VISIBLE, wanted.findViewById(R.id.iv_expired).getVisibility());
        // Without photos, the 图片 title and the grid are not added to the block at all, so
        // findViewById returns null rather than a hidden view.
        assertNull("a post without photos has no 图片 section", wanted.findViewById(R.id.tv_img));
        assertNull(wanted.findViewById(R.id.gv_photo));

        // A post that is gone leaves the page empty.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), FindDetailActivity.class).putExtra("id", "99");
        // Id 99 matches no post, so the detail helper can't be used here, because it waits for
        // ll_content to gain children.
        FindDetailActivity gone = start(FindDetailActivity.class, unknown);
        settle(1000);
        assertEquals(0, ((android.view.ViewGroup) gone.findViewById(R.id.ll_content)).getChildCount());
        // Share does nothing when no post was loaded, so no popup is recorded.
        gone.findViewById(R.id.iv_right).performClick();
        assertNull("nothing to share", latestPopup());
    }

    @Test
    public void collectAsksForLoginThenCollectsAndUncollects() {
        FindDetailActivity detail = detail("1");
        // While logged out, tapping favorite shows a dialog, and its positive button starts
        // JumpLoginActivity.
        detail.findViewById(R.id.tv_favorite).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(JumpLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        logIn("13800000001", "secret");
        FindDetailActivity mine = detail("1");
        TextView favorite = mine.findViewById(R.id.tv_favorite);
        // This is the second opening of post 1, which brings visitTimes from 57 to 58.
        waitUntil(() -> "58".equals(publication("1").get("visitTimes")));
        assertEquals("收藏", text(favorite));
        // Each tap flips the label and adds or removes this user's record in the server's
        // collections list, with a toast for each outcome.
        favorite.performClick();
        waitUntil(() -> "取消收藏".equals(text(favorite)));
        assertEquals("收藏成功", latestToast());
        assertNotNull(collection("13800000001", "1"));
        favorite.performClick();
        waitUntil(() -> "收藏".equals(text(favorite)));
        assertEquals("取消成功", latestToast());
        assertNull(collection("13800000001", "1"));

        // Post 4 is already collected by this user in the JSON file, so its detail opens showing
        // 取消收藏. Post 2 is the logged-in user's own post, so both collect and chat are hidden.
        FindDetailActivity collected = detail("4");
        waitUntil(() -> "取消收藏".equals(text(collected.findViewById(R.id.tv_favorite))));
        FindDetailActivity own = detail("2");
        assertEquals(View.GONE, own.findViewById(R.id.tv_favorite).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tv_chat).getVisibility());
    }

    @Test
    public void chatRecordsTheVisitAndOpensTheConversation() {
        logIn("13800000002", "secret");
        FenteBexApplication app = (FenteBexApplication) start(MainActivity.class, null).getApplication();
        // Waiting on isPerfectInformation makes sure the application's flag is set before chat is
        // tapped.
        waitUntil(app::isPerfectInformation);
        FindDetailActivity detail = detail("2");
        detail.findViewById(R.id.tv_chat).performClick();
        // The chat intent carries the post as a serializable FindBean whose mob is the owner's
        // account. Afterwards a visit record keyed by visitor, owner and post id appears on the
        // server.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000001", ((com.fentebex.bean.find.FindBean) chat.getSerializableExtra("info")).mob);
        waitUntil(() -> visit("13800000002", "13800000001", "2") != null);
    }

    @Test
    public void ownerEditsThePublicationAndTheDetailReloads() {
        logIn("13800000001", "secret");
        // With editType 1, the detail's title button reads 编辑 and starts the edit screen for a
        // result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindDetailActivity.class).putExtra("id", "9").putExtra("editType", "1");
        FindDetailActivity detail = start(FindDetailActivity.class, intent);
        waitUntil(() -> text(detail.findViewById(R.id.ll_content), R.id.tv_name) != null);
        assertEquals("编辑", text(detail.findViewById(R.id.tv_right)));
        detail.findViewById(R.id.ll_title_right).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        // For this venue post the edit intent carries type 2. Starting ReleaseAreaActivity from
        // that same intent loads the post's single photo into its album.
        assertEquals(2, edit.getIntExtra("type", 0));
        ReleaseAreaActivity release = start(ReleaseAreaActivity.class, edit);
        GridView album = release.findViewById(R.id.gv_photo);
        album.getAdapter().getView(0, null, album).findViewById(R.id.iv_photo).performClick();
        ViewPagerActivity preview = next(ViewPagerActivity.class);
        assertEquals("1/1", text(preview.findViewById(R.id.tv_count)));
        // After the confirm dialog, deleting the photo finishes the preview and records the
        // photo's server path on the application.
        preview.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(preview.isFinishing());
        assertEquals("/upload/pub/9a.jpg", ((FenteBexApplication) release.getApplication()).getDeleteImageStr());
        // Saving finishes the release screen with result code 5, which the detail is given below.
        release.findViewById(R.id.ll_title_right).performClick();
        waitUntil(release::isFinishing);
        assertEquals(5, shadowOf(release).getResultCode());

        // jsonInfoData is replaced with a new name and end time. Handing result 5 back to the
        // detail must make it reload from the server, so the new name appears.
        Map<String, Object> saved = new HashMap<>();
        saved.put("Name", "500平摄影棚");
        saved.put("EndTime", "1893427200");
        publication("9").put("jsonInfoData", saved);
        shadowOf(detail).receiveResult(edit, 5, null);
        waitUntil(() -> "[出租]500平摄影棚".equals(text(detail.findViewById(R.id.ll_content), R.id.tv_name)));
    }

    @Test
    public void shareFromARowAndFromTheDetail() {
        ListView recommend = list(start(MainActivity.class, null), RecommendFragment.class);
        waitUntil(() -> rows(recommend) == 10);
        // iv_more on a row opens the share popup for that row's post.
        row(recommend, 0).findViewById(R.id.iv_more).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_wechat).performClick();
        settle(200);
        // The target link ends with the post's id, here 1 for row 0.
        ShareAction share = lastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, share.getPlatform());
        assertEquals("[项目]都市爱情电影《晚风》", share.getTitle());
        assertTrue(share.getTargetUrl().endsWith("/Share/Share_Info?id=1"));
        assertEquals("分享成功", latestToast());

        FindDetailActivity detail = detail("2");
        // From the detail page the share text is the post's bracketed title, and the link again
        // ends with its id.
        detail.findViewById(R.id.iv_right).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_qq).performClick();
        settle(200);
        assertEquals(SHARE_MEDIA.QQ, lastShare().getPlatform());
        assertEquals("[征集]电影剧本", lastShare().getText());
        assertTrue(lastShare().getTargetUrl().endsWith("/Share/Share_Info?id=2"));
    }

    @Test
    public void homePageShowsThePersonTheirTabsAndRecordsTheVisit() throws Exception {
        logIn("13800000002", "secret");
        ListView recommend = list(start(MainActivity.class, null), RecommendFragment.class);
        waitUntil(() -> rows(recommend) == 10);
        // The head image of row 1 opens that author's home page.
        row(recommend, 1).findViewById(R.id.iv_head_img).performClick();
        PersonHomePageActivity home = next(PersonHomePageActivity.class);
        waitUntil(() -> "林晓".equals(text(home.findViewById(R.id.tv_name))));
        assertEquals("北京市", text(home.findViewById(R.id.tv_area)));
        assertEquals("导演", text(home.findViewById(R.id.tv_identity)));
        assertEquals("晓光影业", text(home.findViewById(R.id.tv_company)));
        // A home-page visit is stored with an empty post id. The wait needs that record's times to
        // read 3.
        waitUntil(() -> visit("13800000002", "13800000001", "") != null && "3".equals(visit("13800000002", "13800000001", "").get("times")));

        ViewPager pager = home.findViewById(R.id.vp_home);
        // Each tab is clicked before shown(), so the pager's current page is the one whose list is
        // read.
        home.findViewById(R.id.ll_tab_release).performClick();
        ListView releases = shown(pager);
        home.findViewById(R.id.ll_tab_movement).performClick();
        ListView movements = shown(pager);
        // Both lists load asynchronously, so a single wait checks them together.
        waitUntil(() -> rows(releases) == 3 && rows(movements) == 1);
        assertEquals("[动态]林晓", text(row(movements, 0), R.id.tv_name));
        assertEquals("[出租]300平摄影棚", text(row(releases, 0), R.id.tv_name));

        // A second person's page has its own lists and leaves the first one's as they are.
        row(recommend, 2).findViewById(R.id.iv_head_img).performClick();
        // The second person's page loads 4 releases and no movements, while the first page's lists
        // keep 3 and 1. The two instances therefore do not share their lists.
        PersonHomePageActivity other = next(PersonHomePageActivity.class);
        waitUntil(() -> "王磊".equals(text(other.findViewById(R.id.tv_name))));
        ViewPager otherPager = other.findViewById(R.id.vp_home);
        other.findViewById(R.id.ll_tab_release).performClick();
        ListView otherReleases = shown(otherPager);
        other.findViewById(R.id.ll_tab_movement).performClick();
        ListView otherMovements = shown(otherPager);
        waitUntil(() -> rows(otherReleases) == 4);
        assertEquals(0, rows(otherMovements));
        assertEquals(3, rows(releases));
        assertEquals(1, rows(movements));

        // Once the posts are gone, a pull empties the releases.
        server.store().put("publications", new ArrayList<>());
        // The pull on the first page's releases reloads from the emptied store and clears the
        // list.
        pull(releases.getParent());
        waitUntil(() -> rows(releases) == 0);
    }

    @Test
    public void homePageAsksAgainForAReleasesPageThatFailed() throws Exception {
        // Six copies plus this person's 3 releases make 9. The first page shows 8 of them, and
        // selecting row 7 asks for page two.
        addReleases();
        ListView recommend = list(start(MainActivity.class, null), RecommendFragment.class);
        waitUntil(() -> rows(recommend) == 10);
        row(recommend, 1).findViewById(R.id.iv_head_img).performClick();
        PersonHomePageActivity home = next(PersonHomePageActivity.class);
        waitUntil(() -> "林晓".equals(text(home.findViewById(R.id.tv_name))));
        home.findViewById(R.id.ll_tab_release).performClick();
        ListView releases = shown(home.findViewById(R.id.vp_home));
        waitUntil(() -> rows(releases) == 8);

        // The stand-in is down for one load-more; the next scroll asks for that page again.
        server.stop();
        releases.setSelection(7);
        settle(1000);
        // Port 0 lets the server choose a free port, and http.proxyPort is updated to it. The new
        // server reloads the JSON file without the copies, so addReleases runs again; with 9
        // releases, page two adds one row and brings the list to 9.
        server = StandInServer.start(0, "stubs/server/data.json");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        addReleases();
        releases.setSelection(7);
        waitUntil(() -> rows(releases) == 9);
    }

    @Test
    public void photoPreviewOpensAtTheTappedPhotoAndSaves() {
        ListView recommend = list(start(MainActivity.class, null), RecommendFragment.class);
        waitUntil(() -> rows(recommend) == 10);
        // The second thumbnail in row 0 opens the preview at 2/2. Opened from a list, the preview
        // hides delete.
        row(recommend, 0).findViewById(R.id.iv_photo_2).performClick();
        ViewPagerActivity preview = next(ViewPagerActivity.class);
        assertEquals("2/2", text(preview.findViewById(R.id.tv_count)));
        assertEquals(View.GONE, preview.findViewById(R.id.tv_delete).getVisibility());
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(0);
        // Paging to item 0 updates the counter to 1/2.
        assertEquals("1/2", text(preview.findViewById(R.id.tv_count)));
        // Save writes the shown image into the Acme folder of the cache directory, and exactly one
        // file there proves a single save.
        preview.findViewById(R.id.tv_save).performClick();
        File saved = new File(FileUtil.getCachDir(preview), "Acme");
        waitUntil(() -> saved.list() != null && saved.list().length == 1);
        assertTrue(latestToast().startsWith("图片已保存"));
    }

    // ---- helpers

    private FindDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindDetailActivity.class).putExtra("id", id);
        FindDetailActivity detail = start(FindDetailActivity.class, intent);
        // The helper returns only once the post's block has been built in ll_content.
        waitUntil(() -> ((android.view.ViewGroup) detail.findViewById(R.id.ll_content)).getChildCount() > 0);
        return detail;
    }

    /** Adds six copies of the first person's venue for rent, so their releases take two pages. */
    @SuppressWarnings("unchecked")
    private void addReleases() {
        // The copies get ids 20 to 25. The HashMap copy is shallow, so nested values stay shared
        // with post 9.
        for (int i = 0; i < 6; i++) {
            Map<String, Object> copy = new HashMap<>(publication("9"));
            copy.put("infoid", "2" + i);
            ((List<Map<String, Object>>) server.store().get("publications")).add(copy);
        }
    }

    private Map<String, Object> publication(String infoid) {
        return record("publications", "infoid", infoid);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> record(String list, String... fieldsAndValues) {
        synchronized (server) { // the stand-in adds records under its own lock while the app posts
            // fieldsAndValues is read as name-value pairs, and an odd count throws. Stored values
            // go through String.valueOf, so numbers and strings compare alike and a missing field
            // compares as the text null. The first record matching every pair is returned, or null
            // if none does; with no pairs, the first record matches.
            for (Map<String, Object> r : (List<Map<String, Object>>) server.store().get(list)) {
                boolean match = true;
                for (int i = 0; i < fieldsAndValues.length; i += 2) {
                    match &= fieldsAndValues[i + 1].equals(String.valueOf(r.get(fieldsAndValues[i])));
                }
                if (match) {
                    return r;
                }
            }
            return null;
        }
    }

    private Map<String, Object> collection(String mob, String infoid) {
        return record("collections", "mob", mob, "infoid", infoid);
    }

    private Map<String, Object> visit(String visitor, String mob, String infoid) {
        // Home-page visits use an empty infoid, while post visits use the post's id.
        return record("visits", "visitor", visitor, "mob", mob, "infoid", infoid);
    }

    private static ShareAction lastShare() {
        List<ShareAction> shares = UMShareAPI.get(RuntimeEnvironment.getApplication()).getShares();
        // This throws when nothing has been shared, since it indexes at size minus one.
        return shares.get(shares.size() - 1);
    }

    static PopupWindow latestPopup() {
        // The last popup Robolectric recorded for the application, or null when none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the entry of the popup shown last whose text, trimmed, is the given one. */
    static void clickPopupItem(String name) {
        // The content view must be a ViewGroup whose children are TextViews. A non-TextView child
        // reached before a match throws ClassCastException.
        android.view.ViewGroup items = (android.view.ViewGroup) latestPopup().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().trim().equals(name)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** The list of the page the pager shows. */
    private static ListView shown(ViewPager pager) {
        // The fragment at the pager's current index must already have a view.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(R.id.lv_list);
    }

    /** The list of the given page fragment of the activity's find tab. */
    static ListView list(FragmentActivity activity, Class<?> type) {
        // The find tab is found by the tag findFragment, and its pages are found in its child
        // fragment manager; the first instance of the type wins.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("findFragment").getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.lv_list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows the adapter holds, its footer left out. */
    static int rows(ListView list) {
        // getCount includes footers, so they are subtracted, and a list without an adapter counts
        // as 0. row can still reach a footer at a position equal to rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view) {
        // Returning null for a missing view lets waits compare before the view exists; a view that
        // is not a TextView throws.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** Ends a pull on a pull-to-refresh layout: it reports the refresh to its listener. */
    static void pull(Object swipeLayout) throws ReflectiveOperationException {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, so no gesture or animation is needed. The argument must be a
        // SwipeRefreshLayout that already has a listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeLayout)).onRefresh();
    }
}
