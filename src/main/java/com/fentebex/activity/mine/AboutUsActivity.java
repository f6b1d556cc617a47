/*
 * Shows an about page whose text comes from the server. initView sets up the layout and moves the
 * back button below the status bar. initData posts the request and fills in the app version.
 * onDataReceived picks one of two JSON fields by the "type" intent extra.
 */
package com.fentebex.activity.mine;

import android.app.ActionBar;
import android.content.ContextWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  关于我们
 */

public class AboutUsActivity extends BaseActivity{


    private TextView versionText, aboutUsText;
    private ImageView backButton;

    @Override
    protected void onDataReceived(String data) {
        super.onDataReceived(data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Putting the literal first means a missing "type" extra gives false and falls through
            // to "bcwfw" instead of throwing.
            if ("1".equals(getIntent().getStringExtra("type"))) {
                aboutUsText.setText(jsonObject.getString("gybcw"));
            } else {
                aboutUsText.setText(jsonObject.getString("bcwfw"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_us);
        aboutUsText = (TextView)findViewById(R.id.tv_about_us);
        backButton = (ImageView)findViewById(R.id.iv_back);
        versionText = (TextView)findViewById(R.id.tv_version);
        // A translucent status bar lets the layout draw beneath it, which is why the back button
        // gets a top margin below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // The status-bar height must already be cached under this key, because the cast unboxes
        // the stored object to an int.
        params.topMargin = (int) cache.getAsObject("statusBarHeight");
        params.leftMargin = 20;
        backButton.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        // No parameters are sent; the reply arrives later in onDataReceived.
        postKeyValue("http://app.market.example/basisdata/getbcw", null, false);
        try {
            // The text becomes "v" plus versionName, so version 1.2 shows as "v1.2". On failure it
            // is only logged and the text stays as the layout left it.
            versionText.setText("v" + getPackageManager().getPackageInfo("com.fentebex", ContextWrapper.MODE_PRIVATE).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
