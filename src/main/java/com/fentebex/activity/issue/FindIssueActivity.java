/*
 * Collects a name, a phone number and a free-text distribution request, then posts them to the
 * issue endpoint. The request text is typed in a lazily created pop-up, and its content is copied
 * back into demandText when the pop-up is dismissed. submitDemand validates all three fields
 * before posting and showing a loading tip. onDataReceived treats a "State" of "1" as success and
 * closes the screen; any other state only shows a failure toast.
 */
package com.fentebex.activity.issue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.match.AccountMatchUtil;
import com.fentebex.widget.IntroducePopWindow;
import com.fentebex.widget.TitleWidget;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找发行
 */

public class FindIssueActivity extends BaseActivity {
    // 主标题栏
    private TitleWidget titleWidget;

    // 提示文本
    private TextView tipsText;

    // 姓名输入框
    private EditText nameEdit;

    // 电话号码输入框
    private EditText phoneEdit;

    // 发行需求
    private TextView demandText;

    // 提交按钮
    private TextView submitText;

    // 发行需求弹窗
    private IntroducePopWindow demandPopWindow;

    /**
     * Reused for every submission; putting the same three keys again replaces the previous values.
     */
    private Map<String, String> params = new ArrayMap<>();

    @Override
    protected void onDataReceived(String data) {
        // A response that is not valid JSON, or that has no "State" field, lands in the catch and
        // shows no toast.
        super.onDataReceived(data);
        try {
            JSONObject object = new JSONObject(data);
            if (object.getString("State").equals("1")) {
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                // The form closes only on success, so on failure the input stays in place for a
                // retry.
                finish();
            } else {
                Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_issue);

        // 主标题栏
        titleWidget = (TitleWidget) findViewById(R.id.title);

        // 提示文本
        tipsText = (TextView) findViewById(R.id.tv_tips);

        // 姓名输入框
        nameEdit = (EditText) findViewById(R.id.et_name);

        // 电话号码输入框
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);

        // 发行需求
        demandText = (TextView) findViewById(R.id.tv_issue_demand);

        // 提交按钮
        submitText = (TextView) findViewById(R.id.tv_submit);

        titleWidget.setTitleCenterText("找发行");
        titleWidget.setTitleBackGroundColor(R.color.white);
        // The right title icon is a close button, and onRightClick below finishes the activity.
        titleWidget.setTitleRightBg(R.mipmap.close);
        titleWidget.getCenterTextView().setTextColor(getResources().getColor(R.color.app_bg));
    }

    @Override
    protected void initData() {
        // The tip is HTML rendered in small text, with its trailing part in a separately colored
        // font; tapping the tip opens the dialer.
        tipsText.setText(Html.fromHtml("<font style='line-height:12.5'><small>" +
                "请填写姓名和手机号即可获得由发行公司的回复信息," +
                "星河影业不会泄露您个人信息，" +
                "或直接致电张小姐" +
                "</small></font>" +
                "<font color='#ff002a'><small> 12345678</small></font>"));
    }

    @Override
    protected void initListener() {
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
                finish();
            }
        });
        demandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop-up is built once and reused, so its starting content is taken from
                // demandText only on the first tap; later taps show whatever was last typed.
                if (demandPopWindow == null) {
                    demandPopWindow = new IntroducePopWindow(FindIssueActivity.this);
                    demandPopWindow.setTitle("发行需求");
                    demandPopWindow.setMaxText(500);
                    demandPopWindow.setContentText(demandText.getText().toString());
                    demandPopWindow.setContentHintText("请输入你的发行需求...");

                    // 监听消失
                    demandPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Copies the pop-up text back on every dismiss, so closing the pop-up
                            // updates the field that submitDemand validates.
                            demandText.setText(demandPopWindow.getEditTextContent()+"");
                        }
                    });
                }
                demandPopWindow.showAtLocation(demandText, Gravity.CENTER, 0, 0);
            }
        });

        // 提交
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDemand();
            }
        });

        tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:12345678"));
                // FLAG_ACTIVITY_NEW_TASK starts the dialer in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    /***
     * 校验输入并提交发行需求
     */
    private void submitDemand() {
        // Checks run in order: name, phone, request, then phone format. The first check that fails
        // shows its toast, and nothing is posted.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(demandText.getText().toString())) {
            Toast.makeText(this, "发行需求不能为空", Toast.LENGTH_SHORT).show();
        } else if (!AccountMatchUtil.isMobileNum(phoneEdit.getText().toString())) {
            Toast.makeText(this, "电话号码格式错误", Toast.LENGTH_SHORT).show();
        } else {
            params.put("name", nameEdit.getText().toString());
            params.put("phone", phoneEdit.getText().toString());
            params.put("mark", demandText.getText().toString());
            // The loading tip appears after the post call is made; the result then arrives in
            // onDataReceived.
            postUrl("http://app.film-shop.example/iapi/video/addissue", params, false);
            showLoadingWithTips("提交中");
        }
    }
}
