/*
 * Shows a block of text fetched from the server when the screen starts, under a fixed title bar
 * whose back arrow closes the screen. initData posts the request, and onDataReceived parses the
 * JSON reply and picks one of two fields based on the launching intent's type extra.
 */
package com.fentebex.activity.mine;

import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.widget.TitleWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class TermActivity extends BaseActivity {

    private TextView aboutText;
    private TitleWidget titleWidget;

    @Override
    protected void onDataReceived(String result) {
        super.onDataReceived(result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A type of "1" selects gybcw, and any other value or no extra selects bcwfw. A
            // missing field or malformed JSON throws JSONException, which is only printed and
            // leaves the text unchanged.
            if ("1".equals(getIntent().getStringExtra("type"))) {
                aboutText.setText(jsonObject.getString("gybcw"));
            } else {
                aboutText.setText(jsonObject.getString("bcwfw"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_term);
        aboutText = (TextView) findViewById(R.id.tv_about_us);
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        // The same title is shown whichever field the type extra selects.
        titleWidget.setTitleCenterText("关于我们");
        titleWidget.setBackArrowVisible();
        titleWidget.setBackgroundResource(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.arrow_black_left);
    }

    @Override
    protected void initData() {
        postKeyValue("http://app.market.example/basisdata/getbcw", null, false);
    }

    @Override
    protected void initListener() {
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }
}
