/*
 * Serializable filter node: id and name in two letter cases, mark, suppid, a select flag and three
 * nested FilterBean lists.
 */
package com.fentebex.bean.search;

import java.io.Serializable;
import java.util.List;

public class FilterBean implements Serializable {
    public String Name;
    public String ID;
    public String id;
    public String name;
    public String mark;
    public String suppid;

    public List<FilterBean> item;
    public List<FilterBean> b;
    public List<FilterBean> c;

    public boolean isSelect;
}
