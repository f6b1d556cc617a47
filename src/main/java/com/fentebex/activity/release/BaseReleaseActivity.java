/*
 * Shared base for screens that publish or edit a listing. It provides a year picker, a
 * server-loaded type picker and a province/city picker, plus an album section that holds at most
 * nine photos. Subclasses receive choices through the empty hooks onTypeSelected, onCitySelected
 * and onPhotosSelected. They submit through submitPublish or submitUpdate, which encrypt the JSON
 * payload, compress new photos on a worker thread and then upload on the UI thread. onDataReceived
 * compares requestUrl with each endpoint to handle the response. onResume drops photos that the
 * preview screen deleted.
 */
package com.fentebex.activity.release;

import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.fentebex.R;
import com.fentebex.activity.base.BaseActivity;
import com.fentebex.adapter.AlbumAdapter;
import com.fentebex.application.ApplicationConfig;
import com.fentebex.bean.city.CityBean;
import com.fentebex.bean.city.ProvinceBean;
import com.fentebex.bean.find.FindBean;
import com.fentebex.bean.release.TypeBean;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.file.FileUtil;
import com.fentebex.util.photo.ImageUtil;
import com.fentebex.util.store.DataCacheUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.widget.SelectPhotosPopWindows;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布基类
 */
public class BaseReleaseActivity extends BaseActivity {

    //请求码
    private final int requestCode = 1001;
    /**
     * Parameters for the type request. loadTypes reuses this map and overwrites the Typeid entry
     * on each call.
     */
    protected Map<String, String> postParams = new ArrayMap<>();
    /**
     * Holds pubid, key and data for a new publish. submitPublish fills it.
     */
    protected Map<String,String> uploadParams = new ArrayMap<>();//上传到服务器的参数
    protected LinearLayout mainLayout;
    protected TitleWidget titleWidget;
    //数据源
    protected TimePickerView timePicker;
    protected List<ProvinceBean> provinces;
    protected ArrayList<ArrayList<CityBean>> cityLists = new ArrayList<>();
    protected OptionsPickerView typePicker;
    protected OptionsPickerView cityPicker;
    /**
     * Static, so every instance shares one list. Type responses and the year picker both replace
     * its contents, and the select listener indexes into whichever list was filled last.
     */
    protected static List<TypeBean> typeList = new ArrayList<>();

    protected FindBean findBean;
    /**
     * 选择照片相关
     */
    //照片列表
    public List<PhotoInfo> allPhotos = new ArrayList<>();//所有照片
    public List<PhotoInfo> newPhotos = new ArrayList<>();//新照片
    /**
     * Server photos for an edit. Their count reduces how many new photos the gallery allows.
     */
    public List<PhotoInfo> existingPhotos = new ArrayList<>();//已经存在的照片列表，用于加载服务器的照片
    //相册适配器
    protected AlbumAdapter albumAdapter;
    private GridView photoGrid;
    private View albumView;//用于修改选择照片和描述的隐藏和显示
    //压缩后待上传的照片
    private List<PhotoInfo> uploadPhotos;
    //添加图片及描述
    protected TextView photoCountText;//显示已经选择图片的数目
    protected TextView photoDescribeText;//描述选择的相册的具体内容
    private SelectPhotosPopWindows photoPopWindow;//选择照片的PopWindow
    //时间选择类型
    public static final String TYPE_YEAR = "type_year";
    //标记是否有新的相片
    protected boolean hasNewPhotos;
    //修改提交的参数
    protected Map<String,String> updateParams = new ArrayMap<>();

