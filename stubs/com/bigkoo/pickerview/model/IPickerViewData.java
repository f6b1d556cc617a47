/*
 * Stand-in for the unserved library com.bigkoo.pickerview: an item that gives the text that
 * OptionsPickerView shows for it.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
