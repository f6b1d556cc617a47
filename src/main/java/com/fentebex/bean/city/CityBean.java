/*
 * Lets a picker view list a city: getPickerViewText returns cityName as the row text.
 */
package com.fentebex.bean.city;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * @desc 城市
 */
public class CityBean implements IPickerViewData {
    public String cityID;
    public String cityName;

    @Override
    public String getPickerViewText() {
        return cityName;
    }
}