    /**
     * 网络请求成功时
     *
     * @param data
     */
    @Override
    protected void onDataReceived(String data) {
        super.onDataReceived(data);
        // Each branch handles the response of one endpoint, chosen by the requestUrl of the
        // request just made.
        if (requestUrl == "http://app.vendor.example/BasisData/GetType") {
            //类型
            Type type = new TypeToken<ArrayList<TypeBean>>() {
            }.getType();
            // The type response is a JSON array of TypeBean. It replaces the shared typeList,
            // which then feeds the picker before it opens.
            List<TypeBean> resultList =  new Gson().fromJson(data, type);
            typeList.clear();
            typeList.addAll(resultList);
            typePicker.setPicker((ArrayList) typeList);
            typePicker.setCyclic(false);
            typePicker.show();
        }else if(requestUrl == "http://app.vendor.example/Publishs/PublishInfo"){
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A "State" of "1" means success. Any other value leaves the photos and screen in
                // place so the user can retry.
                if (jsonObject.getString("State").equals("1")) {
                    Toast.makeText(this,"提交成功",Toast.LENGTH_SHORT).show();
                    //删除所有选择的照片
                    FileUtil.deletePhotos(uploadPhotos);
                    finish();
                }else {
                    Toast.makeText(this, "提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs whether or not the JSON parse succeeded, so the loading view never stays up
            // after a publish reply.
            dismissLoading();
        }else if(requestUrl == "http://app.vendor.example/BasisData/prov"){
            try {
                // The raw array is cached under "city", so the next selectCity skips the network.
                cache.put("city",new JSONArray(data));
                provinces = DataCacheUtil.getProvinceAndCity(cache.getAsJSONArray("city"));
                showCityPicker();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestUrl == "http://app.vendor.example/publishs/PublishInfo_Updata"){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getString("State").equals("1")) {
                    Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
                    //删除所有选择的照片
                    FileUtil.deletePhotos(uploadPhotos);
                    // Result code 5 tells the launching screen that the edit was saved.
                    setResult(5);
                    finish();
                }else {
                    Toast.makeText(this, "修改失败,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismissLoading();
        }
    }

    @Override
    protected void onEmptyData() {
        super.onEmptyData();
        // Closes the loading view that submitPublish or submitUpdate opened.
        dismissLoading();
    }

    @Override
    protected void onRequestFailed() {
        super.onRequestFailed();
        dismissLoading();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_release);

        // initAlbumView adds its view to mainLayout, so this lookup must happen before initData
        // runs.
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);

        //清空已经删除的图片集合
        app.clearDeleteImageStr();
        app.clearDeleteList();
    }

    @Override
    protected void initData() {
        //类型
        typePicker = new OptionsPickerView<>(this);
        //选择时间
        timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        //初始化相册页面
        initAlbumView();
    }

    @Override
    protected void initListener() {
        typePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                    // options1 indexes the shared typeList. Entries built by the year picker carry
                    // ID "0" and the year as the name.
                    onTypeSelected(typeList.get(options1).ID,typeList.get(options1).Name);
            }
        });

    }

    /**
     * 设置中间标题栏的信息
     */
    protected void setTitleBar(String title) {
        // titleWidget is set here. showPhotoPopup anchors to it, so subclasses call this before
        // opening the popup.
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleCenterText(title);
        titleWidget.setTitleBackGroundColor(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.arrow_black_left);
        titleWidget.setBackArrowVisible();
        titleWidget.setTitleRightText("提交");
        titleWidget.getCenterTextView().setTextColor(getResources().getColor(R.color.bottom_font_gray));
        titleWidget.getRightTextView().setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * 加载询价和展会等类型
     * @param typeId
     */
    protected void loadTypes(String typeId) {
        // The year list is built locally. Any other id fetches types from the server, and the
        // reply opens the picker in onDataReceived.
        if(typeId.equals(TYPE_YEAR))
            showYearPicker();
        else {
            postParams.put("Typeid", typeId);
            postKeyValue("http://app.vendor.example/BasisData/GetType", postParams, false);
        }
    }

    /**
     * 提交发布信息到服务器
     *
     * @param url
     */
    protected void submitPublish(String url, String uploadJsonBeanString) {
        Log.i("jsonBeanString",""+uploadJsonBeanString);
        showLoading();
        // pubid receives the url argument as given.
        uploadParams.put("pubid", url);
        // The key is the stored login key after RSA encryption. The data is the encrypted bytes of
        // the JSON string.
        uploadParams.put("key", RSAUtil.encryptData(SharedPreferencesUtils.getValue(this, "loginKey")));
        try {
            uploadParams.put("data", RSAUtil.encrypt(uploadJsonBeanString.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Compression does file work off the UI thread. The upload is then posted back so
                // it starts on the UI thread with the finished list.
                uploadPhotos = compressPhotos(newPhotos);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadPhotos("http://app.vendor.example/Publishs/PublishInfo", uploadParams, uploadPhotos);
                    }
                });
            }
        }).start();
    }

    /**
     * 提交编辑返回信息到服务器
     *
     * @param infoId
     */
    protected void submitUpdate(String infoId, String uploadJsonBeanString) {
        Log.e("jsonBeanString",uploadJsonBeanString);
        updateParams.put("infoid", infoId);
        // For updates, the key comes from app.getLoginKey() and is not passed through RSAUtil
        // here.
        updateParams.put("key", app.getLoginKey());
        try {
            updateParams.put("data", RSAUtil.encrypt(uploadJsonBeanString.getBytes()));
            Log.e("deletePhoto",app.getDeleteImageStr());
            // Sends the encrypted list of deleted online images that the preview screen
            // accumulated.
            updateParams.put("newImgarr", RSAUtil.encrypt(app.getDeleteImageStr().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoading();
        // Without new photos the upload starts at once with a null photo list and no worker
        // thread.
        if(hasNewPhotos){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadPhotos = compressPhotos(newPhotos);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadPhotos("http://app.vendor.example/publishs/PublishInfo_Updata", updateParams, uploadPhotos);
                        }
                    });
                }
            }).start();
        }else{
            uploadPhotos("http://app.vendor.example/publishs/PublishInfo_Updata", updateParams, null);
        }
    }

    /**
     * 压缩照片
     *
     * @param photoInfoList
     * @return
     */
    private List<PhotoInfo> compressPhotos(List<PhotoInfo> photoInfoList) {
        // The output runs in the same order and has the same size as the input, so index i of both
        // lists refers to one photo. Empty input gives an empty list.
        List<PhotoInfo> photoInfos = new ArrayList<>();
        for (int i = 0; i < photoInfoList.size(); i++) {
            PhotoInfo photoInfo = new PhotoInfo();
            try {
                // If creating the target file throws, the PhotoInfo is still added without a path,
                // which keeps the indexes aligned for the compress call below.
                photoInfo.setPhotoPath(FileUtil.getNewFile(BaseReleaseActivity.this));
            } catch (IOException e) {
                e.printStackTrace();
            }
            photoInfos.add(photoInfo);
            ImageUtil.compressPicture(photoInfoList.get(i).getPhotoPath(), photoInfos.get(i).getPhotoPath());
        }
        return photoInfos;
    }

    /**
     * 加载省市数据（无缓存时从服务器获取）并显示城市选择界面
     */
    protected void selectCity() {
        // Uses the cached province array when present. Otherwise the fetched reply is cached and
        // shown in onDataReceived.
        if(cache.getAsJSONArray("city") == null)
            postKeyValue("http://app.vendor.example/BasisData/prov", null, false);
        else {
            provinces = DataCacheUtil.getProvinceAndCity(cache.getAsJSONArray("city"));
            showCityPicker();
        }
    }

    /**
     *  时间选择
     */
    private void showYearPicker(){
        typeList.clear();
        // Builds 150 entries, from 1949 to 2098 inclusive, each with ID "0" and the year as its
        // name.
        for(int i = 1949;i <= 2098 ;i ++){
            TypeBean typeBean = new TypeBean("0",String.valueOf(i));
            typeList.add(typeBean);
        }
        typePicker.setPicker((ArrayList) typeList);
        typePicker.setCyclic(false);
        //默认选中1999
        typePicker.setSelectOptions(50);
        typePicker.show();
    }

    /**
     * 显示省市选择界面
     */
    private void showCityPicker() {
        // The picker and cityLists are built once. Later calls only reopen it, so the city lists
        // are never appended twice.
        if (cityPicker == null) {
            cityPicker = new OptionsPickerView<>(this);
            cityPicker.setTitle("选择城市");
            //for循环添加字列表   因为不确定字列表的内容所以添加到ArrayList<ArrayList<CityBean>>>中
            for (int i = 0; i < provinces.size(); i++) {
                cityLists.add((ArrayList<CityBean>) provinces.get(i).citys);
            }
            cityPicker.setPicker((ArrayList) provinces, cityLists, true);
            // 不循环滚动
            cityPicker.setCyclic(false, false, false);
            cityPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3) {
                    // When the province and city share a name, only the city name is passed.
                    // Otherwise the names are joined, so province "A" with city "B" gives "AB".
                    if (provinces.get(options1).Name.equals(cityLists.get(options1).get(options2).cityName)) {
                        //省名与城市名相同时只显示城市名
                        onCitySelected(cityLists.get(options1).get(options2).cityID, cityLists.get(options1).get(options2).cityName);
                    } else {
                        //否则显示省名加城市名
                        onCitySelected(cityLists.get(options1).get(options2).cityID, provinces.get(options1).Name + cityLists.get(options1).get(options2).cityName);
                    }
                }
            });
        }
        cityPicker.show();
    }

    /**
     * 选择区域的时候回调用
     *
     * @param cityId
     * @param city
     */
    protected void onCitySelected(String cityId, String city) {

    }

    /**
     * 选择询价和展会类型
     *
     * @param typeId
     */
    protected void onTypeSelected(String typeId,String name) {

    }

    /**
     * 初始化选择照片的view
     */
    private void initAlbumView() {
        albumView = LayoutInflater.from(this).inflate(R.layout.view_select_album,null);
        photoCountText = (TextView) albumView.findViewById(R.id.tv_photo_count);
        photoDescribeText = (TextView) albumView.findViewById(R.id.tv_photo_describe);
        ImageView albumButton = (ImageView) albumView.findViewById(R.id.iv_select_album);
        photoGrid = (GridView) albumView.findViewById(R.id.gv_photo);

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFinal.openGalleryMuti(requestCode,
                        ApplicationConfig.getGalleryMultiFunctionConfig(newPhotos, 9 -existingPhotos.size()), new GalleryFinal.OnHanlderResultCallback() {
                            @Override
                            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                                if(resultList.size()>0){
                                    hasNewPhotos = true;
                                }
                                // Each gallery result replaces the earlier new picks rather than
                                // adding to them. allPhotos is then rebuilt as new photos followed
                                // by existing ones.
                                newPhotos.clear();
                                allPhotos.clear();
                                newPhotos.addAll(resultList);
                                allPhotos.addAll(resultList);
                                allPhotos.addAll(existingPhotos);
                                photoCountText.setText(allPhotos.size() + "/9");
                                albumAdapter.setLoadType("2");
                            }

                            @Override
                            public void onHanlderFailure(int requestCode, String errorMsg) {

                            }
                        });
            }
        });
        //相册适配器
        albumAdapter = new AlbumAdapter(this, allPhotos);
        photoGrid.setAdapter(albumAdapter);

        mainLayout.addView(albumView);
    }

    /**
     * 隐藏选择照片的布局
     */
    protected void hideAlbumView(){
        // Hides the whole album section, for screens that take no photos.
        albumView.setVisibility(View.GONE);
    }

    /**
     * 添加照片描述
     *
     * @param describeStr
     */
    protected void setPhotoDescribe(String describeStr) {
        photoDescribeText.setText(describeStr);
    }

    /**
     * 选择照片的回调
     *
     * @param photoPathList
     */
    protected void onPhotosSelected(List<PhotoInfo> photoPathList) {

    }

    /**
     * 点击相机按钮，打开弹出窗选择照片（拍照的照片也可以进行编辑和压缩）
     */
    protected void showPhotoPopup() {
        // The popup is created once and reused. Its listener is reassigned on every show.
        if (photoPopWindow == null) {
            photoPopWindow = new SelectPhotosPopWindows(this);
        }
        photoPopWindow.showAtLocation(titleWidget, Gravity.BOTTOM, 0, 0);
        photoPopWindow.startAnimation();
        /**
         * 设置PopWindows点击之后的监听
         */
        photoPopWindow.setSelectPhotoListener(new SelectPhotosPopWindows.SelectPhotoListener() {
            @Override
            public void takePhoto() {
                // Camera and single-gallery picks both allow editing and force a square crop.
                FunctionConfig functionConfig = new FunctionConfig.Builder()
                        .setEnableEdit(true)
                        .setEnableCrop(true)
                        .setCropSquare(true)
                        .build();
                GalleryFinal.openCamera(requestCode, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                        onPhotosSelected(resultList);
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
            }

            @Override
            public void selectPhoto() {
                FunctionConfig functionConfig = new FunctionConfig.Builder()
                        .setEnableEdit(true)
                        .setEnableCrop(true)
                        .setCropSquare(true)
                        .build();
                GalleryFinal.openGallerySingle(requestCode, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                        onPhotosSelected(resultList);
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen. onPause ends it.
        MobclickAgent.onResume(this);
        //删除newPhotos中的数据
        if(newPhotos.size()>0){
            // Each loop walks backwards so that a removal never shifts an index not yet visited,
            // and it breaks after the first match. For example, with allPhotos [a,b,c] and delete
            // list [b], index 2 keeps c and index 1 removes b, which leaves [a,c] and shows "2/9".
            for(int j =  newPhotos.size() -1; j >= 0 ;--j){
                for(int i = 0 ;i< app.getDeleteList().size();++ i){
                    if(newPhotos.get(j).getPhotoPath().equals(app.getDeleteList().get(i))){
                        newPhotos.remove(j);
                        break;
                    }
                }
            }
        }
        if(existingPhotos.size()>0){
            for(int j =  existingPhotos.size() -1; j >= 0 ;j --){
                for(int i = 0 ;i< app.getDeleteList().size();i++ ){
                    if(existingPhotos.get(j).getPhotoPath().equals(app.getDeleteList().get(i))){
                        existingPhotos.remove(j);
                        break;
                    }
                }
            }
        }
        if(allPhotos.size()>0){
            for(int j =  allPhotos.size() -1; j >= 0 ;j --){
                for(int i = 0 ;i< app.getDeleteList().size();i++ ){
                    if(allPhotos.get(j).getPhotoPath().equals(app.getDeleteList().get(i))){
                        allPhotos.remove(j);
                        break;
                    }
                }
            }
        }
        if(albumAdapter != null) {
            albumAdapter.notifyDataSetInvalidated();
        }
        // Cleared after pruning so that each deletion is applied only once.
        app.clearDeleteList();
        //统计已经添加的照片数量
        photoCountText.setText(allPhotos.size() + "/9");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
