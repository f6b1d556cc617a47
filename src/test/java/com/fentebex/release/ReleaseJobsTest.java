/*
 * Robolectric tests of publishing: the release menu's routing, each release form's checks and
 * submit, the period picker, the status update from the find tab, and editing posts from their
 * detail pages. Forms are driven through fill, which acts on each field by its kind (typing, a
 * picker or a popup) the way a user would, and through submit, which clicks the title bar's right
 * button. Results are read twice: from the toast and the activity finishing, and from the
 * publications list in the server's store, whose last entry is the newest post. Picture files that
 * addPictures writes to the Pictures folder feed the gallery that pickPhotos drives.
 */
package com.fentebex.release;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.find.FindDetailActivity;
import com.fentebex.activity.find.ReleaseMovementActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.mine.MineReleaseActivity;
import com.fentebex.activity.preview.ViewPagerActivity;
import com.fentebex.activity.release.ReleaseActorActivity;
import com.fentebex.activity.release.ReleaseAreaActivity;
import com.fentebex.activity.release.ReleaseIpActivity;
import com.fentebex.activity.release.ReleaseOtherActivity;
import com.fentebex.activity.release.ReleaseProjectActivity;
import com.fentebex.activity.release.ReleasePropActivity;
import com.fentebex.application.FenteBexApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.finalteam.galleryfinal.GalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The release menu, the twelve release forms, the status update and editing a post.
 */
public class ReleaseJobsTest extends AppTest {

    /**
     * One character over the 30-character limit, so it trips the 不能超过30字 checks; ten copies make
     * the 310-character content.
     */
    private static final String LONG = "长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长"; // 31 characters

    /** Each category of the menu opens its screen, the five with two choices with type 1 or 2. */
    @Test
    public void releaseMenuOpensEachForm() {
        logIn("13800000001", "secret");
        MainActivity main = start(MainActivity.class, null);
        settle(500);
        Object[][] categories = {
                {R.id.ll_ip, "剧本征集", "IP出售", ReleaseIpActivity.class},
                {R.id.ll_actor, "人才招募", "人才求职", ReleaseActorActivity.class},
                {R.id.ll_prop, "道具求租", "道具出租", ReleasePropActivity.class},
                {R.id.ll_area, "场地求租", "场地出租", ReleaseAreaActivity.class},
                {R.id.ll_other, "其他需求", "其他提供", ReleaseOtherActivity.class}};
        // The project category opens its form at once, with no choice to make and no type extra.
        openMenu(main).findViewById(R.id.ll_project).performClick();
        Intent project = startedAfter(300);
        assertEquals(ReleaseProjectActivity.class.getName(), project.getComponent().getClassName());
        assertFalse(project.hasExtra("type"));
        for (int i = 0; i < categories.length; i++) {
            View menu = openMenu(main);
            menu.findViewById((Integer) categories[i][0]).performClick();
            assertEquals(categories[i][1], ((TextView) menu.findViewById(R.id.tv_first)).getText().toString());
            assertEquals(categories[i][2], ((TextView) menu.findViewById(R.id.tv_second)).getText().toString());
            // i % 2 + 1 alternates the choice: type 1 for IP, 2 for actor, 1 for prop, 2 for area
            // and 1 for other, so both halves of the choice are used across the five categories.
            int type = i % 2 + 1;
            menu.findViewById(type == 1 ? R.id.ll_first : R.id.ll_second).performClick();
            // startedAfter also clears the queue, so an intent from this iteration cannot answer
            // the next one.
            Intent form = startedAfter(300);
            assertEquals(((Class<?>) categories[i][3]).getName(), form.getComponent().getClassName());
            assertEquals(type, form.getIntExtra("type", 0));
        }
    }

    /**
     * The project form: pickers, text popups and gallery photos (one deleted in the
     * preview) reach the server; the length limits stop the submit first.
     */
    @Test
    public void projectFormPublishesWithPhotos() {
        logIn("13800000001", "secret");
        // Two pictures, so that the gallery has enough to tick two.
        addPictures(2);
        ActivityController<ReleaseProjectActivity> controller = Robolectric.buildActivity(ReleaseProjectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReleaseProjectActivity.class)).setup();
        ReleaseProjectActivity form = controller.get();
        // The name starts at LONG so that the one submit below is refused only by the name's
        // 30-character check; every other field is valid by then.
        fill(form, R.id.et_project_name, "text", LONG);
        fill(form, R.id.tv_project_type, "pick", null);
        // The pick kind confirms the picker's first entry, which for the project type is 电影.
        assertEquals("电影", text(form, R.id.tv_project_type));
        fill(form, R.id.tv_data, "pick", null);
        fill(form, R.id.tv_project_introduction, "long", "院线爱情片");
        // A content of 310 characters, within the popup's 2000, is accepted.
        fill(form, R.id.tv_content, "long", LONG + LONG + LONG + LONG + LONG + LONG + LONG + LONG + LONG + LONG);
        submit(form);
        assertEquals("项目名称不能超过30字", latestToast());
        fill(form, R.id.et_project_name, "text", "微电影《光》");

