/*
 * Base for the app's activities: onCreate caches the application and ACache, runs initView,
 * initData and initListener in that order, then calls onFreshStart or onRestoreState. Every
 * request helper hands its reply to the shared replyListener. That listener closes the loading
 * dialog, records requestUrl, then calls exactly one of onDataReceived, onEmptyData or
 * onRequestFailed. The image helpers build server URLs in toServerUrl, which also reads the
 * Wi-Fi-only setting from the cache. setBitmapDrawable reads the current skin from the same cache,
 * so neither works before onCreate has set cache. All hooks are empty here; subclasses override
 * only the ones they need.
 */
package com.fentebex.activity.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentebex.R;
import com.fentebex.application.FenteBexApplication;
import com.fentebex.util.file.FileUtil;
import com.fentebex.util.network.NetWorkUtil;
import com.fentebex.util.network.OKHttpUtil;
import com.fentebex.util.store.ACache;
import com.fentebex.widget.GlideRoundTransform;
import com.fentebex.widget.LoadingDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Activity 基类：初始化顺序、网络请求、加载框、图片和皮肤
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 图片服务器
     */
    private static final String IMAGE_HOST = "http://app.market.example";
    /**
     * createHandler 中触发 onReload 的消息
     */
    private static final int MSG_RELOAD = 1002;

    /**
     * Set in onCreate before initView, so every init hook can already use it.
     */
    protected FenteBexApplication app;
    /**
     * Read by toServerUrl and setBitmapDrawable, so those two depend on onCreate having run.
     */
    protected ACache cache;
    /**
     * The URL of the request being answered, the very String object the request was made with.
     * It is set before each reply hook runs.
     */
    protected String requestUrl;
    /**
     * Built on the first showLoadingWithTips and reused for the activity's lifetime; it stays null
     * if loading is never shown.
     */
    private LoadingDialog loadingDialog;

    /**
     * One listener serves every request helper, so a subclass that has several requests in flight
     * tells their replies apart by requestUrl.
     */
    private final OKHttpUtil.ReplyListener replyListener = new OKHttpUtil.ReplyListener() {
        @Override
        public void onReply(String url, String body) {
            // Closing happens before the hook runs, so a hook that starts a follow-up request with
            // showLoading keeps its new dialog open.
            closeLoading();
            requestUrl = url;
            // A null body and an empty body both count as empty and go to onEmptyData.
            if (TextUtils.isEmpty(body)) {
                onEmptyData();
            } else {
                onDataReceived(body);
            }
        }

        @Override
        public void onFailure(String url) {
            // A failure closes the dialog too, so a failed request never leaves it spinning.
            closeLoading();
            requestUrl = url;
            onRequestFailed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the manifest names a different Application class.
        app = (FenteBexApplication) getApplication();
        cache = ACache.get(this);
        // Order matters: initData and initListener use views that initView creates, as
        // VoiceCallActivity and WebViewActivity do.
        initView();
        initData();
        initListener();
        // savedInstanceState is null only on a fresh creation; both hooks run after the init
        // hooks, so views are ready.
        if (savedInstanceState == null) {
            onFreshStart();
        } else {
            onRestoreState();
        }
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    /**
     * 首次创建（非恢复）时调用
     */
    protected void onFreshStart() {
    }

    /**
     * 由系统恢复时调用
     */
    protected void onRestoreState() {
    }

    /**
     * 请求成功且有内容
     */
    protected void onDataReceived(String body) {
    }

    /**
     * 请求成功但内容为空
     */
    protected void onEmptyData() {
    }

    /**
     * 请求失败或返回错误码
     */
    protected void onRequestFailed() {
    }

    /**
     * createHandler 收到 1002 消息时调用
     */
    protected void onReload() {
    }

    /**
     * 皮肤压缩包下载完成
     *
     * @param path 压缩包路径
     */
    protected void onSkinDownloaded(String path) {
    }

    /**
     * @param decrypt true when the backend encrypts the reply for the app: it is decrypted with
     *                RSAUtil.decryptByPrivate before it is handed on
     */
    protected void postKeyValue(String url, Map<String, String> params, boolean decrypt) {
        // The reply takes the shared path: the dialog closes and exactly one of the three reply
        // hooks runs.
        OKHttpUtil.postKeyValue(url, params, OKHttpUtil.onUiThread(url, decrypt, replyListener));
    }

    protected void postUrl(String url, Map<String, String> params, boolean decrypt) {
        // Plain alias of postKeyValue with the same reply path.
        postKeyValue(url, params, decrypt);
    }

    /**
     * Posts the parameters gzip-compressed; the reply is plain.
     */
    protected void postGzip(String url, Map<String, String> params) {
        // decrypt is always false, so the reply reaches onDataReceived as it arrives.
        OKHttpUtil.postGzip(url, params, OKHttpUtil.onUiThread(url, false, replyListener));
    }

    /**
     * Multipart POST of params and the photos' files (photos may be null).
     */
    protected void uploadPhotos(String url, Map<String, String> params, List<PhotoInfo> photos) {
        // Replies also go to the shared hooks, undecrypted.
        OKHttpUtil.uploadPhotos(url, params, photos, OKHttpUtil.onUiThread(url, false, replyListener));
    }

    /**
     * Saves the skin's zip under the cache dir, then calls onSkinDownloaded with its path.
     */
    protected void downloadSkin(String url, Map<String, String> params, String skinId) {
        // The file name comes from skinId, e.g. skinId "7" gives skin_7.zip in the cache dir.
        // Success gets a separate listener because it carries a path, and it goes to
        // onSkinDownloaded instead of onDataReceived.
        OKHttpUtil.download(url, params, new File(getCacheDir(), "skin_" + skinId + ".zip"), new OKHttpUtil.ReplyListener() {
            @Override
            public void onReply(String url, String path) {
                closeLoading();
                requestUrl = url;
                onSkinDownloaded(path);
            }

            @Override
            public void onFailure(String url) {
                // A failure goes through the shared listener, so it closes the dialog, sets
                // requestUrl and calls onRequestFailed like any other request.
                replyListener.onFailure(url);
            }
        });
    }

    /**
     * A Handler on the main thread that turns message 1002 into onReload(); it may be called from
     * any thread.
     */
    protected Handler createHandler() {
        // The main looper runs handleMessage on the UI thread whatever thread sends, so onReload
        // may touch views; other message codes are ignored.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RELOAD) {
                    onReload();
                }
            }
        };
    }

    protected void showLoading() {
        showLoadingWithTips("加载中...");
    }

    /**
     * Shows the loading dialog with tips; the base closes it when a reply or failure arrives.
     */
    protected void showLoadingWithTips(String tips) {
        // The first call creates the dialog with tips; later calls only change its text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, tips);
        } else {
            loadingDialog.showTips(tips);
        }
        loadingDialog.show();
    }

    protected void dismissLoading() {
        closeLoading();
    }

    private void closeLoading() {
        // The null check covers a dialog never shown; isShowing skips a dismiss when it is already
        // closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Loads a server image; a size above 0 picks its thumbnail, e.g. "/a/b.jpg" with 320 loads
     * "/a/b_320.jpg".
     */
    public void loadImage(String path, ImageView imageView, int size) {
        // A null URL from toServerUrl leaves the placeholder showing; DiskCacheStrategy.ALL keeps
        // the image on disk for later loads.
        Glide.with(this).load(toServerUrl(path, size)).placeholder(R.mipmap.no_picture)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Loads a server image cut to a circle.
     */
    public void loadCircleImage(String path, ImageView imageView, int size) {
        // Same URL rule as loadImage, with GlideRoundTransform applied after loading.
        Glide.with(this).load(toServerUrl(path, size)).placeholder(R.mipmap.no_picture)
                .transform(new GlideRoundTransform(this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Loads a local image file cut to a circle.
     */
    protected void loadLocalCircleImage(String path, ImageView imageView) {
        // Local files skip toServerUrl, so the Wi-Fi-only setting does not apply here.
        Glide.with(this).load(new File(path)).placeholder(R.mipmap.no_picture)
                .transform(new GlideRoundTransform(this)).into(imageView);
    }

    /**
     * An empty path, or any path off Wi-Fi when the settings load images on Wi-Fi only, gives
     * null, which Glide shows as the placeholder.
     */
    private String toServerUrl(String path, int size) {
        // && binds tighter than ||: an empty path always gives null, and a non-empty one gives
        // null only when the setting is "1" and Wi-Fi is off.
        if (path == null || path.equals("")
                || "1".equals(cache.getAsString("isLoadPhotoInWifi")) && !NetWorkUtil.isWifiConnect(this)) {
            return null;
        }
        StringBuilder url = new StringBuilder(path);
        // Uses the last dot, so "/a.b/c.jpg" with 120 becomes "/a.b/c_120.jpg". position > 0 skips
        // paths with no dot (-1) or only a leading dot, e.g. "/a/b" stays "/a/b".
        int position = url.lastIndexOf(".");
        if (size > 0 && position > 0) {
            url.insert(position, "_" + size);
        }
        // The host has no trailing slash, so the path is expected to begin with "/".
        return IMAGE_HOST + url;
    }

    /**
     * Uses the current skin's PNG when a skin other than "default" is set, else the resource.
     * name is the PNG's name without ".png", e.g. skin S and "found" read
     * &lt;cacheDir&gt;/skin/S/found.png.
     */
    public void setBitmapDrawable(View view, int id, String name) {
        // A null skin or "default" falls back to the resource id.
        if (cache.getAsString("skin") != null && !cache.getAsString("skin").equals("default")) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getCachDir(this) + "/skin/" + cache.getAsString("skin") + "/" + name + ".png");
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            view.setBackgroundResource(id);
        }
    }
}
