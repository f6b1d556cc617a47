/*
 * Stand-in for the unserved library cn.finalteam.galleryfinal. The gallery (GalleryActivity)
 * lists the image files of the device's public Pictures folder and hands the chosen ones back;
 * there is no camera, so openCamera writes a new plain image file into that folder and hands it
 * back. No file there, or none chosen, goes to onHanlderFailure.
 */
package cn.finalteam.galleryfinal;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GalleryFinal {

    static int requestCode;
    static FunctionConfig functionConfig;
    static boolean muti;
    private static OnHanlderResultCallback callback;

    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        openGallery(requestCode, config, callback, false);
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        openGallery(requestCode, config, callback, true);
    }

    private static void openGallery(int requestCode, FunctionConfig config, OnHanlderResultCallback callback, boolean muti) {
        if (listImages().isEmpty()) {
            callback.onHanlderFailure(requestCode, "相册中没有图片");
            return;
        }
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.functionConfig = config;
        GalleryFinal.callback = callback;
        GalleryFinal.muti = muti;
        Context context = ActivityThread.currentApplication();
        context.startActivity(new Intent(context, GalleryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 没有相机：在相册目录里写一张新的纯色图片当作拍到的照片
     */
    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.functionConfig = config;
        GalleryFinal.callback = callback;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File photo = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        List<String> paths = new ArrayList<>();
        if ((dir.isDirectory() || dir.mkdirs()) && save(bitmap, photo)) {
            paths.add(photo.getPath());
        }
        deliver(ActivityThread.currentApplication(), paths);
    }

    /**
     * 相册目录里的图片文件，新的在前
     */
    static List<File> listImages() {
        List<File> images = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                    images.add(file);
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return images;
    }

    /**
     * 把选中的文件交给回调，一个都没有就是失败
     */
    static void deliver(Context context, List<String> paths) {
        OnHanlderResultCallback resultCallback = callback;
        callback = null;
        if (resultCallback == null) {
            return;
        }
        if (paths.isEmpty()) {
            resultCallback.onHanlderFailure(requestCode, "没有选择图片");
            return;
        }
        List<PhotoInfo> result = new ArrayList<>();
        for (String path : paths) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setPhotoPath(functionConfig.isCrop() ? crop(context, path) : path);
            result.add(photoInfo);
        }
        resultCallback.onHanlderSuccess(requestCode, result);
    }

    /**
     * 居中裁剪（正方形或 cropWidth:cropHeight），有裁剪尺寸时缩放到该尺寸；存到缓存目录
     */
    private static String crop(Context context, String path) {
        int width = functionConfig.getCropWidth();
        int height = functionConfig.getCropHeight();
        boolean sized = width > 0 && height > 0;
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null || !(functionConfig.isCropSquare() || sized)) {
            return path;
        }
        if (functionConfig.isCropSquare()) {
            width = height = Math.min(width, height);
        }
        float aspect = functionConfig.isCropSquare() ? 1f : (float) width / height;
        int cutWidth = source.getWidth();
        int cutHeight = source.getHeight();
        if (cutWidth > cutHeight * aspect) {
            cutWidth = Math.round(cutHeight * aspect);
        } else {
            cutHeight = Math.round(cutWidth / aspect);
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - cutWidth) / 2, (source.getHeight() - cutHeight) / 2, cutWidth, cutHeight);
        if (sized) {
            cut = Bitmap.createScaledBitmap(cut, width, height, true);
        }
        try {
            File file = File.createTempFile("crop_", ".jpg", context.getCacheDir());
            return save(cut, file) ? file.getPath() : path;
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
    }

    private static boolean save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
