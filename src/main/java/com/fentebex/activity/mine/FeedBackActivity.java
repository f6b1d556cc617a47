/*
 * Collects a suggestion and optional contact details and posts them with the login key. Submission
 * is triggered from the title bar's right-hand text. The only check is that the suggestion is not
 * empty. A reply with State "1" shows a success toast and closes the screen; any other State only
 * shows a failure toast.
 */
package com.fentebex.activity.mine;

import android.support.v4.util.ArrayMap;
import android.widget.EditText;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.widget.NumberEditText;
import com.fentebex.widget.TitleWidget;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity
{
    private TitleWidget titleWidget;

    private NumberEditText contentEdit;

    private EditText contactEdit;

    /**
     * The same map is reused, so a later submit overwrites the earlier values.
     */
    private Map<String, String> params = new ArrayMap<>();

    @Override
    protected void onDataReceived(String result)
    {
        super.onDataReceived(result);
        try
        {
            // Malformed JSON is only printed, and neither toast appears.
            JSONObject object = new JSONObject(result);
            if (object.getString("State").equals("1"))
            {
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            } else
            {
                Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_feed_back);
        initTitle();
        contentEdit = (NumberEditText) findViewById(R.id.et_content);
        contactEdit = (EditText) findViewById(R.id.et_contact);
        // The content widget receives a limit of 500 through setMaxText, along with its hint text.
        contentEdit.setMaxText(500);
        contentEdit.setHintText("我们很乐意聆听您对我们的建议,如果您的建议被采纳,将会获取精美礼品一份哦！");
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initListener()
    {
        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener()
        {
            @Override
            public void onLeftClick()
            {
                finish();
            }

            @Override
            public void onCenterClick()
            {

            }

            @Override
            public void onRightClick()
            {
                // The right-hand title text, set to submit in initTitle, is the only trigger for
                // sending feedback.
                submitFeedback();
            }
        });
    }

    private void initTitle()
    {
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleCenterText("意见反馈");
        titleWidget.setBackArrowVisible();
        titleWidget.setTitleRightText("提交");
        titleWidget.getRightTextView().setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    private void submitFeedback()
    {
        // Only the suggestion is required; an empty contact field is sent as an empty string.
        if (contentEdit.getEditTextContent().equals(""))
        {
            Toast.makeText(this, "请填写您的意见", Toast.LENGTH_SHORT).show();
        } else
        {
            params.put("infodata", contentEdit.getEditTextContent());
            params.put("contact", contactEdit.getText().toString());
            // The key comes from app.getNoEncodeLoginKey rather than the RSA-encoded form used by
            // other screens.
            params.put("key", app.getNoEncodeLoginKey());
            // No loading indicator is shown before this post; the reply is handled by
            // onDataReceived.
            postKeyValue("http://app.store.example/message/advice", params, false);
        }
    }
}
