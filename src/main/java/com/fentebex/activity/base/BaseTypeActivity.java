/*
 * Gives subclass screens shared pickers for dictionary types, cities and photos, and a way to
 * submit an encrypted publish request. loadTypePicker builds the gender or project list locally,
 * or posts a request whose answer onDataReceived loads into the shared typeList before showing
 * typePicker. selectCity uses the cached "city" array or requests it, then builds cityPicker once.
 * Choices reach subclasses through onTypeSelected and onCitySelected, and photos gathered by
 * showPhotoPopup are uploaded by submitPublish. initData must run before initListener or
 * loadTypePicker, and initTitleBar must run before showPhotoPopup, which anchors on titleWidget.
 */
package com.fentebex.activity.base;

import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.fentebex.R;
import com.fentebex.bean.city.CityBean;
import com.fentebex.bean.city.ProvinceBean;
import com.fentebex.bean.release.TypeBean;
import com.fentebex.util.encode.RSAUtil;
import com.fentebex.util.store.DataCacheUtil;
import com.fentebex.util.store.SharedPreferencesUtils;
import com.fentebex.widget.LoadingDialog;
import com.fentebex.widget.SelectPhotosPopWindows;
import com.fentebex.widget.TitleWidget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装城市、类型选择的Activity
 */
public class BaseTypeActivity extends BaseActivity {
    /**
     * Set by initTitleBar; showPhotoPopup also uses it as the anchor view for the popup.
     */
    protected TitleWidget titleWidget;
    protected OptionsPickerView typePicker;
    protected TimePickerView timePicker;
    protected LoadingDialog loadingDialog2;
    private View anchorView;
    protected OptionsPickerView cityPicker;
    protected List<ProvinceBean> provinces;
    protected int count;
    private final int REQUEST_CODE = 1001;
    /**
     * Static, so it is shared by every instance of this class and its subclasses; the type
     * listener indexes into it, so it must hold what typePicker currently shows.
     */
    protected static List<TypeBean> typeList = new ArrayList<>();

    /**
     * 性别类型
     */
    public final static String GENDER_TYPE_ID = "520";
    /**
     * 项目类别
     */
    public final static String PROJECT_TYPE_ID = "521";

    /**
     * Reused across calls; loadTypePicker only ever puts the "Typeid" key, so each request
     * overwrites the last id.
     */
    protected Map<String, String> typeParams = new ArrayMap<>();
    protected Map<String, String> publishParams = new ArrayMap<>();

    /**
     * Second picker column, one list per province, with index i matching provinces.get(i); filled
     * only when cityPicker is first built.
     */
    protected ArrayList<ArrayList<CityBean>> cityOptions = new ArrayList<>();
    private SelectPhotosPopWindows photoPopup;

    @Override
    protected void onDataReceived(String result) {
        super.onDataReceived(result);
        // Picks the branch by which request produced this response; each URL matches one posted
        // elsewhere in this class.
        if (requestUrl == "http://app.market.example/BasisData/GetType") {
            //处理字典类型
            Type type = new TypeToken<ArrayList<TypeBean>>() {
            }.getType();
            // The body is expected to be a JSON array of TypeBean objects.
            List<TypeBean> types = new Gson().fromJson(result, type);
            // Refilled in place rather than replaced, so the selection listener indexes the new
            // entries.
            typeList.clear();
            typeList.addAll(types);

            typePicker.setPicker((ArrayList) typeList);
            typePicker.setCyclic(false);
            typePicker.show();
        } else if (requestUrl == "http://app.market.example/Publishs/PublishInfo") {
            //发布消息提交
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only "State" equal to "1" counts as success and closes the screen; any other
                // value shows a failure toast and keeps the form open.
                if (jsonObject.getString("State").equals("1")) {
                    Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed after the try block, so the dialog opened by submitPublish is closed even
            // when parsing throws.
            dismissLoading();
        } else if (requestUrl == "http://app.market.example/BasisData/prov") {
            //缓存城市、省份数据
            try {
                // Stored under "city", the same key selectCity checks, so later calls
                // skip the request.
                cache.put("city", new JSONArray(result));
                // Same rebuild as the cached path in selectCity, so both paths end in
                // showCityPicker with provinces set.
                provinces = DataCacheUtil.getProvinceAndCity(cache.getAsJSONArray("city"));
                showCityPicker();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onEmptyData() {
        super.onEmptyData();
        dismissLoading();
    }

    @Override
    protected void onRequestFailed() {
        super.onRequestFailed();
        dismissLoading();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // Must run before initListener, which attaches the selection listener to this picker.
        typePicker = new OptionsPickerView(BaseTypeActivity.this);
        timePicker = new TimePickerView(BaseTypeActivity.this, TimePickerView.Type.ALL);
    }

    @Override
    protected void initListener() {
        typePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Only the first column index is used, and it selects the entry from typeList.
                onTypeSelected(typeList.get(options1).ID, typeList.get(options1).Name);
            }
        });
    }

    /**
     * The dialog is created once, so a later call with different text still shows the first call's
     * message.
     */
    protected void showLoadingDialog(String loadSrt) {
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog(BaseTypeActivity.this, loadSrt);
        }
        loadingDialog2.show();
    }

