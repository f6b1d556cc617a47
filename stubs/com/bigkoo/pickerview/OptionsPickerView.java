/*
 * Stand-in for the unserved library com.bigkoo.pickerview: a picker over one list, or over a list
 * and the sub-lists of its items (province and city). Each item shows getPickerViewText() when it
 * is an IPickerViewData, else toString(). 确定 hands the chosen indexes to the listener and closes.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private TextView titleView;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private boolean linkage;
    private boolean cyclic1 = true;
    private boolean cyclic2 = true;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        titleView = addButtonBar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        LinearLayout wheels = addWheelContainer();
        wheel1 = newWheel(wheels);
        wheel2 = newWheel(wheels);
        wheel2.setVisibility(View.GONE);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (options2Items != null) {
                    setItems(wheel2, secondItems(), cyclic2);
                }
            }
        });
    }

    private NumberPicker newWheel(ViewGroup group) {
        NumberPicker wheel = new NumberPicker(group.getContext());
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        group.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * 把列表放进转轮，并选中第一项
     */
    private void setItems(NumberPicker wheel, List<T> items, boolean cyclic) {
        String[] labels = new String[Math.max(items.size(), 1)];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(cyclic);
    }

    /**
     * 第二个转轮的列表：联动时跟着第一个转轮的选中项
     */
    private List<T> secondItems() {
        int index = linkage ? wheel1.getValue() : 0;
        List<T> items = index < options2Items.size() ? options2Items.get(index) : null;
        return items == null ? new ArrayList<T>() : items;
    }

    public void setPicker(ArrayList<T> optionsItems) {
        options1Items = optionsItems;
        options2Items = null;
        setItems(wheel1, optionsItems, cyclic1);
        wheel2.setVisibility(View.GONE);
    }

    /**
     * The library also has a setPicker form that takes a third list for a third wheel; this stub
     * offers only one or two lists.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.linkage = linkage;
        setItems(wheel1, options1Items, cyclic1);
        setItems(wheel2, secondItems(), cyclic2);
        wheel2.setVisibility(View.VISIBLE);
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    /**
     * In this stub cyclic3 is ignored, because there is no third wheel; in the library the
     * three-argument setCyclic also sets whether the third wheel wraps.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
        wheel1.setWrapSelectorWheel(cyclic1);
        wheel2.setWrapSelectorWheel(cyclic2);
    }

    public void setSelectOptions(int option1) {
        wheel1.setValue(option1);
        if (options2Items != null) {
            setItems(wheel2, secondItems(), cyclic2);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void submit() {
        int option1 = wheel1.getValue();
        int option2 = 0;
        boolean chosen = options1Items != null && !options1Items.isEmpty();
        if (chosen && options2Items != null) {
            // 第一个转轮被代码改动时不会通知联动，这里按它的当前值取第二个列表
            int count = secondItems().size();
            option2 = Math.min(wheel2.getValue(), count - 1);
            chosen = count > 0;
        }
        if (chosen && optionsSelectListener != null) {
            // In this stub the third index is always 0; in the library it is the position chosen
            // on the third wheel.
            optionsSelectListener.onOptionsSelect(option1, option2, 0);
        }
        dismiss();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
