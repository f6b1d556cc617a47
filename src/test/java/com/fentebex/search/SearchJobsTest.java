package com.fentebex.search;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.search.SearchActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keyword search with history (SearchActivity, SearchFragment) and the filter menu that
 * slides in from the right, against the stand-in backend's iapi/list/g.
 */
public class SearchJobsTest extends AppTest {

    /**
     * Compared with rows() to assert that no result row is shown; List.equals compares elements,
     * so this empty list equals any empty ArrayList.
     */
    private static final List<String> NONE = Collections.emptyList();

    /** Opens the search screen from the find tab's search icon, as a user does. */
    private SearchActivity openSearch() {
        // start and next come from AppTest; next is used to obtain the SearchActivity that the
        // icon's click starts, so the screen is reached through the real navigation path.
        MainActivity main = start(MainActivity.class, null);
        // The find fragment is looked up by its tag and the icon inside its title bar is clicked;
        // a renamed tag or id makes a lookup return null and the chain fail.
        main.getSupportFragmentManager().findFragmentByTag("findFragment").getView()
                .findViewById(R.id.view_title).findViewById(R.id.iv_search).performClick();
        return next(SearchActivity.class);
    }

    /** Clicks the view and waits until the search it sends has been answered. */
    private void tap(View view) {
        view.performClick();
        // This wait assumes the click raised a loading dialog; it ends once that dialog is
        // dismissed, which is when the reply has been handled.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Types the word and presses enter, then waits for the reply. */
    private void search(SearchActivity activity, String word) {
        final TextView box = (TextView) activity.findViewById(R.id.et_content);
        box.setText(word);
        // The enter key is wrapped in a throwaway View so that tap can click it and still wait for
        // the reply; only a key-down event is sent to the box.
        tap(new View(activity) {
            @Override
            public boolean performClick() {
                return box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            }
        });
    }

    /** The titles of the result rows, as the list shows them. */
    private static List<String> rows(SearchActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        // The list carries extra header or footer views, so its adapter is a
        // HeaderViewListAdapter; unwrapping it counts only the data rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh from the adapter with a null convertView rather than read
            // from the on-screen children, so rows past the visible area are counted too; after a
            // second page, all 14 titles come back.
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return titles;
    }

    /**
     * Reads the label of each direct child in layout order; every child must be a TextView or the
     * cast fails. Used for the history tags and the second-level filter tags.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Opens the filter menu, unlocked by the first result; returns the menu's list. */
    private ExpandableListView openMenu(SearchActivity activity) {
        // settle gives the menu time to slide in before its list is looked up.
        activity.findViewById(R.id.iv_filter).performClick();
        settle(300);
        return (ExpandableListView) activity.findViewById(R.id.el_filter);
    }

    /** Taps the child of the menu's group and waits for the reply. */
    private void tapChild(final ExpandableListView menu, final int group, final int child) {
        // The group is expanded first so that its children have flat positions in the list.
        menu.expandGroup(group);
        tap(new View(menu.getContext()) {
            @Override
            public boolean performClick() {
                // The flat position counts header views and open groups, the same way
                // menu.getAdapter() indexes its views, so one position serves both getView and
                // performItemClick.
                int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                return menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
            }
        });
    }

    /** Picks a date in the start or end picker, the given number of years before today. */
    private void pickDate(SearchActivity activity, int viewId, int yearsBack) {
        // Clicking the start or end field raises a date dialog; the latest dialog is taken to be
        // that picker.
        activity.findViewById(viewId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker found depth-first is treated as the year column; subtracting
        // yearsBack moves the year back, and a negative value moves it forward.
        NumberPicker year = findPicker(picker.getWindow().getDecorView());
        year.setValue(year.getValue() - yearsBack);
        // Confirming through tap makes the test wait for the search that the new date sends.
        tap(findText(picker.getWindow().getDecorView(), "确定"));
    }

    /**
     * Depth-first search of the view tree; returns the first NumberPicker met in child order, or
     * null when the tree has none.
     */
    private static NumberPicker findPicker(View root) {
        if (root instanceof NumberPicker) {
            return (NumberPicker) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            NumberPicker found = findPicker(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void keywordSearchShowsRowsOpensTheDetailAndKeepsTheHistory() {
        SearchActivity search = openSearch();
        search(search, "晚风");
        assertEquals(Arrays.asList("[项目]都市爱情电影《晚风》", "[动态]林晓"), rows(search));

        ListView list = (ListView) search.findViewById(R.id.lv_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        FindDetailActivity detail = next(FindDetailActivity.class);
        // The first row's detail receives the matching record's id, "1", as an intent extra.
        assertEquals("1", detail.getIntent().getStringExtra("id"));

        TextView box = (TextView) search.findViewById(R.id.et_content);
        box.setText("王磊");
        // The search icon is a second way to send the box's word, next to the enter key used
        // above.
        tap(search.findViewById(R.id.iv_search));
        assertEquals(4, rows(search).size());

        // A new screen shows the words newest first; a tag searches its word again.
        SearchActivity again = openSearch();
        ViewGroup history = (ViewGroup) again.findViewById(R.id.fv_history);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_history).getVisibility());
        assertEquals(Arrays.asList("王磊", "晚风"), texts(history));
        // Child 1 is the older word, so tapping it reruns the first search and brings its two rows
        // back.
        tap(history.getChildAt(1));
        assertEquals(2, rows(again).size());
    }

    @Test
    public void anEmptyBoxOrNoMatchSearchesNothingAndTheHistoryCanBeDeleted() {
        SearchActivity search = openSearch();
        // With the box empty the icon only shows a toast and sends nothing, so no dialog opens;
        // tap is not used here, since its wait needs a dialog to close.
        search.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入搜索内容", latestToast());
        assertEquals(View.GONE, search.findViewById(R.id.fl_search).getVisibility());

        // A word with no match still gets an answer; the empty list and the visible empty
        // background mark it.
        search(search, "无此内容");
        assertEquals(NONE, rows(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_empty_bg).getVisibility());

        SearchActivity again = openSearch();
        // Cancelling the confirm dialog keeps the history; confirming hides it, and a further new
        // screen shows none, so the deletion is kept beyond this screen.
        again.findViewById(R.id.iv_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_history).getVisibility());
        again.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the deletion's view update run before the visibility is read.
        settle(100);
        assertEquals(View.GONE, again.findViewById(R.id.ll_history).getVisibility());
        assertEquals(View.GONE, openSearch().findViewById(R.id.ll_history).getVisibility());
    }

    @Test
    public void theMoreIconOfARowSharesIt() {
        SearchActivity search = openSearch();
        search(search, "晚风");
        ListView list = (ListView) search.findViewById(R.id.lv_list);
        list.getChildAt(0).findViewById(R.id.iv_more).performClick();
        // The more icon shows a popup window rather than a dialog, so it is fetched from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_wechat).performClick();
        settle(200);
        // getShares lists the shares made so far; exactly one is expected, carrying the row's
        // title and a link that ends in its id.
        List<ShareAction> shares = UMShareAPI.get(search).getShares();
        assertEquals(1, shares.size());
        assertEquals("[项目]都市爱情电影《晚风》", shares.get(0).getTitle());
        assertTrue(shares.get(0).getTargetUrl().endsWith("id=1"));
        assertEquals("分享成功", latestToast());
    }

    @Test
    public void resultsPageAndRefreshAndARefreshBeforeTheFirstSearchDoesNothing() throws Exception {
        SearchActivity search = openSearch();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) search.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from the layout's private field so that a pull can be
        // simulated without touch events.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
        // A pull before any search shows no rows.
        pull.onRefresh();
        settle(300);
        assertEquals(NONE, rows(search));

        // Twelve copies of the first publication with new infoids join the two earlier matches of
        // the word, 14 in all: 10 come in the first page and 4 in the next.
        List<Map<String, Object>> publications = (List<Map<String, Object>>) server.store().get("publications");
        for (int i = 0; i < 12; i++) {
            Map<String, Object> copy = new HashMap<>(publications.get(0));
            copy.put("infoid", String.valueOf(100 + i));
            publications.add(copy);
        }
        search(search, "晚风");
        assertEquals(10, rows(search).size());
        final ListView list = (ListView) search.findViewById(R.id.lv_list);
        // The stand-in is down for one load-more; scrolled to the end again, the list asks for that page again.
        int port = server.port();
        // The load-more that scrolling to row 9 sets off is sent while the server is stopped; the
        // server is then restarted on the same port so a later request can be answered.
        server.stop();
        list.setSelection(9);
        settle(500);
        server = StandInServer.start(port, "stubs/server/data.json");
        // The restarted server loads its data from the file again, so the extended publications
        // list is put back for the retried page to reach 14 rows.
        server.store().put("publications", publications);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll scrolls to row 9 again until the second page arrives, since the retry
                // follows reaching the end of the list.
                if (rows(search).size() == 14) {
                    return true;
                }
                list.setSelection(9);
                return false;
            }
        });
        // The next page is added to the list without dropping the row it stood on.
        assertEquals(9, list.getSelectedItemPosition());
        // Pulled from the top of the list, as a pull is made, so no further page follows the first.
        list.setSelection(0);
        // A refresh reloads from the first page, so the list falls back to 10 rows.
        pull.onRefresh();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(search).size() == 10;
            }
        });
    }

    @Test
    public void theFilterMenuNarrowsTheSearchByTypeTagAndGroup() {
        SearchActivity search = openSearch();
        // This word matches nine records, a base set that each filter narrows.
        search(search, "市");
        assertEquals(9, rows(search).size());
        ExpandableListView menu = openMenu(search);
        // Each type tab sends the search again with that type, and the rows show only records of
        // it.
        tap(menu.findViewById(R.id.tv_prop));
        assertEquals(Arrays.asList("[出租]复古轿车", "[求租]民国服装"), rows(search));
        tap(menu.findViewById(R.id.tv_area));
        assertEquals(Arrays.asList("[出租]300平摄影棚", "[求租]江南古镇外景"), rows(search));

        // The reply's b gives the second-level tags; a tag's c gives the groups.
        ViewGroup tags = (ViewGroup) menu.findViewById(R.id.ll_type);
        assertEquals(Arrays.asList("场地出租", "场地求租"), texts(tags));
        tap(tags.getChildAt(0));
        assertEquals(Arrays.asList("[出租]300平摄影棚"), rows(search));
        // Child 1 of group 0 leaves no matches and child 0 restores the single row; each child tap
        // sends a new search.
        tapChild(menu, 0, 1);
        assertEquals(NONE, rows(search));
        tapChild(menu, 0, 0);
        assertEquals(Arrays.asList("[出租]300平摄影棚"), rows(search));
    }

    @Test
    public void orderTimeAndDateChoicesNarrowTheSearchAndAnEndBeforeTheStartIsRefused() {
        List<Map<String, Object>> publications = (List<Map<String, Object>>) server.store().get("publications");
        // Times are seconds since the epoch: record 3 is set to now, record 4 to two days back and
        // record 5 to 400 days ahead, so the newest order and the preset ranges have known
        // members.
        long now = System.currentTimeMillis() / 1000;
        publications.get(3).put("time", String.valueOf(now));
        publications.get(4).put("time", String.valueOf(now - 2 * 86400));
        publications.get(5).put("time", String.valueOf(now + 400 * 86400));
        SearchActivity search = openSearch();
        search(search, "市");
        ExpandableListView menu = openMenu(search);
        tap(menu.findViewById(R.id.tv_hottest));
        assertEquals(Arrays.asList("[招募]男主角", "[项目]都市爱情电影《晚风》"), rows(search).subList(0, 2));
        tap(menu.findViewById(R.id.tv_newest));
        List<String> recent = Arrays.asList("[提供]专业跟焦员", "[招募]男主角", "[求职]王磊");
        assertEquals(recent, rows(search).subList(0, 3));
        // The first preset range keeps two of the three newest rows; the second keeps all three.
        tap(menu.findViewById(R.id.tv_time_01));
        assertEquals(recent.subList(0, 2), rows(search));
        tap(menu.findViewById(R.id.tv_time_02));
        assertEquals(recent, rows(search));

        // A start date ten years back replaces the preset range and its highlight.
        pickDate(search, R.id.tv_start_time, 10);
        // A start ten years back covers every matching record, so all nine rows return.
        assertEquals(9, rows(search).size());
        assertEquals(search.getResources().getColor(R.color.font_gray),
                ((TextView) menu.findViewById(R.id.tv_time_02)).getCurrentTextColor());
        // An end one year back falls before the ten-years-back start: the toast is shown and the
        // rows stay at nine.
        pickDate(search, R.id.tv_end_time, 1);
        assertEquals("结束时间不能在开始时间前", latestToast());
        assertEquals(9, rows(search).size());
        // A negative yearsBack moves the end year eleven forward from what the picker shows; the
        // first of the newest rows drops out, leaving eight.
        pickDate(search, R.id.tv_end_time, -11);
        assertEquals(8, rows(search).size());
        assertEquals(recent.subList(1, 3), rows(search).subList(0, 2));
    }

    @Test
    public void theProjectTabGivesGroupsAtOnceAndResetKeepsTheWord() {
        SearchActivity search = openSearch();
        search(search, "陈默");
        assertEquals(4, rows(search).size());
        ExpandableListView menu = openMenu(search);
        // The project tab hides the second-level tags and gives its single group straight away.
        tap(menu.findViewById(R.id.tv_project));
        assertEquals(Arrays.asList("[项目]都市爱情电影《晚风》"), rows(search));
        assertEquals(View.GONE, menu.findViewById(R.id.ll_second_filter).getVisibility());
        assertEquals(1, menu.getExpandableListAdapter().getGroupCount());

        // Reset clears the filters but keeps the word, so the four rows return, and ordering by
        // newest afterwards still gives four.
        tap(search.findViewById(R.id.tv_reset));
        assertEquals(4, rows(search).size());
        tap(menu.findViewById(R.id.tv_newest));
        assertEquals(4, rows(search).size());
    }
}
