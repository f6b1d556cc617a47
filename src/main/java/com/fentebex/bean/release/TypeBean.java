/*
 * Id and name pair used as one option in a pickerview picker.
 */
package com.fentebex.bean.release;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

/**
 * @desc 选择器类型
 */
public class TypeBean implements IPickerViewData, Serializable {
    public String ID;
    public String Name;

    public TypeBean(String ID, String name) {
        this.ID = ID;
        Name = name;
    }

    /**
     * Returns Name as the label the picker shows for this option; if Name is null, the label is
     * null.
     */
    @Override
    public String getPickerViewText() {
        return Name;
    }
}
