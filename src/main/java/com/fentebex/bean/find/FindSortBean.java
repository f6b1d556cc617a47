/*
 * One tab or filter entry on the find page: a label, a selected flag, and either a filter id or a
 * main-category type. After construction only the selection and sortType change, and sortType has
 * to be set separately because no constructor takes it.
 */
package com.fentebex.bean.find;

/**
 * @desc 发现页的分类及筛选条目
 */
public class FindSortBean {

    private String sortName;

    private boolean select;

    /**
     * 筛选条目的id, such as "d", "nover" or "40"; null for the main categories
     */
    private String sortId;

    /**
     * 主分类的类型, such as -1 for 全部 and 9 for 发行
     */
    private int sortType;

    /**
     * sortId stays null and sortType stays 0 until setSortType is called, which suits the main
     * categories.
     */
    public FindSortBean(String sortName, boolean select) {
        this.sortName = sortName;
        this.select = select;
    }

    /**
     * Filter entries use this form, so their sortType keeps the default 0.
     */
    public FindSortBean(String sortName, boolean select, String sortId) {
        this(sortName, select);
        this.sortId = sortId;
    }

    public String getSortName() {
        return sortName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getSortId() {
        return sortId;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }
}