        pickPhotos(form, 2);
        GridView grid = (GridView) form.findViewById(R.id.gv_photo);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2/9", text(form, R.id.tv_photo_count));
        // The deletion is expected to show only after the pause and resume around the preview, as
        // when the form is returned to from another screen.
        controller.pause();
        deleteInPreview(grid, 0);
        controller.resume();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("1/9", text(form, R.id.tv_photo_count));

        submitAndWait(form);
        assertEquals("提交成功", latestToast());
        // The newest post is the last one in the store's list, and its feature id is compared as a
        // string.
        Map<String, Object> post = publications().get(publications().size() - 1);
        assertEquals("1", post.get("supplyDemandFeatureId"));
        assertEquals("13800000001", post.get("mob"));
        assertEquals(1, ((List<?>) post.get("images")).size());
        assertEquals("院线爱情片", ((Map<?, ?>) post.get("jsonInfoData")).get("Blurb"));
        // All 310 characters reach the server, so the long-text popup did not cut the content.
        assertEquals(310, ((String) ((Map<?, ?>) post.get("jsonInfoData")).get("Content")).length());
        // The new post is listed in my releases (opened from the main screen), in review, with its fields.
        start(MainActivity.class, null);
        final View releases = start(MineReleaseActivity.class, null).findViewById(R.id.lv_release);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is filled by a reply, so the wait polls for the title with its [项目]
                // prefix.
                return findText(releases, "[项目]微电影《光》") != null;
            }
        });
        assertNotNull(findText(releases, "院线爱情片"));
        assertNotNull(findText(releases, "审核中..."));
    }

    /**
     * The other eleven forms: each missing field in turn gives its toast, a bad e-mail or
     * an over-long name stops the submit, and the filled form is published with its pubid.
     */
    @Test
    public void eachFormAsksForItsFieldsThenPublishes() {
        logIn("13800000001", "secret");
        // Each entry holds the form class, its type extra, the expected supplyDemandFeatureId, and
        // its fields in the order the form checks them. A field row holds the id, the fill kind,
        // the toast expected while the field is still empty (null where nothing is checked), and
        // an optional value.
        Object[][] forms = {
                {ReleaseIpActivity.class, 1, "2", new Object[][]{
                        {R.id.tv_ip_type, "pick", "请选择剧本类型"}, {R.id.tv_ip_theme, "pick", "请选择剧本题材"},
                        {R.id.tv_ip_content, "long", "请填写内容要求"}, {R.id.tv_ip_money, "long", "请填写稿酬说明"},
                        {R.id.tv_ip_data, "pick", "请选择截止日期"}, {R.id.et_email, "text", "请填写投稿邮箱", "me@example.com"},
                        {R.id.et_email, "bad", "请填写正确的邮箱", "me.example.com"}}},
                {ReleaseIpActivity.class, 2, "39", new Object[][]{
                        {R.id.et_ip_name, "text", "请填写剧本名称"}, {R.id.et_ip_author, "text", "请填写剧本作者"},
                        {R.id.tv_ip_sell_theme, "pick", "请选择剧本题材"}, {R.id.tv_ip_light, "long", "请填写剧本亮点"},
                        {R.id.tv_ip_sell_content, "long", "请填写故事梗要"}, {R.id.tv_ip_sell_detail, "long", "请填写出售说明"},
                        {R.id.et_ip_name, "bad", "剧本名称不能超过30字", LONG}}},
                {ReleaseActorActivity.class, 1, "40", new Object[][]{
                        {R.id.et_job_name, "text", "请填写职位名称"}, {R.id.tv_experience, "pick", "请选择经验要求"},
                        {R.id.tv_city, "pick", "请选择工作城市"}, {R.id.tv_education, "pick", "请选择学历"},
                        {R.id.et_language, "text", "请填写语言要求"}, {R.id.tv_time, "range", "请选择聘用周期"},
                        {R.id.tv_pay_money, "salary", null}, {R.id.tv_job_content, "long", "请填写职责描述"}}},
                {ReleaseActorActivity.class, 2, "41", new Object[][]{
                        {R.id.et_hunt_job_name, "text", "请填写职位名称"}, {R.id.tv_hunt_money, "month", null},
                        {R.id.tv_hunt_city, "pick", "请选择工作城市"}, {R.id.tv_hunt_education, "pick", "请选择学历"},
                        {R.id.tv_hunt_experience, "pick", "请选择工作年限"}, {R.id.tv_hunt_advantage, "long", "请填写我的优势"}}},
                {ReleasePropActivity.class, 1, "44", new Object[][]{
                        {R.id.tv_find_prop_type, "pick", "请选择道具类型"}, {R.id.et_find_prop_name, "text", "请填写道具名称"},
                        {R.id.tv_prop_fin_city, "pick", "请选择求租城市"}, {R.id.tv_find_time, "range", "请选择求租周期"},
                        {R.id.et_find_money, "text", null}, {R.id.tv_find_describe, "long", "请填写需求描述"},
                        {R.id.et_find_prop_name, "bad", "道具名称不能超过30字", LONG}}},
                {ReleasePropActivity.class, 2, "43", new Object[][]{
                        {R.id.tv_hire_prop_type, "pick", "请选择道具类型"}, {R.id.et_hire_prop_name, "text", "请填写道具名称"},
                        {R.id.tv_prop_hire_city, "pick", "请选择出租城市"}, {R.id.tv_hire_time, "range", "请选择出租周期"},
                        {R.id.et_hire_money, "text", null}, {R.id.tv_hire_describe, "long", "请填写道具描述"},
                        {R.id.et_hire_prop_name, "bad", "道具名称不能超过30字", LONG}}},
                {ReleaseAreaActivity.class, 1, "46", new Object[][]{
                        {R.id.tv_find_area_type, "pick", "请选择场地类型"}, {R.id.et_find_area_name, "text", "请填写场地名称"},
                        {R.id.tv_find_area_require, "long", "请填写用地要求"}, {R.id.tv_find_city, "pick", "请选择求租城市"},
                        {R.id.tv_find_time, "range", "请填写求租周期"}, {R.id.et_find_money, "text", null}}},
                {ReleaseAreaActivity.class, 2, "45", new Object[][]{
                        {R.id.tv_hire_area_type, "pick", "请选择场地类型"}, {R.id.et_hire_area_name, "text", "请填写场地名称"},
                        {R.id.tv_hire_area_describe, "long", "请填写场地描述"}, {R.id.tv_hire_city, "pick", "请选择出租城市"},
                        {R.id.tv_hire_time, "range", "请填写出租周期"}, {R.id.et_hire_money, "text", null}}},
                {ReleaseOtherActivity.class, 1, "47", new Object[][]{
                        {R.id.et_need_name, "text", "请填写需求物品名称"}, {R.id.tv_need_city, "pick", "请选择需求城市"},
                        {R.id.tv_need_time, "range", "请选择需求周期"}, {R.id.tv_need_describe, "long", "请填写提供需求的描述"}}},
                {ReleaseOtherActivity.class, 2, "42", new Object[][]{
                        {R.id.et_provider_name, "text", "请填写提供物品名称"}, {R.id.tv_provider_city, "pick", "请选择提供城市"},
                        {R.id.tv_provider_time, "range", "请选择提供周期"}, {R.id.tv_provider_describe, "long", "请填写提供物品的描述"}}}};
        for (Object[] entry : forms) {
            Class<? extends Activity> type = (Class<? extends Activity>) entry[0];
            Activity form = start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", (Integer) entry[1]));
            for (Object[] field : (Object[][]) entry[3]) {
                String kind = (String) field[1];
                // Rows without a fourth element are filled with "300", which serves every text,
                // long and salary field, so the salary popup gets 300 per day or per month.
                String value = field.length > 3 ? (String) field[3] : "300";
                if (field[2] != null) {
                    // A bad row checks a field that is already filled: it keeps the current good
                    // text, swaps in the bad value and expects the toast, then restores the good
                    // text and skips the fill below.
                    if (kind.equals("bad")) {
                        String good = text(form, (Integer) field[0]);
                        fill(form, (Integer) field[0], "text", value);
                        submit(form);
                        assertEquals(field[2], latestToast());
                        fill(form, (Integer) field[0], "text", good);
                        continue;
                    }
                    // Submitting before this field is filled must show its toast, which proves
                    // every earlier field passed and this one is checked next. The message names
                    // the class and type, so a failure shows which form broke.
                    submit(form);
                    assertEquals(type.getSimpleName() + " " + entry[1], field[2], latestToast());
                }
                fill(form, (Integer) field[0], kind, value);
            }
            int before = publications().size();
            submitAndWait(form);
            assertEquals("提交成功", latestToast());
            // Exactly one post is added, at index before, so its feature id is read from that
            // index.
            assertEquals(before + 1, publications().size());
            assertEquals(entry[2], publications().get(before).get("supplyDemandFeatureId"));
            if (form instanceof ReleaseActorActivity) {
                // Sent as the lists read it: the recruit's day as "0", the job seeker's month as "1".
                Map<?, ?> info = (Map<?, ?>) publications().get(before).get("jsonInfoData");
                // entry[1] - 1 turns the form's type into the PayType it must send: 1 gives "0"
                // and 2 gives "1".
                assertEquals(String.valueOf((Integer) entry[1] - 1), info.get("PayType"));
            }
        }
    }

    /** The period picker refuses a start before today and an end that is not after the start. */
    @Test
    public void periodPickerChecksItsDates() {
        logIn("13800000001", "secret");
        Activity form = start(ReleaseOtherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReleaseOtherActivity.class).putExtra("type", 1));
        // The year wheel holds calendar years, so year - 1 puts the start in last year whatever
        // today's date is.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        form.findViewById(R.id.tv_need_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        yearWheel(picker).setValue(year - 1);
        picker.findViewById(R.id.btnSubmit).performClick();
        assertEquals("开始时间不能在昨天或昨天之前", latestToast());
        yearWheel(picker).setValue(year);
        // tv_end_day switches the picker to the end date; setting that to last year places the end
        // before a start that is now back in the current year.
        picker.findViewById(R.id.tv_end_day).performClick();
        yearWheel(picker).setValue(year - 1);
        picker.findViewById(R.id.btnSubmit).performClick();
        assertEquals("结束时间必须在开始时间后", latestToast());
        // After a refused date the picker stays open and the field stays empty, so no partial
        // period is written.
        assertTrue(picker.isShowing());
        assertEquals("", text(form, R.id.tv_need_time));
    }

    /** The find tab's camera opens the status update, which needs a text and posts with pubid 48. */
    @Test
    public void statusUpdatePostsFromFindTab() {
        logIn("13800000001", "secret");
        addPictures(1);
        MainActivity main = start(MainActivity.class, null);
        settle(300);
        // Intents that MainActivity started are cleared, so next returns the activity started by
        // the camera tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.getSupportFragmentManager().findFragmentByTag("findFragment").getView().findViewById(R.id.ll_camera).performClick();
        ReleaseMovementActivity form = next(ReleaseMovementActivity.class);
        // An empty status update is refused before any photo is needed.
        submit(form);
        assertEquals("请填写发布内容", latestToast());
        fill(form, R.id.et_content, "text", "今天杀青");
        pickPhotos(form, 1);
        submitAndWait(form);
        assertEquals("提交成功", latestToast());
        Map<String, Object> post = publications().get(publications().size() - 1);
        assertEquals("48", post.get("supplyDemandFeatureId"));
        assertEquals(1, ((List<?>) post.get("images")).size());
    }

    /**
     * Each of the twelve kinds of post, opened for editing from its detail page, shows
     * its saved values and photos and is updated with result 5.
     */
    @Test
    public void editShowsSavedPostAndUpdatesIt() {
        // Each row holds the author's phone, the post's infoid, a field with the text it must show
        // when opened for editing, and the expected photo count, or null where the count is not
        // checked.
        Object[][] posts = {
                {"13800000001", "2", R.id.et_email, "script@xiaoguang.example", null},
                {"13800000001", "6", R.id.et_provider_name, "专业跟焦员", "0/9"},
                {"13800000001", "9", R.id.et_hire_area_name, "300平摄影棚", "1/9"},
                {"13800000001", "12", R.id.et_content, "新片《晚风》今天开机，感谢所有伙伴！", "3/9"},
                {"13800000002", "1", R.id.tv_project_type, "电影", "2/9"},
                {"13800000002", "4", R.id.tv_experience, "3-5年", "0/9"},
                {"13800000002", "7", R.id.et_hire_prop_name, "复古轿车", "3/9"},
                {"13800000002", "10", R.id.tv_find_city, "浙江省杭州市", "0/9"},
                {"13800000003", "3", R.id.tv_ip_sell_theme, "小说", null},
                {"13800000003", "5", R.id.tv_hunt_education, "本科", "1/9"},
                {"13800000003", "8", R.id.et_find_prop_name, "民国服装", "0/9"},
                {"13800000003", "11", R.id.et_need_name, "航拍团队", "0/9"}};
        String user = "";
        for (Object[] post : posts) {
            // Rows are grouped by author, so a login happens only when the phone changes; the
            // empty starting value forces the first login.
            if (!user.equals(post[0])) {
                user = (String) post[0];
                logIn(user, "secret");
            }
            Activity form = openEdit((String) post[1]);
            assertEquals(post[3], text(form, (Integer) post[2]));
            if (post[4] != null) {
                assertEquals(post[4], text(form, R.id.tv_photo_count));
            }
            submitAndWait(form);
            assertEquals("修改成功", latestToast());
            // A successful update sets result code 5 on the form.
            assertEquals(5, shadowOf(form).getResultCode());
            // After the update, the stored jsonInfoData must still be a map.
            assertTrue(publication((String) post[1]).get("jsonInfoData") instanceof Map);
        }
    }

    /**
     * Editing a status update keeps its saved photos: a saved one deleted in the preview is
     * reported, and the gallery adds only up to nine photos in all.
     */
    @Test
    public void statusEditKeepsSavedPhotosUpToNine() {
        logIn("13800000001", "secret");
        addPictures(8);
        // Editing post 12 opens with its three saved photos, the same 3/9 that the edit table
        // expects.
        ActivityController<ReleaseMovementActivity> controller = Robolectric.buildActivity(ReleaseMovementActivity.class, editIntent("12")).setup();
        ReleaseMovementActivity form = controller.get();
        GridView grid = (GridView) form.findViewById(R.id.gv_photo);
        assertEquals(3, grid.getAdapter().getCount());
        controller.pause();
        deleteInPreview(grid, 0);
        controller.resume();
        assertEquals("2/9", text(form, R.id.tv_photo_count));
        // Deleting a saved photo puts its server path into the application's getDeleteImageStr,
        // and the stored images checked below must then lack that path.
        assertEquals("/upload/pub/12a.jpg", ((FenteBexApplication) form.getApplication()).getDeleteImageStr());
        // Eight pictures are offered but only seven fit, because two saved photos remain and the
        // limit is nine: 2 + 7 = 9.
        pickPhotos(form, 8);
        assertEquals("9/9", text(form, R.id.tv_photo_count));
        assertEquals(9, grid.getAdapter().getCount());
        submitAndWait(form);
        assertEquals("修改成功", latestToast());
        List<?> images = (List<?>) publication("12").get("images");
        // Three saved, minus one deleted, plus seven added gives nine stored paths.
        assertEquals(3 - 1 + 7, images.size());
        assertFalse(images.contains("/upload/pub/12a.jpg"));
    }

    /** A refused update or publish keeps the screen open with its toast and closes the loading dialog. */
    @Test
    public void refusedSubmitKeepsTheForm() {
        logIn("13800000001", "secret");
        Activity edit = start(ReleaseMovementActivity.class, editIntent("12"));
        // Post 12 is removed from the store after its form has loaded, so the update is refused.
        publications().remove(publication("12"));
        submit(edit);
        waitUntil(toastIs("修改失败,请稍后重试"));
        assertFalse(edit.isFinishing());
        assertNotEquals(5, shadowOf(edit).getResultCode());
        // The latest dialog is the loading dialog, and it must be closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Activity post = start(ReleaseMovementActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReleaseMovementActivity.class));
        fill(post, R.id.et_content, "text", "今天杀青");
        ((List<?>) server.store().get("users")).clear();
        submit(post);
        waitUntil(toastIs("提交失败,请稍后重试"));
        assertFalse(post.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers

    private View openMenu(MainActivity main) {
        main.findViewById(R.id.ll_release).performClick();
        // settle lets the menu's popup appear before the latest popup window is read.
        settle(300);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private Intent startedAfter(long millis) {
        settle(millis);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clearing after reading keeps a leftover intent from answering the next call.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return intent;
    }

    /** Opens the post's detail page as its author, for editing, and the form its title button opens. */
    private Activity openEdit(String infoid) {
        // editIntent runs twice, so the detail page opens twice: the first intent only gives the
        // form's class, and the second starts it.
        return start(formClass(editIntent(infoid)), editIntent(infoid));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> formClass(Intent intent) {
        try {
            // The form's class comes from the component name of the started intent, so one helper
            // serves all twelve kinds of post.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Intent editIntent(String infoid) {
        final FindDetailActivity detail = start(FindDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FindDetailActivity.class).putExtra("id", infoid).putExtra("editType", "1"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail page fills ll_content from a reply, and the title button is pressed
                // only once it has children.
                return ((ViewGroup) detail.findViewById(R.id.ll_content)).getChildCount() > 0;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        detail.findViewById(R.id.ll_title_right).performClick();
        // The detail page's own shadow returns the intent that its edit button started.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void submit(Activity form) {
        form.findViewById(R.id.ll_title_right).performClick();
    }

    private void submitAndWait(final Activity form) {
        submit(form);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing marks a successful submit; a refused submit never finishes, so the
                // refusal cases poll the toast instead.
                return form.isFinishing();
            }
        });
    }

    private Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        };
    }

    /**
     * Fills a field as the user does: "text" types, "pick" confirms the first entry of a type,
     * city or date picker, "range" picks today to a year later, "long" and "salary" write in
     * their popups, "month" as "salary" per month.
     */
    private void fill(Activity form, int id, String kind, String value) {
        if (kind.equals("text")) {
            ((EditText) form.findViewById(id)).setText(value);
            return;
        }
        form.findViewById(id).performClick();
        // The three popup kinds share one popup; only long types into et_input, while salary and
        // month type into et_content.
        if (kind.equals("long") || kind.equals("salary") || kind.equals("month")) {
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            if (kind.equals("month")) {
                // month first switches the popup to monthly pay.
                popup.findViewById(R.id.tv_month).performClick();
            }
            ((EditText) popup.findViewById(kind.equals("long") ? R.id.et_input : R.id.et_content)).setText(value);
            popup.findViewById(R.id.tv_confirm).performClick();
            return;
        }
        // A picker may open only after a reply, so the wait polls until a dialog is showing.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        if (kind.equals("range")) {
            // range leaves the start on the day the picker opens with and moves only the end's
            // year forward by one. That passes both date checks that periodPickerChecksItsDates
            // exercises.
            picker.findViewById(R.id.tv_end_day).performClick();
            yearWheel(picker).setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
            picker.findViewById(R.id.btnSubmit).performClick();
        } else {
            findText(picker.getWindow().getDecorView(), "确定").performClick();
        }
        // Every accepted pick must close its dialog; a refused date would leave the dialog showing
        // and fail here.
        assertFalse(picker.isShowing());
    }

    private static NumberPicker yearWheel(Dialog picker) {
        // The year wheel is taken as the first child of the timepicker layout, so this depends on
        // that layout's child order.
        return (NumberPicker) ((ViewGroup) picker.findViewById(R.id.timepicker)).getChildAt(0);
    }

    /** Puts image files in the device's Pictures folder, where the gallery finds them. */
    private static void addPictures(int count) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // Files are named photo0.jpg upward, so a later call with a larger count rewrites the
            // same names and adds the rest.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "photo" + i + ".jpg"))) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the album's gallery, ticks the first count pictures and confirms. */
    private void pickPhotos(Activity form, int count) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        form.findViewById(R.id.iv_select_album).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The gallery's list has no id here, so it is reached by position, as the second child of
        // the content view's first child.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        for (int i = 0; i < count; i++) {
            // Each tap ticks the picture at position i; taps past the allowed total are expected
            // to be ignored, which statusEditKeepsSavedPhotosUpToNine relies on.
            list.performItemClick(null, i, i);
        }
        findText(gallery.getWindow().getDecorView(), "确定").performClick();
    }

    /** Taps the album's photo, deletes it in the preview and confirms. */
    private void deleteInPreview(GridView grid, int position) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The grid's item view is built through the adapter rather than taken from the layout, and
        // a click on its photo starts the preview.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_photo).performClick();
        ViewPagerActivity preview = next(ViewPagerActivity.class);
        preview.findViewById(R.id.tv_delete).performClick();
        // The preview asks before it deletes; the positive button confirms, and the settle lets
        // the result reach the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> publications() {
        return (List<Map<String, Object>>) server.store().get("publications");
    }

    private Map<String, Object> publication(String infoid) {
        for (Map<String, Object> post : publications()) {
            // infoid is compared as a string, and a missing post fails the test instead of
            // returning null, unlike MineTab.user.
            if (infoid.equals(post.get("infoid"))) {
                return post;
            }
        }
        throw new AssertionError("no publication " + infoid);
    }
}
