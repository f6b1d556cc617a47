/*
 * Robolectric tests of the mine tab's head, each starting from a logged-in user through MineTab's
 * helpers. Each test checks both what the screens show and what the server's records hold
 * afterwards. The phone number picks the seeded user, so every test's expectations follow that
 * user's data: 13800000001 certified, 13800000002 with an agency certification, 13800000003
 * uncertified, and 13800000004 with an empty profile. Forms are driven the way a user drives them,
 * with typed text, pickers and popups. A test usually waits for the toast and for the screen to
 * close before it reads the records.
 */
package com.fentebex.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentebex.R;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.mine.AuthenticateActivity;
import com.fentebex.activity.mine.AuthenticateStatusActivity;
import com.fentebex.activity.mine.PerfectInformationActivity;
import com.fentebex.activity.preview.ViewPagerActivity;

import cn.finalteam.galleryfinal.GalleryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the mine tab's head: the profile, completing it, certifying and the certification status.
 */
public class ProfileJobsTest extends MineTab {

    @Test
    public void profileShowsUserAndCertification() {
        mineTab("13800000001", true);
        assertEquals("林晓", text(mine, R.id.tv_name));
        assertEquals("导演", text(mine, R.id.tv_identity));
        assertEquals("晓光影业", text(mine, R.id.tv_company));
        assertEquals("已认证", text(mine, R.id.tv_cerType));
        // The VIP mark is shown for this certified user.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_vip).getVisibility());
        // Each row shows an icon, the 发布 row too.
        assertNotNull(((ImageView) mine.findViewById(R.id.iv_release)).getDrawable());
    }

