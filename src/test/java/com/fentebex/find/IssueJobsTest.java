/*
 * Exercises the distribution (发行) category through FindJobsTest's helpers and the same
 * StandInServer store, here its distributions and issueRequests lists. Tests reach the list either
 * through the category popup or through a cached loadType, then open IssueDetailActivity by id and
 * wait for its title. They check its tabs, the play and share links, the state restored after
 * recreation, and the request form's checks, which run in a fixed order.
 */
package com.fentebex.find;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.issue.FindIssueActivity;
import com.fentebex.activity.issue.IssueDetailActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.fragment.find.IssueFragment;
import com.fentebex.fragment.find.NewestFragment;
import com.fentebex.util.store.ACache;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.fentebex.find.FindJobsTest.clickPopupItem;
import static com.fentebex.find.FindJobsTest.latestPopup;
import static com.fentebex.find.FindJobsTest.list;
import static com.fentebex.find.FindJobsTest.pull;
import static com.fentebex.find.FindJobsTest.row;
import static com.fentebex.find.FindJobsTest.rows;
import static com.fentebex.find.FindJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The distribution (发行) jobs: the list, its detail with tabs, play and share, and the request form.
 */
public class IssueJobsTest extends AppTest {

    @Test
    public void distributionCategoryListsTheItemsAndOpensOne() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Choosing 发行 shows frame_issue with IssueFragment and hides the find tab's item pages.
        main.findViewById(R.id.ll_center).performClick();
        clickPopupItem("发行");
        settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_issue).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_item).getVisibility());
        ListView issues = list(main, IssueFragment.class);
        waitUntil(() -> rows(issues) == 3);
        assertEquals("雾港", text(row(issues, 0), R.id.tv_title));
        // MobclickAgent's recorded events show that opening the list logged its page start.
        assertTrue(MobclickAgent.getEvents().contains("pageStart:issuefragment"));
        // The first row is the distribution whose infoId is 2, so the list is not in id order.
        issues.performItemClick(row(issues, 0), 0, 0);
        assertEquals("2", next(IssueDetailActivity.class).getIntent().getStringExtra("id"));

        server.store().put("distributions", new ArrayList<>());
        // Emptying the store and pulling leaves the list with no rows.
        pull(issues.getParent());
        waitUntil(() -> rows(issues) == 0);
    }

    @Test
    public void newestTabInDistributionModeOpensTheDistribution() {
        // loadType 9 in the app's ACache starts the main screen in distribution mode. Its newest
        // tab then lists the 3 distributions and opens IssueDetailActivity.
        ACache.get(RuntimeEnvironment.getApplication()).put("loadType", "9");
        MainActivity main = start(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.vp_found)).setCurrentItem(1);
        ListView newest = list(main, NewestFragment.class);
        waitUntil(() -> rows(newest) == 3);
        newest.performItemClick(row(newest, 0), 0, 0);
        assertEquals("2", next(IssueDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void detailShowsItsTabsAndARefreshReplacesTheRows() throws Exception {
        // Distribution 1 has two news items, two channels and two images, and the counts are shown
        // with the units 条 and 家.
        IssueDetailActivity detail = detail("1");
        assertEquals("类型：爱情", text(detail.findViewById(R.id.tv_type)));
        assertEquals("2条", text(detail.findViewById(R.id.tv_movement)));
        assertEquals("2家", text(detail.findViewById(R.id.tv_channel)));
        assertEquals("2", text(detail.findViewById(R.id.tv_image_count)));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_image)).getChildCount());

        distribution("1").put("title", "晚风（重映）");
        // A pull must rebuild the image, movie and issue lists rather than append to them, so each
        // still has 2 children afterwards.
        pull(detail.findViewById(R.id.swipeRefreshLayout));
        waitUntil(() -> "晚风（重映）".equals(text(detail.findViewById(R.id.tv_title))));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_image)).getChildCount());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_movie)).getChildCount());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_issue)).getChildCount());

        // Tab 2 shows the channel grid. Clicking the second channel opens its link in
        // WebViewActivity.
        detail.findViewById(R.id.ll_tab_2).performClick();
        GridView channels = detail.findViewById(R.id.gv_channel);
        assertEquals(2, channels.getCount());
        channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
        assertEquals("http://www.partnersite.example/cinema/2", next(WebViewActivity.class).getIntent().getStringExtra("url"));
        // Tab 3 holds the news, so its empty view stays hidden for distribution 1.
        detail.findViewById(R.id.ll_tab_3).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void playPicksAChannelAndShareLinksTheDistribution() {
        IssueDetailActivity detail = detail("1");
        // With several channels, play opens a popup grid to pick one. The first passes its link
        // and the distribution's title to WebViewActivity.
        detail.findViewById(R.id.iv_play).performClick();
        GridView plays = latestPopup().getContentView().findViewById(R.id.gv_play);
        plays.performItemClick(plays.getAdapter().getView(0, null, plays), 0, 0);
        Intent play = next(WebViewActivity.class).getIntent();
        assertEquals("http://www.partnersite.example/cinema/1", play.getStringExtra("url"));
        assertEquals("晚风", play.getStringExtra("title"));

        // The share link ends with the distribution's id and uses its title.
        detail.findViewById(R.id.iv_right).performClick();
        latestPopup().getContentView().findViewById(R.id.ll_weibo).performClick();
        settle(200);
        List<ShareAction> shares = UMShareAPI.get(detail).getShares();
        assertEquals("http://api.example/app/dy/1", shares.get(shares.size() - 1).getTargetUrl());
        assertEquals("晚风", shares.get(shares.size() - 1).getTitle());

        // Distribution 2 has a single channel, so play opens WebViewActivity straight away without
        // a popup.
        IssueDetailActivity single = detail("2");
        single.findViewById(R.id.iv_play).performClick();
        assertEquals("http://www.partnersite.example/cinema/1", next(WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void shareBeforeTheDetailHasArrivedDoesNothing() {
        IssueDetailActivity detail;
        synchronized (server) { // the stand-in answers once the share is picked
            detail = start(IssueDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), IssueDetailActivity.class).putExtra("id", "1"));
            detail.findViewById(R.id.iv_right).performClick();
            latestPopup().getContentView().findViewById(R.id.ll_weibo).performClick();
        }
        // No ShareAction is recorded because share ran before any detail data existed. The wait
        // that follows shows the response still arrives once the lock is released.
        assertTrue(UMShareAPI.get(detail).getShares().isEmpty());
        final IssueDetailActivity loaded = detail;
        waitUntil(() -> "晚风".equals(text(loaded.findViewById(R.id.tv_title))));
    }

    @Test
    public void aRecreatedDetailRestoresItsChannelAndNewsTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueDetailActivity.class).putExtra("id", "1");
        // setup then recreate rebuilds the activity before its load. The restored page must still
        // fill the channel grid and create the webView for the news tab.
        IssueDetailActivity detail = Robolectric.buildActivity(IssueDetailActivity.class, intent).setup().recreate().get();
        GridView channels = detail.findViewById(R.id.gv_channel);
        waitUntil(() -> channels.getCount() == 2);
        waitUntil(() -> detail.findViewById(R.id.webView) != null && "晚风".equals(text(detail.findViewById(R.id.tv_title))));
    }

    @Test
    public void aDistributionWithoutImagesOrNewsShowsTheirEmptyStates() {
        // Distribution 3 has no images and no news, so their section titles are hidden and tab 3
        // shows the empty view.
        IssueDetailActivity detail = detail("3");
        assertEquals(View.GONE, detail.findViewById(R.id.ll_image_title).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_about_title).getVisibility());
        detail.findViewById(R.id.ll_tab_3).performClick();
        waitUntil(() -> detail.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void findDistributionChecksTheFormAndSubmits() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_center).performClick();
        clickPopupItem("发行");
        main.findViewById(R.id.iv_find_issue).performClick();
        FindIssueActivity form = next(FindIssueActivity.class);
        View submit = form.findViewById(R.id.tv_submit);
        // The checks run in a fixed order: name, then demand, then phone format. The 7-digit phone
        // only draws the format error once the demand is filled.
        submit.performClick();
        assertEquals("姓名不能为空", latestToast());
        ((EditText) form.findViewById(R.id.et_name)).setText("周宁");
        ((EditText) form.findViewById(R.id.et_phone_num)).setText("1380000");
        submit.performClick();
        assertEquals("发行需求不能为空", latestToast());
        form.findViewById(R.id.tv_issue_demand).performClick();
        // The demand is typed in a popup and only reaches the form when tv_confirm is pressed.
        PopupWindow demand = latestPopup();
        ((EditText) demand.getContentView().findViewById(R.id.et_input)).setText("纪录片院线发行");
        demand.getContentView().findViewById(R.id.tv_confirm).performClick();
        submit.performClick();
        assertEquals("电话号码格式错误", latestToast());
        ((EditText) form.findViewById(R.id.et_phone_num)).setText("13900000009");
        submit.performClick();
        // A valid form submits, finishes and adds a request whose name, phone and mark fields hold
        // the entries.
        waitUntil(form::isFinishing);
        assertEquals("提交成功", latestToast());
        Map<?, ?> request = (Map<?, ?>) ((List<?>) server.store().get("issueRequests")).get(0);
        assertEquals("周宁 13900000009 纪录片院线发行", request.get("name") + " " + request.get("phone") + " " + request.get("mark"));
    }

    private IssueDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueDetailActivity.class).putExtra("id", id);
        IssueDetailActivity detail = start(IssueDetailActivity.class, intent);
        // tv_title must exist, since a null text would throw here. The settle lets the rest of the
        // detail finish drawing after the title arrives.
        waitUntil(() -> !text(detail.findViewById(R.id.tv_title)).isEmpty());
        settle(300);
        return detail;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> distribution(String id) {
        // Matching uses equals against infoId, so the stored id must be a string. An unknown id
        // fails the test instead of returning null.
        for (Map<String, Object> d : (List<Map<String, Object>>) server.store().get("distributions")) {
            if (id.equals(d.get("infoId"))) {
                return d;
            }
        }
        throw new AssertionError("no distribution " + id);
    }
}
