/*
 * Sends POST requests through one shared OkHttpClient: a plain form, a gzip form, a multipart
 * photo upload and a file download. Every method enqueues its call and returns at once. onUiThread
 * and download wrap the Callback so the body, or the saved file's path, reaches a ReplyListener
 * through deliver. deliver maps a null result to onFailure and a non-null one to onReply. Map
 * entries with null values are left out of every request body.
 */
package com.fentebex.util.network;

import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.fentebex.util.encode.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 网络请求。The Callback of each call runs on OkHttp's thread; a callback made by
 * {@link #onUiThread} hands the reply on to the UI thread.
 */
public class OKHttpUtil {

    /**
     * One client for all calls, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Labels the gzip body, which holds form-encoded text that is only compressed.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Every uploaded photo part is labelled JPEG, whatever the file holds.
     */
    private static final MediaType IMAGE = MediaType.parse("image/jpeg");

    /**
     * A reply on the UI thread. url is the very String object the request was made with.
     */
    public interface ReplyListener {
        /**
         * body is never null here; a null result goes to onFailure instead.
         */
        void onReply(String url, String body);

        void onFailure(String url);
    }

    /**
     * Form POST of params (which may be null).
     */
    public static void postKeyValue(String url, Map<String, String> params, Callback callback) {
        post(url, form(params), callback);
    }

    /**
     * Form POST whose body is gzip-compressed (Content-Encoding: gzip).
     */
    public static void postGzip(String url, Map<String, String> params, Callback callback) {
        // form() is used only to encode the pairs, which are then joined by hand in the map's
        // iteration order, e.g. a=1 and b=2 become a=1&b=2 before compression.
        FormBody form = form(params);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            text.append(i > 0 ? "&" : "").append(form.encodedName(i)).append('=').append(form.encodedValue(i));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(text.toString().getBytes("UTF-8"));
            // close() finishes the gzip stream and writes its trailer; taking the bytes before it
            // would give an incomplete body.
            gzip.close();
        } catch (IOException e) {
            // Writing to memory does not fail.
            throw new IllegalStateException(e);
        }
        // The header tells the server to inflate the body; the form content type stays on the
        // RequestBody.
        Request request = new Request.Builder().url(url).header("Content-Encoding", "gzip")
                .post(RequestBody.create(FORM, bytes.toByteArray())).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Multipart POST of params and, when photos is not null, each photo's file as a part named "file".
     */
    public static void uploadPhotos(String url, Map<String, String> params, List<PhotoInfo> photos, Callback callback) {
        // MultipartBody.FORM gives a multipart/form-data body.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        if (photos != null) {
            for (PhotoInfo photo : photos) {
                File file = new File(photo.getPhotoPath());
                // Every photo is another part under the same field name "file", with the file's
                // own name as its filename.
                body.addFormDataPart("file", file.getName(), RequestBody.create(IMAGE, file));
            }
        }
        post(url, body.build(), callback);
    }

    /**
     * Form POST whose reply body is saved to target; the listener gets target's path as the body.
     */
    public static void download(final String url, Map<String, String> params, final File target, final ReplyListener listener) {
        // The reply is streamed to target in 8 KB chunks instead of being held in memory.
        post(url, form(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches the listener as onFailure through the null path.
                deliver(listener, url, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String path = null;
                try {
                    if (response.isSuccessful()) {
                        // If the folders cannot be made, FileOutputStream throws and the download
                        // is reported as a failure.
                        target.getParentFile().mkdirs();
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(target);
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                        // path is set only after the whole body is written, so an IOException
                        // midway leaves it null and the listener gets onFailure.
                        path = target.getPath();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the response in finally frees its connection on every path.
                    response.close();
                }
                deliver(listener, url, path);
            }
        });
    }

    /**
     * A Callback that reads the reply body (decrypting it with RSAUtil.decryptByPrivate when
     * decrypt is set) and hands it to the listener on the UI thread. A failed call or a non-2xx
     * code goes to onFailure.
     */
    public static Callback onUiThread(final String url, final boolean decrypt, final ReplyListener listener) {
        // Each request gets its own Callback holding its url and decrypt flag, while the listener
        // may be shared.
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, url, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory; an empty body gives "", which
                        // BaseFragment sends to onEmptyResult, not to failure.
                        body = response.body().string();
                        if (decrypt) {
                            // Decryption runs here on the OkHttp thread, so it stays off the UI
                            // thread.
                            body = RSAUtil.decryptByPrivate(body);
                        }
                    }
                } catch (IOException e) {
                    // A read error leaves body null, so it is reported as a failure.
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                deliver(listener, url, body);
            }
        };
    }

    private static void deliver(final ReplyListener listener, final String url, final String body) {
        // Posting to a Handler on the main looper runs the listener on the UI thread, after
        // anything already queued there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // null is the only failure signal, shared by onUiThread and download.
                if (body == null) {
                    listener.onFailure(url);
                } else {
                    listener.onReply(url, body);
                }
            }
        });
    }

    private static FormBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null params map or an empty one gives an empty form.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return form.build();
    }

    private static void post(String url, RequestBody body, Callback callback) {
        // Every method uses this except postGzip, which builds its own request to add the
        // Content-Encoding header.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}
