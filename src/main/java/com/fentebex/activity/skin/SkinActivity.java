/*
 * Lets the user pick a skin from a grid and apply it. initData binds the adapter to the shared
 * skins list, posts the skin-list request and asks for storage permission; onDataReceived then
 * fills the list and marks the cached choice. A tap applies item 0 or an already unpacked skin at
 * once, and otherwise starts a download that onSkinDownloaded unpacks into the skin's folder. The
 * applied ID is written to the "skin" cache key before titleWidget.refreshBg() is called, and
 * leaving by Back sets RESULT_CODE as the result.
 */
package com.fentebex.activity.skin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.adapter.SkinAdapter;
import com.fentebex.bean.skin.SkinBean;
import com.fentebex.callback.widget.OnTitleCLickListener;
import com.fentebex.util.file.FileUtil;
import com.fentebex.util.file.ZipUtil;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkinActivity extends BaseActivity {
    protected TitleWidget titleWidget;
    /**
     * The same list instance is handed to SkinAdapter, so it is cleared and refilled in place
     * rather than replaced; replacing it would leave the adapter showing the old list.
     */
    private List<SkinBean> skins = new ArrayList<>();
    private SkinAdapter skinAdapter;
    private GridView gridView;
    private Map<String, String> params;
    /**
     * Carries the tapped index from the click handler to onSkinDownloaded; the callback uses
     * whatever value it holds when the download completes.
     */
    private int selectedPosition;

    /**
     * Result code set on the way out by both the title back arrow and the Back key.
     */
    public static final int RESULT_CODE = 12;

    private static final int PERMISSION_REQUEST_CODE = 1;

    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 请求网络数据成功
     *
     * @param json 返回的json数据
     */
    @Override
    protected void onDataReceived(String json) {
        super.onDataReceived(json);
        if (requestUrl == "http://app.shop.example/iapi/skin/getskins") {
            Type collType = new TypeToken<ArrayList<SkinBean>>() {
            }.getType();
            // The TypeToken subclass captures the generic ArrayList<SkinBean> type so Gson can
            // build SkinBean elements from a JSON array.
            List<SkinBean> resultSkins = new Gson().fromJson(json, collType);
            skins.clear();
            skins.addAll(resultSkins);
            // Selection flags are set before notifyDataSetChanged so the grid draws the marks in
            // the same refresh.
            markSelectedSkin();
            skinAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 皮肤下载完成调用
     *
     * @param path 压缩文件所在路径
     */
    @Override
    protected void onSkinDownloaded(String path) {
        super.onSkinDownloaded(path);
        dismissLoading();
        try {
            // The archive is unpacked into a folder named by the selected skin's ID. Any exception
            // from resolving the path or unzipping skips the cache write and refresh, so the
            // previously applied skin stays in the cache.
            ZipUtil.UnZipFolder(path, resolveSkinDir(skins.get(selectedPosition).ID));
            Toast.makeText(this, "切换成功", Toast.LENGTH_SHORT).show();
            cache.put("skin", skins.get(selectedPosition).ID);
            titleWidget.refreshBg();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "切换失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 皮肤解压目录，必须位于皮肤根目录之内
     *
     * @param id 皮肤ID
     * @return 解压目录路径
     */
    private String resolveSkinDir(String id) throws IOException {
        // Builds <cache dir>/skin/<id> and rejects ids that escape it by comparing canonical
        // paths: id "5" resolves inside the root and passes, while "../x" resolves outside and
        // throws IOException. The separator appended to rootPath keeps a sibling such as <cache
        // dir>/skinX from passing the prefix test. The returned string uses the raw id, the same
        // form the click handler checks with exists().
        File root = new File(FileUtil.getCachDir(this) + "/skin");
        File dir = new File(root, String.valueOf(id));
        String rootPath = root.getCanonicalPath() + File.separator;
        if (!dir.getCanonicalPath().startsWith(rootPath)) {
            throw new IOException("Invalid skin id: " + id);
        }
        return FileUtil.getCachDir(this) + "/skin/" + id;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_skin);
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleCenterText("主题状态");
        titleWidget.setBackArrowVisible();
        gridView = (GridView) findViewById(R.id.gv_skin);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The adapter must exist before the request is posted, because onDataReceived notifies it.
        skinAdapter = new SkinAdapter(this, skins);
        gridView.setAdapter(skinAdapter);
        requestSkins();

        // The permission prompt is shown right after the request is posted; the request does not
        // wait for the answer.
        verifyStoragePermissions(this);
    }

    private void requestSkins() {
        postUrl("http://app.shop.example/iapi/skin/getskins", null, false);
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListener() {

        titleWidget.setOnTitleCLickListener(new OnTitleCLickListener() {
            @Override
            public void onLeftClick() {
                setResult(RESULT_CODE);
                SkinActivity.this.finish();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSkin(position);
                // Position 0 is the default skin: it stores "default", resets "isLargerMenu" to
                // "0" and needs no download.
                if (position == 0) {
                    cache.put("skin", "default");
                    cache.put("isLargerMenu", "0");
                    titleWidget.refreshBg();
                    Toast.makeText(SkinActivity.this, "切换成功", Toast.LENGTH_SHORT).show();
                }
                if (position != 0) {
                    // An existing folder for the skin ID counts as already downloaded, so the skin
                    // is applied without a network call.
                    File skinDir = new File(FileUtil.getCachDir(SkinActivity.this) + "/skin/" + skins.get(position).ID);
                    if (skinDir.exists()) {
                        cache.put("skin", skins.get(position).ID);
                        titleWidget.refreshBg();
                        Toast.makeText(SkinActivity.this, "切换成功", Toast.LENGTH_SHORT).show();

                    } else {
                        // A fresh params map is built for each download, carrying the skin ID the
                        // server should return.
                        params = new ArrayMap<>();
                        params.put("equipment", "a");
                        params.put("skinid", skins.get(position).ID);
                        selectedPosition = position;
                        downloadSkin("http://app.shop.example/iapi/skin/getSkinFile", params, skins.get(position).ID);
                    }
                }
            }
        });
    }

    /**
     * 切换选中皮肤
     *
     * @param position 点击的的索引位置
     */
    private void selectSkin(int position) {
        // Clearing every flag before setting one leaves exactly one item selected, given a
        // position within the list.
        for (int i = 0; i < skins.size(); i++) {
            skins.get(i).isSelect = false;
        }

        skins.get(position).isSelect = true;
        skinAdapter.notifyDataSetChanged();
    }

    /**
     * 根据缓存标记选中的皮肤
     */
    private void markSelectedSkin() {
        // For each skin the flag is set when its ID equals the cached "skin" value; a cached
        // "default" or no cached value marks item 0. Flags are only set here, never cleared, and
        // an empty list skips the loop.
        for (int i = 0; i < skins.size(); i++) {
            if (cache.getAsString("skin") != null) {
                if (cache.getAsString("skin").equals(skins.get(i).ID)) {

                    skins.get(i).isSelect = true;
                } else if (cache.getAsString("skin").equals("default")) {

                    skins.get(0).isSelect = true;
                }
            } else {
                skins.get(0).isSelect = true;
            }
        }
    }

    /**
     * 该方法主要用来监听按键事件
     *
     * @param keyCode 按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set and the activity finished, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CODE);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only write permission is checked, but a denial prompts for both read and write together.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    PERMISSION_REQUEST_CODE
            );
        }
    }

}
