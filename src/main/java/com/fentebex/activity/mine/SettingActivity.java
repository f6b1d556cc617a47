/*
 * Settings screen that loads stored preferences into its rows, writes user changes back to the
 * shared cache, and runs the version check, cache clearing and logout. initView binds the views
 * that initData and initListener use, so it has to run before them. A version check posts a
 * request whose reply arrives in onDataReceived and may open the update popup. From the popup, the
 * network type and the download-service state decide between starting DownLoadService and showing
 * a prompt. The chosen list type goes through onTypeSelected into the same cache key that initData
 * reads back.
 */
package com.fentebex.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fentebex.R;
import com.fentebex.activity.base.BaseTypeActivity;
import com.fentebex.bean.update.UpdateBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.callback.widget.UpdateListener;
import com.fentebex.service.DownLoadService;
import com.fentebex.util.network.NetWorkUtil;
import com.fentebex.util.store.GlideUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.util.update.UpdateUtil;
import com.fentebex.widget.TitleWidget;
import com.fentebex.widget.UpdatePopWindows;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;

public class SettingActivity extends BaseTypeActivity implements View.OnClickListener {

    private TitleWidget titleWidget2;
    private RelativeLayout loadTypeLayout;
    private TextView loadTypeText;
    private RelativeLayout changePwdLayout;
    private CheckBox loadPhotoCheckBox;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout checkVersionLayout;
    private RelativeLayout clearCacheLayout;
    private TextView cacheSizeText;
    private TextView exitText;
    /**
     * Last parsed version reply. onDataReceived sets it, and showUpdateDialog and startDownload
     * read it, so it has to be filled before either of them runs.
     */
    private UpdateBean updateBean;
    /**
     * Kept as a field so the update listener can dismiss the same popup it was attached to.
     */
    private UpdatePopWindows updatePopWindow;

