/*
 * Builds the screen for publishing or editing a script listing: either a call for scripts or a
 * script for sale, chosen by the "type" intent extra. initView inflates one of two layouts into
 * mainLayout and routes its field taps to onClick. initData then fills those fields from a passed
 * FindBean when editing, or creates blank beans for a new listing. Type pickers, the date picker
 * and popup editors write their results back into the fields, and onTypeSelected also stores the
 * picked ids in the bean. The title bar's right button runs the matching submit method, which
 * validates the fields, copies them into the bean and sends it as JSON through submitUpdate or
 * submitPublish.
 */
package com.fentebex.activity.release;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.fentebex.R;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.find.IpCollectBean;
import com.fentebex.bean.find.IpSellBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.date.DataUtil;
import com.fentebex.util.json.JsonUtil;
import com.fentebex.util.match.AccountMatchUtil;
import com.fentebex.widget.EditTextBar;
import com.fentebex.widget.IntroducePopWindow;

import java.util.Date;

public class ReleaseIpActivity extends BaseReleaseActivity implements View.OnClickListener {
    /**
     * 1 征集，其他为出售
     */
    private int releaseType = 0;
    /**
     * 1 剧本类型，2 征集题材，3 出售题材
     */
    private int selectMode;
    /**
     * Collect-layout views; they stay null while the sell layout is shown.
     */
    private TextView tvType, tvTheme, tvContent, tvMoney, tvDate;
    /**
     * etEmail belongs to the collect layout, etName and etAuthor to the sell layout; the other
     * pair stays null.
     */
    private EditTextBar etEmail, etName, etAuthor;
    private TextView tvSellTheme, tvLight, tvSellContent, tvSellDetail;
    /**
     * Each popup is built on first use and then reused, so it keeps its own text between openings.
     */
    private IntroducePopWindow contentPopup, moneyPopup, lightPopup, sellContentPopup, sellDetailPopup;

    /**
     * When editing, only the bean matching the listing's feature id is set and the other stays
     * null; for a new listing both are created.
     */
    private IpCollectBean collectBean;
    private IpSellBean sellBean;

    @Override
    protected void onDataReceived(String result) {
        super.onDataReceived(result);
    }

    @Override
    protected void initView() {
        super.initView();
        // A missing extra yields 0, which counts as a sale.
        releaseType = getIntent().getIntExtra("type", 0);

        if (releaseType == 1) {
            super.setTitleBar("剧本征集");
            initCollectView();
        } else {
            super.setTitleBar("剧本出售");
            initSellView();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // A non-null "findBean" extra is what marks edit mode; both submit methods test the same
        // extra to choose an update over a new publish. The views filled below exist only after
        // initView has inflated the matching layout.
        if (getIntent().getSerializableExtra("findBean") != null) {
            findBean = (FindBean) getIntent().getSerializableExtra("findBean");
            // Feature id "2" is the id submitCollect publishes with, so a listing created as a
            // call for scripts reopens in the collect fields; any other id is treated as a sale.
            if (findBean.supplyDemandFeatureId.equals("2")) {
                collectBean = (IpCollectBean) findBean.jsonInfoData;
                tvType.setText(collectBean.TypeName);
                tvTheme.setText(collectBean.ThemeName);
                tvContent.setText(collectBean.ContentWant);
                tvMoney.setText(collectBean.MoneyExPlain);
                // EndTime is a stamp. It is shown here as date text, and submitCollect parses it
                // back from that same text.
                tvDate.setText(DataUtil.stampToDate(collectBean.EndTime));
                etEmail.setText(collectBean.Email);
            } else {
                sellBean = (IpSellBean) findBean.jsonInfoData;
                etName.setText(sellBean.Name);
                etAuthor.setText(sellBean.Author);
                tvSellTheme.setText(sellBean.ThemeName);
                tvLight.setText(sellBean.Highlights);
                tvSellContent.setText(sellBean.Outline);
                tvSellDetail.setText(sellBean.Explain);
            }

        } else {
            collectBean = new IpCollectBean();
            sellBean = new IpSellBean();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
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
                if (releaseType == 1) {
                    submitCollect();
                } else {
                    submitSell();
                }
            }
        });