    @Override
    protected void dismissLoading() {
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
        }
    }

    protected void initTitleBar(String centerText) {
        titleWidget = (TitleWidget) findViewById(R.id.view_title);
        titleWidget.setTitleCenterText(centerText);
        titleWidget.setTitleBackGroundColor(R.color.white);
        titleWidget.setTitleLeftBackGround(R.mipmap.ioc_gray_left_arrow);
        titleWidget.setBackArrowVisible();
        titleWidget.setTitleRightText("保存");
        titleWidget.getCenterTextView().setTextColor(getResources().getColor(R.color.bottom_font_gray));
        titleWidget.getRightTextView().setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    protected void loadTypePicker(String typeId) {
        // Gender and project lists are built locally with no request; any other id goes to the
        // server, and the picker opens later from onDataReceived.
        if (typeId.equals(GENDER_TYPE_ID)) {
            TypeBean nan = new TypeBean("0", "男");
            TypeBean nv = new TypeBean("1", "女");
            typeList.clear();
            typeList.add(nan);
            typeList.add(nv);
            typePicker.setPicker((ArrayList) typeList);
            typePicker.setCyclic(false);
            typePicker.show();
        } else if (typeId.equals(PROJECT_TYPE_ID)) {
            // The id strings here are what onTypeSelected receives, not the list positions; for
            // example picking the third entry passes "2".
            TypeBean quanbu = new TypeBean("-1", "全部");
            TypeBean xiangmu = new TypeBean("1", "项目");
            TypeBean ip = new TypeBean("2", "IP");
            TypeBean yanyuan = new TypeBean("4", "演员");
            TypeBean daoju = new TypeBean("6", "道具");
            TypeBean changdi = new TypeBean("7", "场地");
            TypeBean qita = new TypeBean("8", "其他");
            typeList.clear();
            typeList.add(quanbu);
            typeList.add(xiangmu);
            typeList.add(ip);
            typeList.add(yanyuan);
            typeList.add(daoju);
            typeList.add(changdi);
            typeList.add(qita);
            typePicker.setPicker((ArrayList) typeList);
            typePicker.setCyclic(false);
            typePicker.show();
        } else {
            // The response reaches the first branch of onDataReceived.
            typeParams.put("Typeid", typeId);
            postKeyValue("http://app.market.example/BasisData/GetType", typeParams, false);
        }
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onTypeSelected(String typeId, String name) {
    }

    protected void submitPublish(String pubid, String data) {
        // Logs the plain, unencrypted payload.
        Log.i("releaseStr", data);
        showLoadingDialog("提交中");

        publishParams.put("pubid", pubid);
        // The stored login key is encrypted and sent alongside the payload.
        publishParams.put("key", RSAUtil.encryptData(SharedPreferencesUtils.getValue(BaseTypeActivity.this, "loginKey")));
        try {
            // If encryption throws, the exception is only printed and the upload below still runs.
            publishParams.put("data", RSAUtil.encrypt(data.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The server's reply is handled by the publish branch of onDataReceived, which dismisses
        // the loading dialog.
        uploadPhotos("http://app.market.example/Publishs/PublishInfo", publishParams, selectedPhotos);
    }

    protected void selectCity() {
        // A null array means nothing is cached yet; the request's response then caches it and
        // shows the picker from onDataReceived.
        if (cache.getAsJSONArray("city") == null) {
            postKeyValue("http://app.market.example/BasisData/prov", null, false);
        } else {
            provinces = DataCacheUtil.getProvinceAndCity(cache.getAsJSONArray("city"));
            showCityPicker();
        }
    }

    private void showCityPicker() {
        // Built only on the first call; later calls show the same picker with the data it was
        // built from.
        if (cityPicker == null) {
            cityPicker = new OptionsPickerView(BaseTypeActivity.this);
            cityPicker.setTitle("选择城市");
            for (int i = 0; i < provinces.size(); i++) {
                // Each province's city list becomes its second-column entry, keeping cityOptions
                // index-aligned with provinces.
                cityOptions.add((ArrayList<CityBean>) provinces.get(i).citys);
            }
            // The true argument links the second column to the chosen province, so cityIndex is a
            // position within that province's list.
            cityPicker.setPicker((ArrayList) provinces, cityOptions, true);
            cityPicker.setCyclic(false, false, false);
            //设置选中的城市
            cityPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int provinceIndex, int cityIndex, int options3) {
                    // When a city shares its province's name, only the city name is passed;
                    // otherwise the names are joined, so province "A" with city "B" gives "AB".
                    if (provinces.get(provinceIndex).Name.equals(cityOptions.get(provinceIndex).get(cityIndex).cityName)) {
                        onCitySelected(cityOptions.get(provinceIndex).get(cityIndex).cityID, cityOptions.get(provinceIndex).get(cityIndex).cityName);
                    } else {
                        onCitySelected(cityOptions.get(provinceIndex).get(cityIndex).cityID, provinces.get(provinceIndex).Name+cityOptions.get(provinceIndex).get(cityIndex).cityName);
                    }
                }
            });
        }
        cityPicker.show();
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onCitySelected(String cityId, String city) {
    }

    /**
     * Appends rather than replaces, so photos collect across several picks until submitPublish
     * uploads them.
     */
    protected void onPhotosSelected(List<PhotoInfo> resultList) {
        selectedPhotos.addAll(resultList);
    }

    private List<PhotoInfo> selectedPhotos=new ArrayList<>();

    /**
     * Needs initTitleBar first, since titleWidget is the anchor.
     */
    protected void showPhotoPopup() {
        // The popup is created once; on later calls it is shown again and its animation is
        // restarted.
        if (photoPopup == null) {
            photoPopup = new SelectPhotosPopWindows(BaseTypeActivity.this);
            photoPopup.showAtLocation(titleWidget, Gravity.BOTTOM, 0, 0);
        } else {
            photoPopup.showAtLocation(titleWidget, Gravity.BOTTOM, 0, 0);
            photoPopup.startAnimation();
        }
        // Set on every call, replacing the previous listener.
        photoPopup.setSelectPhotoListener(new SelectPhotosPopWindows.SelectPhotoListener() {
            @Override
            public void takePhoto() {
                // Both the camera and gallery paths use the same editable, square 300 by 300 crop,
                // and success feeds onPhotosSelected.
                GalleryFinal.openCamera(REQUEST_CODE, new FunctionConfig.Builder()
                        .setEnableEdit(true).setEnableCrop(true)
                        .setCropWidth(300).setCropHeight(300)
                        .setCropSquare(true)
                        .build(), new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        onPhotosSelected(resultList);
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
            }

            @Override
            public void selectPhoto() {
                // Single-image gallery pick; failures in either path are ignored and nothing is
                // added.
                GalleryFinal.openGallerySingle(REQUEST_CODE, new FunctionConfig.Builder()
                        .setEnableEdit(true).setEnableCrop(true)
                        .setCropWidth(300).setCropHeight(300)
                        .setCropSquare(true)
                        .build(), new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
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
        // Analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