    @Override
    protected void onDataReceived(String result) {
        super.onDataReceived(result);
        // Runs for every reply, so the loading dialog opened by checkVersion closes whether or not
        // the reply is parsed further.
        dismissLoading();
        if (requestUrl == "http://app.market.example/basisdata/GetVersion") {
            Gson gson = new Gson();
            updateBean = gson.fromJson(result, UpdateBean.class);
            try {
                // A server version of 12 against an installed code of 11 opens the update popup,
                // while 11 or lower only shows a toast. A non-numeric version or a null bean
                // throws inside the try, and is only printed.
                if (Integer.valueOf(updateBean.version) > UpdateUtil.getVersionCode(this)) {
                    showUpdateDialog();
                } else {
                    Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set first so the findViewById lookups below resolve against it.
        setContentView(R.layout.activity_setting);
        initTitleBar();
        loadTypeLayout = (RelativeLayout) findViewById(R.id.rl_load_type);
        loadTypeText = (TextView) findViewById(R.id.tv_load_type);
        changePwdLayout = (RelativeLayout) findViewById(R.id.rl_change_pwd);
        loadPhotoCheckBox = (CheckBox) findViewById(R.id.cb_load_photo);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.rl_about_us);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.rl_check_version);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        exitText = (TextView) findViewById(R.id.tv_exit);
    }

    @Override
    protected void initData() {
        super.initData();
        // A stored "1" checks the box. "2", any other value or no entry leaves the box as the
        // layout defines it.
        if (cache.getAsString("isLoadPhotoInWifi") != null) {
            if (cache.getAsString("isLoadPhotoInWifi").equals("1")) {
                loadPhotoCheckBox.setChecked(true);
            }
        }
        cacheSizeText.setText(GlideUtil.getCacheSize(this));
        if (cache.getAsString("loadType") != null) {
            String loadType = cache.getAsString("loadType");
            // Maps the stored type id to its label, so a stored "4" shows the actor label. An
            // unknown id leaves the text as laid out.
            switch (loadType) {
                case "-1":
                    loadTypeText.setText("全部");
                    break;
                case "1":
                    loadTypeText.setText("项目");
                    break;
                case "2":
                    loadTypeText.setText("剧本");
                    break;
                case "4":
                    loadTypeText.setText("演员");
                    break;
                case "6":
                    loadTypeText.setText("道具");
                    break;
                case "7":
                    loadTypeText.setText("场地");
                    break;
                case "8":
                    loadTypeText.setText("其他");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        loadTypeLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        loadPhotoCheckBox.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        exitText.setOnClickListener(this);
        // Any checked-state change, from a tap or from setChecked, stores "1" or "2" under the key
        // that initData reads.
        loadPhotoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    cache.put("isLoadPhotoInWifi", "1");
                } else {
                    cache.put("isLoadPhotoInWifi", "2");
                }
            }
        });
        // Only the left title button acts, and it closes the screen.
        titleWidget2.setOnTitleCLickListener(new OnTitleCLickListener() {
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

    private void initTitleBar() {
        titleWidget2 = (TitleWidget) findViewById(R.id.view_title);
        titleWidget2.setTitleCenterText("设置");
        titleWidget2.setBackArrowVisible();
        titleWidget2.setBackgroundResource(R.color.white);
        titleWidget2.setTitleLeftBackGround(R.mipmap.arrow_black_left);
    }


    /**
     * The reply comes back through onDataReceived, which compares requestUrl against this same
     * endpoint to recognize it.
     */
    private void checkVersion() {
        showLoadingDialog("检查中...");
        postKeyValue("http://app.market.example/basisdata/GetVersion", null, false);
    }

    private void showUpdateDialog() {
        // Built from the current updateBean and shown centred, with checkVersionLayout serving
        // only as the anchor view for the window.
        updatePopWindow = new UpdatePopWindows(this, updateBean);
        updatePopWindow.showAtLocation(checkVersionLayout, Gravity.CENTER, 0, 0);
        updatePopWindow.setUpdateListener(new UpdateListener() {
            @Override
            public void update() {
                // The popup is dismissed before branching, so it does not stay on screen behind
                // the download prompt or the data prompt.
                updatePopWindow.dismiss();
                // On Wi-Fi the download starts at once. On other networks the user must first
                // confirm using mobile data.
                if (NetWorkUtil.isWifiConnect(SettingActivity.this)) {
                    startDownload();
                } else {
                    showMobileDataDialog();
                }
            }
        });
    }

    /**
     * 开启下载服务
     */
    private void startDownload() {
        // Starts the service only when UpdateUtil reports that downloads can run. Otherwise it
        // points the user to the system download service.
        if (UpdateUtil.canDownloadState(this)) {
            Toast.makeText(this, "正在下载安装包", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, DownLoadService.class);
            // The whole bean is passed under the key updateUrl, so the service has to read that
            // key to get the release details.
            intent.putExtra("updateUrl", updateBean);
            startService(intent);
        } else {
            showEnableDownloadDialog();
        }
    }

    /**
     * 弹出下载未开启提示框
     */
    private void showEnableDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("系统下载服务禁用,请前往开启");
        builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent;
                //跳到系统下载服务应用信息页面,手动开启下载服务
                intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens the app-details page of the system downloads provider. After enabling it
                // there, the user has to tap update again because nothing resumes automatically.
                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showMobileDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前非WIFI网络额,确定使用流量下载吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Confirming goes through startDownload, which still checks the download service
                // state before starting.
                startDownload();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_load_type:
                // PROJECT_TYPE_ID comes from the base class. The picked item comes back through
                // onTypeSelected.
                loadTypePicker(PROJECT_TYPE_ID);
                break;
            case R.id.rl_change_pwd:
                Intent changePwdIntent = new Intent(this, ChangePwdActivity.class);
                startActivity(changePwdIntent);
                break;
            case R.id.rl_check_version:
                checkVersion();
                break;
            case R.id.rl_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.tv_exit:
                showLogoutDialog();
                break;
            case R.id.rl_about_us:
                Intent intent = new Intent(this, AboutUsActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            default:
                break;
        }
    }

    @Override
    protected void onTypeSelected(String id, String type) {
        super.onTypeSelected(id, type);
        loadTypeText.setText(type);
        // The label updates at once, and the id is saved under loadType so that initData shows the
        // same label on the next visit.
        cache.put("loadType", id);
    }

    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定清除本地缓存吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The memory cache is cleared on the main thread. The disk cache is cleared on a
                // new thread because Glide requires disk clearing off the main thread.
                Glide.get(getApplicationContext()).clearMemory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(getApplicationContext()).clearDiskCache();
                    }
                }).start();
                // The label is reset at once without waiting for the background disk clearing to
                // finish.
                cacheSizeText.setText("0.00M");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否确定退出登录?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Logout empties the stored login key, resets the load type, drops the cached
                // phone, flags the app as logged out and signs out of the Hyphenate chat client
                // before closing the screen.
                SharedPreferencesUtils.saveValue(getApplicationContext(), "loginKey", "");
                // "-1" is the id that initData shows as the "all" label.
                cache.put("loadType", "-1");
                cache.remove("minePhone");
                app.setExitLogin(true);
                EMClient.getInstance().logout(true);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