        // The picker is opened from onClick when the date field is tapped.
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The picked date is kept only as text; submitCollect turns this text into
                // EndTime.
                tvDate.setText(DataUtil.getTime(date));
            }
        });

        // This screen offers no photo album.
        hideAlbumView();
    }

    @Override
    protected void onTypeSelected(String typeId, String name) {
        super.onTypeSelected(typeId, name);
        // For the two collect modes only the ids go into the bean here; the names are copied from
        // the text views in submitCollect. Mode 3 stores the name as well, because submitSell
        // copies no theme text. With mode 0 nothing is stored.
        if (selectMode == 1) {
            tvType.setText(name);
            collectBean.TypeID = typeId;
        } else if (selectMode == 2) {
            tvTheme.setText(name);
            collectBean.ThemeID = typeId;
        } else if (selectMode == 3) {
            tvSellTheme.setText(name);
            sellBean.ThemeName = name;
            sellBean.ThemeID = typeId;
        }
    }

    private void initCollectView() {
        // Inflated without a parent and then appended to mainLayout; it is the only form added for
        // this mode.
        View inflate = LayoutInflater.from(this).inflate(R.layout.modle_release_ip_find, null);
        tvType = (TextView) inflate.findViewById(R.id.tv_ip_type);
        tvTheme = (TextView) inflate.findViewById(R.id.tv_ip_theme);
        tvContent = (TextView) inflate.findViewById(R.id.tv_ip_content);
        tvMoney = (TextView) inflate.findViewById(R.id.tv_ip_money);
        tvDate = (TextView) inflate.findViewById(R.id.tv_ip_data);
        etEmail = (EditTextBar) inflate.findViewById(R.id.et_email);

        // The email field is typed into directly, so it gets no click listener.
        tvType.setOnClickListener(this);
        tvTheme.setOnClickListener(this);
        tvContent.setOnClickListener(this);
        tvMoney.setOnClickListener(this);
        tvDate.setOnClickListener(this);

        mainLayout.addView(inflate);
    }

    private void initSellView() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.modle_release_ip_sell, null);
        etName = (EditTextBar) inflate.findViewById(R.id.et_ip_name);
        etAuthor = (EditTextBar) inflate.findViewById(R.id.et_ip_author);
        tvSellTheme = (TextView) inflate.findViewById(R.id.tv_ip_sell_theme);
        tvLight = (TextView) inflate.findViewById(R.id.tv_ip_light);
        tvSellContent = (TextView) inflate.findViewById(R.id.tv_ip_sell_content);
        tvSellDetail = (TextView) inflate.findViewById(R.id.tv_ip_sell_detail);

        tvSellTheme.setOnClickListener(this);
        tvLight.setOnClickListener(this);
        tvSellContent.setOnClickListener(this);
        tvSellDetail.setOnClickListener(this);

        mainLayout.addView(inflate);
    }

    private void submitCollect() {
        // Checks run in screen order and stop at the first failure, so the user sees one toast at
        // a time and nothing is sent until every field passes.
        if (tvType.getText().toString().equals("")) {
            Toast.makeText(this, "请选择剧本类型", Toast.LENGTH_SHORT).show();
            return;
        }

        if (tvTheme.getText().toString().equals("")) {
            Toast.makeText(this, "请选择剧本题材", Toast.LENGTH_SHORT).show();
            return;
        }

        if (tvContent.getText().toString().equals("")) {
            Toast.makeText(this, "请填写内容要求", Toast.LENGTH_SHORT).show();
            return;
        }

        if (tvMoney.getText().toString().equals("")) {
            Toast.makeText(this, "请填写稿酬说明", Toast.LENGTH_SHORT).show();
            return;
        }

        if (tvDate.getText().toString().equals("")) {
            Toast.makeText(this, "请选择截止日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (etEmail.getText().toString().equals("")) {
            Toast.makeText(this, "请填写投稿邮箱", Toast.LENGTH_SHORT).show();
            return;
        }

        // The format check runs only after the address is known to be non-empty.
        if (!AccountMatchUtil.isEmail(etEmail.getText().toString())) {
            Toast.makeText(this, "请填写正确的邮箱", Toast.LENGTH_SHORT).show();
            return;
        }


        // Type and theme ids were set earlier by onTypeSelected, or came with the bean when
        // editing, so only the display names are taken from the views.
        collectBean.TypeName = tvType.getText().toString();
        collectBean.ThemeName = tvTheme.getText().toString();
        collectBean.ContentWant = tvContent.getText().toString();
        // Both ways the date text is produced (stampToDate in initData and getTime from the
        // picker) must yield text that dateStringToStamp can parse back.
        collectBean.EndTime = DataUtil.dateStringToStamp(tvDate.getText().toString());
        collectBean.MoneyExPlain = tvMoney.getText().toString();
        collectBean.Email = etEmail.getText().toString();

        // Editing sends the whole bean against the listing's infoid; a new listing is published
        // under feature id "2", the same id initData uses to recognise a call for scripts.
        if (getIntent().getSerializableExtra("findBean") != null) {
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(collectBean));
        } else {
            submitPublish("2", JsonUtil.convertToJson(collectBean));
        }
    }

    private void submitSell() {
        if (etName.getText().toString().equals("")) {
            Toast.makeText(this, "请填写剧本名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etAuthor.getText().toString().equals("")) {
            Toast.makeText(this, "请填写剧本作者", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvSellTheme.getText().toString().equals("")) {
            Toast.makeText(this, "请选择剧本题材", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvLight.getText().toString().equals("")) {
            Toast.makeText(this, "请填写剧本亮点", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvSellContent.getText().toString().equals("")) {
            Toast.makeText(this, "请填写故事梗要", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvSellDetail.getText().toString().equals("")) {
            Toast.makeText(this, "请填写出售说明", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs after the empty checks; a 30-character name passes and a 31-character one is
        // rejected. String length counts UTF-16 units.
        if (etName.getText().toString().length() > 30) {
            Toast.makeText(ReleaseIpActivity.this, "剧本名称不能超过30字", Toast.LENGTH_SHORT).show();
            return;
        }


        // ThemeName and ThemeID are not copied here: they were set by onTypeSelected in mode 3, or
        // came with the edited bean.
        sellBean.Name = etName.getText().toString();
        sellBean.Author = etAuthor.getText().toString();
        sellBean.Highlights = tvLight.getText().toString();
        sellBean.Outline = tvSellContent.getText().toString();
        sellBean.Explain = tvSellDetail.getText().toString();

        if (getIntent().getSerializableExtra("findBean") != null) {
            submitUpdate(findBean.infoid, JsonUtil.convertToJson(sellBean));
        } else {
            // A new sale is published under feature id "39"; when reopened, any id other than "2"
            // lands in the sell fields.
            submitPublish("39", JsonUtil.convertToJson(sellBean));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ip_theme:
                // The theme picker loads type group "6", while the script type and the sale theme
                // both load group "7".
                loadTypes("6");
                selectMode = 2;
                break;
            case R.id.tv_ip_type:
                selectMode = 1;
                loadTypes("7");
                break;
            case R.id.tv_ip_content:
                // The popup is configured only on creation, so setContentText seeds it with the
                // field's text once; later openings show whatever the popup kept.
                if (contentPopup == null) {
                    contentPopup = new IntroducePopWindow(this);
                    contentPopup.setTitle("内容要求");
                    contentPopup.setMaxText(2000);
                    contentPopup.setContentHintText("1.作品要求（需提交的内容）\n2.投稿要求\n3.筛选流程");
                    contentPopup.setContentText(tvContent.getText().toString());
                    contentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Copies the edited text back when the popup closes; the empty-string
                            // prefix makes the result a String before it is shown.
                            tvContent.setText("" + contentPopup.getEditTextContent());
                        }
                    });
                }
                contentPopup.showAtLocation(tvContent, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_ip_money:
                if (moneyPopup == null) {
                    moneyPopup = new IntroducePopWindow(this);
                    moneyPopup.setTitle("稿酬说明");
                    moneyPopup.setMaxText(100);
                    moneyPopup.setContentText(tvMoney.getText().toString());
                    moneyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tvMoney.setText("" + moneyPopup.getEditTextContent());
                        }
                    });
                }
                moneyPopup.showAtLocation(tvContent, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_ip_data:
                // Shares the picker created by the base class; the listener from initListener
                // writes the picked date into tvDate.
                timePicker.show();
                break;

            case R.id.tv_ip_sell_theme:
                // Selecting from group "7" in this mode stores both name and id in sellBean.
                selectMode = 3;
                loadTypes("7");
                break;
            case R.id.tv_ip_light:
                // Built once with a 100-character limit, seeded from tvLight's text on creation.
                if (lightPopup == null) {
                    lightPopup = new IntroducePopWindow(this);
                    lightPopup.setTitle("剧本亮点");
                    lightPopup.setMaxText(100);
                    lightPopup.setContentText(tvLight.getText().toString());
                    lightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tvLight.setText("" + lightPopup.getEditTextContent());
                        }
                    });
                }
                lightPopup.showAtLocation(tvLight, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_ip_sell_content:
                // Allows up to 2000 characters; the hint lists the outline sections expected.
                if (sellContentPopup == null) {
                    sellContentPopup = new IntroducePopWindow(this);
                    sellContentPopup.setTitle("故事梗要");
                    sellContentPopup.setMaxText(2000);
                    sellContentPopup.setContentText(tvSellContent.getText().toString());
                    sellContentPopup.setContentHintText("应包括以下几项：\n 1.素材背景\n 2.故事年代\n 3.人物小传\n 4.故事简介\n 5.分集提纲");
                    sellContentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tvSellContent.setText("" + sellContentPopup.getEditTextContent());
                        }
                    });
                }
                sellContentPopup.showAtLocation(tvSellContent, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_ip_sell_detail:
                // Built once with a 100-character limit; its dismiss listener writes the text back
                // into tvSellDetail.
                if (sellDetailPopup == null) {
                    sellDetailPopup = new IntroducePopWindow(this);
                    sellDetailPopup.setTitle("出售说明");
                    sellDetailPopup.setMaxText(100);
                    sellDetailPopup.setContentText(tvSellDetail.getText().toString());
                    sellDetailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tvSellDetail.setText("" + sellDetailPopup.getEditTextContent());
                        }
                    });
                }
                sellDetailPopup.showAtLocation(tvSellDetail, Gravity.CENTER, 0, 0);
                break;
        }
    }
}
