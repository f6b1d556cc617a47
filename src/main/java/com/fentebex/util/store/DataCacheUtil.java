/*
 * Turns the cached province list, a JSON array, into ProvinceBean objects by writing the array
 * back out as JSON text and letting Gson bind it.
 */
package com.fentebex.util.store;

import com.fentebex.bean.city.ProvinceBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 缓存数据的解析
 */
public class DataCacheUtil {

    /**
     * Provinces with their cities from the cached province list, e.g.
     * [{"Name":"广东省","citys":[{"cityID":"1","cityName":"深圳市"}]}]. Gson fills citys with an ArrayList.
     */
    public static List<ProvinceBean> getProvinceAndCity(JSONArray array) {
        // The anonymous TypeToken subclass keeps the list's element type at runtime, so Gson
        // builds ProvinceBean objects rather than generic maps.
        return new Gson().fromJson(array.toString(), new TypeToken<ArrayList<ProvinceBean>>() {
        }.getType());
    }
}
