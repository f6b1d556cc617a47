/*
 * Base for the app's fragments, built around one shared reply listener. Every request helper hands
 * OKHttpUtil a UI-thread callback wrapped around that listener. When a reply or failure arrives,
 * the listener drops it if the fragment is detached, closes the loading dialog and stores the
 * request's URL in url. It then calls onResult, onEmptyResult or onRequestFailed, so a subclass
 * can compare url with the URLs it requested to tell which reply it is handling. app and cache are
 * filled in before the init hooks run.
 */
package com.fentebex.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.fentebex.activity.base.BaseActivity;
import com.fentebex.application.FenteBexApplication;
import com.fentebex.util.network.OKHttpUtil;
import com.fentebex.util.store.ACache;
import com.fentebex.widget.LoadingDialog;

import java.util.Map;

/**
 * Fragment 基类：视图创建后依次调用 initViews、initData、initEvents，并提供网络请求和加载框
 */
public class BaseFragment extends Fragment {

    /**
     * Null until onActivityCreated runs, so it is not usable in field initialisers or
     * onCreateView.
     */
    protected FenteBexApplication app;
    protected ACache cache;
    /**
     * The URL of the request being answered, the very String object the request was made with.
     * It is set before each reply hook runs.
     */
    protected String url;
    /**
     * Created on the first showLoading and reused by later calls.
     */
    private LoadingDialog loadingDialog;

    /**
     * One listener serves every request of this fragment; OKHttpUtil.deliver calls it on the main
     * looper, so the hooks may touch views.
     */
    private final OKHttpUtil.ReplyListener replyListener = new OKHttpUtil.ReplyListener() {
        @Override
        public void onReply(String replyUrl, String body) {
            // A reply that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            // The dialog closes before the hook runs, so a hook that calls showLoading for a
            // follow-up request keeps that new dialog open.
            hideLoading();
            url = replyUrl;
            // An empty string counts as empty; a null body never reaches here, because deliver
            // turns null into onFailure.
            if (TextUtils.isEmpty(body)) {
                onEmptyResult();
            } else {
                onResult(body);
            }
        }

        @Override
        public void onFailure(String replyUrl) {
            if (!isAdded()) {
                return;
            }
            hideLoading();
            url = replyUrl;
            // Covers network errors, non-2xx codes and read errors, which OKHttpUtil all reports
            // as a null body.
            onRequestFailed();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast needs the app's Application to be a FenteBexApplication, or it throws
        // ClassCastException.
        app = (FenteBexApplication) getActivity().getApplication();
        cache = ACache.get(getActivity());
        // getView() is null when onCreateView returned no view, so initViews may receive null.
        initViews(getView());
        initData();
        initEvents();
    }

    protected void initViews(View root) {
    }

    protected void initData() {
    }

    protected void initEvents() {
    }

    /**
     * 请求成功且有内容
     */
    protected void onResult(String body) {
    }

    /**
     * 请求成功但内容为空
     */
    protected void onEmptyResult() {
    }

    /**
     * 请求失败或返回错误码
     */
    protected void onRequestFailed() {
    }

    /**
     * @param decrypt true when the backend encrypts the reply for the app: it is decrypted with
     *                RSAUtil.decryptByPrivate before it is handed on
     */
    protected void postKeyValue(String url, Map<String, String> params, boolean decrypt) {
        // The same url goes to the request and the callback, so the hook later sees this exact
        // String in the url field.
        OKHttpUtil.postKeyValue(url, params, OKHttpUtil.onUiThread(url, decrypt, replyListener));
    }

    protected void postUrl(String url, Map<String, String> params) {
        postKeyValue(url, params, false);
    }

    /**
     * Same as postUrl: a plain form POST with an unencrypted reply.
     */
    protected void requestUrl(String url, Map<String, String> params) {
        postUrl(url, params);
    }

    /**
     * Posts the parameters gzip-compressed; the reply is plain.
     */
    protected void postGzip(String url, Map<String, String> params) {
        OKHttpUtil.postGzip(url, params, OKHttpUtil.onUiThread(url, false, replyListener));
    }

    /**
     * Shows the loading dialog with tips; the base closes it when a reply or failure arrives.
     */
    protected void showLoading(String tips) {
        // The first call creates the dialog with tips; later calls only change its text before
        // showing it again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), tips);
        } else {
            loadingDialog.showTips(tips);
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        // Does nothing when no dialog was ever made or it is already closed, so reply handling can
        // call it every time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Uses the current skin's PNG when there is one, else the resource (see BaseActivity).
     */
    protected void setBitmapDrawable(View view, int id, String name) {
        ((BaseActivity) getActivity()).setBitmapDrawable(view, id, name);
    }
}