    @Test
    public void offlineTheCachedProfileShows() {
        mineTab("13800000001", true);
        // Once the server is stopped, a new MainActivity can only get the name from what the first
        // launch kept. The wait therefore polls the name, because no reply can come.
        server.stop();
        MainActivity offline = start(MainActivity.class, null);
        offline.findViewById(R.id.ll_mine).performClick();
        final View view = offline.getSupportFragmentManager().findFragmentByTag("mineFragment").getView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view, R.id.tv_name).equals("林晓");
            }
        });
    }

    @Test
    public void emptyProfileAsksToCompleteItAndGatesTheLists() {
        mineTab("13800000004", false);
        assertEquals("请完善资料", text(mine, R.id.tv_tips));
        // The toast state is reset before each click, so the assertion sees the toast from that
        // entry and not from the previous one.
        for (int entry : new int[]{R.id.ll_spon, R.id.ll_involve, R.id.ll_vip}) {
            ShadowToast.reset();
            mine.findViewById(entry).performClick();
            assertEquals(main.getString(R.string.perfectInformation), latestToast());
        }
    }

    @Test
    public void completeProfile() throws Exception {
        mineTab("13800000004", false);
        mine.findViewById(R.id.tv_editor).performClick();
        final PerfectInformationActivity form = next(PerfectInformationActivity.class);
        // Saving an empty form names the company first, which shows the company is the first field
        // checked.
        save(form);
        assertEquals("请填写公司名称", latestToast());
        ((EditText) form.findViewById(R.id.et_company)).setText("新星影业");
        ((EditText) form.findViewById(R.id.et_name)).setText("赵新");
        form.findViewById(R.id.rl_job).performClick();
        pick("编剧");
        form.findViewById(R.id.rl_sex).performClick();
        pick("女");
        form.findViewById(R.id.rl_city).performClick();
        pick("上海市");
        assertEquals("上海市", text(form, R.id.tv_city));
        save(form);
        // With the texts and pickers filled, the avatar is the one remaining check before saving.
        assertEquals("请上传头像", latestToast());

        // A 400 by 400 JPEG is written to the public Pictures folder so that the gallery lists it
        // as its first item.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(pictures, "me.jpg")));
        form.findViewById(R.id.rl_head_img).performClick();
        popup().findViewById(R.id.tv_select_photo).performClick();
        // The popup's select option only starts the gallery through an intent. The test then
        // starts GalleryActivity itself with that intent and taps the first list item, which leads
        // to the upload toast.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        find(start(GalleryActivity.class, gallery).getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        toast("头像上传成功");
        save(form);
        toast("保存成功");
        assertTrue(form.isFinishing());
        backToMine(R.id.tv_name, "赵新");

        // The server's field names differ from the form's: myName holds the person's name, Name
        // the picked job, sex the string "true" for 女, and cityName the city. headPhoto must be a
        // path the server's file lookup resolves.
        Map<String, Object> me = user("13800000004");
        assertEquals("赵新", me.get("myName"));
        assertEquals("编剧", me.get("Name"));
        assertEquals("true", me.get("sex"));
        assertEquals("上海市", me.get("cityName"));
        assertNotNull(server.file((String) me.get("headPhoto")));
    }

    @Test
    public void certifyAsPerson() {
        mineTab("13800000003", true);
        assertEquals("未认证", text(mine, R.id.tv_cerType));
        mine.findViewById(R.id.ll_vip).performClick();
        findText(popup(), "个人认证").performClick();
        AuthenticateActivity form = next(AuthenticateActivity.class);
        ((EditText) form.findViewById(R.id.et_name)).setText("王磊");
        form.findViewById(R.id.tv_personal_birthday).performClick();
        // The birthday picker is confirmed with the date it opens on.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        form.findViewById(R.id.tv_personal_job_time).performClick();
        pick("2015");
        ((EditText) form.findViewById(R.id.et_school)).setText("中央戏剧学院");
        ((EditText) form.findViewById(R.id.et_company)).setText("自由职业");
        ((EditText) form.findViewById(R.id.et_qq)).setText("300003");
        ((EditText) form.findViewById(R.id.et_we_chat)).setText("wanglei");
        // Work and introduction are popup fields, so write fills each one and checks that it shows
        // the confirmed text.
        write(form, R.id.tv_work, "《雾港》");
        write(form, R.id.tv_introduction, "演员");
        form.findViewById(R.id.ll_title_right).performClick();
        toast("提交成功");
        assertTrue(form.isFinishing());
        backToMine(R.id.tv_cerType, "认证审核中");
        Map<String, Object> me = user("13800000003");
        // The person form stores cerType "1", together with auditType "1", which goes with the
        // tab's 认证审核中 label; the school lands in the cert map under School.
        assertEquals("1", me.get("cerType"));
        assertEquals("1", me.get("auditType"));
        assertEquals("中央戏剧学院", ((Map<?, ?>) me.get("cert")).get("School"));
    }

    @Test
    public void certifyAsAgencyNeedsTheDocument() {
        // The form is opened directly, with type "2" as a string extra, so no mine tab and no
        // certification reply are needed.
        logIn("13800000003", "secret");
        AuthenticateActivity form = start(AuthenticateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthenticateActivity.class).putExtra("type", "2"));
        ((EditText) form.findViewById(R.id.et_agency_name)).setText("磊磊工作室");
        form.findViewById(R.id.tv_agency_job).performClick();
        pick("发行");
        form.findViewById(R.id.tv_agency_time).performClick();
        pick("2012");
        write(form, R.id.tv_agency_area, "广州市天河区");
        ((EditText) form.findViewById(R.id.et_agency_company_address)).setText("www.lei.example");
        ((EditText) form.findViewById(R.id.et_agency_qq)).setText("300003");
        ((EditText) form.findViewById(R.id.et_agency_we_chat)).setText("leistudio");
        write(form, R.id.tv_agency_work, "《雾港》");
        write(form, R.id.tv_agency_introduction, "表演工作室");
        form.findViewById(R.id.ll_title_right).performClick();
        // Every text and picker field is filled by now, so the missing document is the only check
        // left.
        assertEquals("请上传证件", latestToast());

        // The photo popup, cancelled and shown again, slides its panel back in.
        form.findViewById(R.id.iv_document).performClick();
        // The panel's first animation is kept so that the second show can be compared with it by
        // identity.
        View panel = popup().findViewById(R.id.ll_top);
        Animation slideIn = panel.getAnimation();
        popup().findViewById(R.id.tv_cancel).performClick();
        // The settle gives the cancel's dismiss time to run. After it, the panel carries a
        // different animation, and showing the popup again must bring back the very same slide-in
        // object.
        settle(300);
        assertNotSame(slideIn, panel.getAnimation());
        form.findViewById(R.id.iv_document).performClick();
        assertSame(slideIn, popup().findViewById(R.id.ll_top).getAnimation());

        // Taking a photo uploads the document, after which the submit that was refused above
        // succeeds.
        popup().findViewById(R.id.tv_take_photo).performClick();
        toast("上传成功");
        form.findViewById(R.id.ll_title_right).performClick();
        toast("提交成功");
        // The agency form stores cerType "2", against "1" for the person form.
        assertEquals("2", user("13800000003").get("cerType"));
    }

    @Test
    public void agencyCertificationStatus() {
        mineTab("13800000002", true);
        mine.findViewById(R.id.ll_vip).performClick();
        final AuthenticateStatusActivity status = next(AuthenticateStatusActivity.class);
        // The status screen builds its views from a reply, so the wait polls until iv_document
        // exists.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.findViewById(R.id.iv_document) != null;
            }
        });
        assertEquals("默然文化传媒有限公司", text(status, R.id.tv_1));
        assertEquals("影视制作", text(status, R.id.tv_2));
        assertEquals("2012", text(status, R.id.tv_3));
        status.findViewById(R.id.iv_document).performClick();
        // Tapping the document opens the preview with the stored path as the only entry of
        // photoPathList.
        assertEquals(Arrays.asList("/upload/cert/u2.jpg"),
                next(ViewPagerActivity.class).getIntent().getStringArrayListExtra("photoPathList"));
    }

    @Test
    public void certificationStatusInReviewRefusedAndPersonal() {
        logIn("13800000003", "secret");
        // The user's record is changed in the store before the status screen starts, so the
        // screen's request reads these values.
        user("13800000003").put("cerType", "1");
        user("13800000003").put("auditType", "1");
        AuthenticateStatusActivity status = statusScreen();
        assertEquals("正在审核中", text(status, R.id.tv_status));
        assertEquals("随便逛逛", text(status, R.id.tv_random_go));
        status.findViewById(R.id.tv_random_go).performClick();
        assertTrue(status.isFinishing());

        user("13800000003").put("auditType", "3");
        status = statusScreen();
        assertEquals("审核不通过", text(status, R.id.tv_status));
        status.findViewById(R.id.tv_random_go).performClick();
        assertTrue(status.isFinishing());
        // After a refused review, the mine tab offers the certification choices again, in a popup
        // that holds 机构认证.
        start(MainActivity.class, null).findViewById(R.id.ll_mine).performClick();
        assertNotNull(findText(popup(), "机构认证"));

        Map<String, Object> me = user("13800000003");
        // Copying all of user 13800000001's fields turns this user into a personal certification;
        // mob is then put back so that the phone lookup still finds this record.
        me.putAll(user("13800000001"));
        me.put("mob", "13800000003");
        status = statusScreen();
        final AuthenticateStatusActivity personal = status;
        // The wait is on tv_9 and not tv_1, so the rows further down the personal layout exist
        // before their texts are read.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return personal.findViewById(R.id.tv_9) != null;
            }
        });
        assertEquals("林晓", text(status, R.id.tv_1));
        // Only the first two digits of the birth year are checked, which leaves the date's format
        // open.
        assertTrue(text(status, R.id.tv_2).startsWith("19"));
        assertEquals("北京电影学院", text(status, R.id.tv_4));
    }

    private AuthenticateStatusActivity statusScreen() {
        final AuthenticateStatusActivity status = start(AuthenticateStatusActivity.class, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either view ends the wait: tv_status is read in the review and refused states,
                // and tv_1 in the certified one.
                return status.findViewById(R.id.tv_status) != null || status.findViewById(R.id.tv_1) != null;
            }
        });
        return status;
    }

    private void save(PerfectInformationActivity form) {
        // The validation toasts and the save both go through the title bar's right button.
        form.findViewById(R.id.ll_title_right).performClick();
    }
}
