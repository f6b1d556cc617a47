/*
 * Lets a picker view list a province: getPickerViewText returns Name, and citys carries the
 * province's cities.
 */
package com.fentebex.bean.city;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * @desc 省份及其城市
 */
public class ProvinceBean implements IPickerViewData {
    public String Name;
    public List<CityBean> citys;

    @Override
    public String getPickerViewText() {
        return Name;
    }
}
