/*
 * Builds and caches the sort and filter option lists for the find screen: one main tab list, plus
 * one option list for each category. Each list is built on its first request from parallel name
 * and id arrays. After that the same list object is returned, so select flags set on its
 * FindSortBean items persist between calls. The reset methods clear those flags, either across a
 * whole list or for one group of options. getSortListByTye picks a list from a tab label, and
 * clear drops the category caches so the next request rebuilds them.
 */
package com.fentebex.constant.list;

import com.fentebex.bean.find.FindSortBean;

import java.util.ArrayList;
import java.util.List;

public class SortFiled {

    /**
     * Lazy caches, null until first built. clear resets every cache except mainSortList, so the
     * main tab flags survive it.
     */
    private static List<FindSortBean> mainSortList, allSortList, projectSortList, ipSortList, actorSortList,
            propSortList, areaSortList, otherSortList;
    /**
     * Main tab labels. The array index decides the sort type that getFindSortFiled assigns, so
     * changing the order changes the types.
     */
    private static String[] findMainSortName = {"全部", "发行", "项目", "IP", "人才", "道具", "场地", "其他"};
    private static String[] findALlSortName = {"价格由低到高", "价格由高到低", "未过期", "已过期"};
    /**
     * Each id array lines up index for index with its name array. Loops run to the name array's
     * length, so an id array shorter than its name array throws.
     */
    private static String[] findALlSortId = {"d", "u", "nover", "over"};
    private static String[] findProjectSortName = {"资金由低到高", "资金由高到低", "未过期", "已过期"};
    private static String[] findProjectSortId = {"d", "u", "nover", "over"};
    private static String[] findIPSortName = {"稿酬由低到高", "稿酬由高到低", "IP征集", "IP出售", "未过期", "已过期"};
    /**
     * In every category, d and u sit at the two price-order labels and nover and over at the two
     * expiry labels. The numeric ids in between belong to that category's two filters and are
     * handled only as strings here.
     */
    private static String[] findIPSortId = {"d", "u", "2", "39", "nover", "over"};
    private static String[] findActorSortName = {"薪酬由低到高", "薪酬由高到低", "人才招募", "人才求职", "未过期", "已过期"};
    private static String[] findActorSortId = {"d", "u", "40", "41", "nover", "over"};
    private static String[] findPropSortName = {"租金由低到高", "租金由高到低", "道具出租", "道具求租", "未过期", "已过期"};
    private static String[] findPropSortId = {"d", "u", "43", "44", "nover", "over"};
    private static String[] findAreaSortName = {"租金由低到高", "租金由高到低 ", "场地出租", "场地求租", "未过期", "已过期"};
    private static String[] findAreaSortId = {"d", "u", "45", "46", "nover", "over"};
    private static String[] findOtherSortName = {"价格由低到高", "价格由高到低", "其它需求", "其它提供", "未过期", "已过期"};
    private static String[] findOtherSortId = {"d", "u", "47", "42", "nover", "over"};
    /**
     * Sort type for the second main tab. In getFindSortFiled the first tab gets -1 and the later
     * tabs get 1, 2, 4, 6, 7 and 8 in order.
     */
    public static final int ISSUE_SORT_TYPE = 9;

    /**
     * On first call, builds the main list: item 0 starts selected with sort type -1, and the rest
     * start unselected with the type from the switch. For example, index 4 gets 4 and index 5 gets
     * 6. Later calls return the same list.
     */
    public static List<FindSortBean> getFindSortFiled() {
        if (mainSortList == null) {
            mainSortList = new ArrayList<>();
            for (int i = 0; i < findMainSortName.length; i++) {
                if (i == 0) {
                    FindSortBean sortBean = new FindSortBean(findMainSortName[i], true);
                    sortBean.setSortType(-1);
                    mainSortList.add(sortBean);
                } else {
                    FindSortBean sortBean = new FindSortBean(findMainSortName[i], false);
                    switch (i) {
                        case 1:
                            sortBean.setSortType(ISSUE_SORT_TYPE);
                            break;
                        case 2:
                            sortBean.setSortType(1);
                            break;
                        case 3:
                            sortBean.setSortType(2);
                            break;
                        case 4:
                            sortBean.setSortType(4);
                            break;
                        case 5:
                            sortBean.setSortType(6);
                            break;
                        case 6:
                            sortBean.setSortType(7);
                            break;
                        case 7:
                            sortBean.setSortType(8);
                            break;
                    }
                    mainSortList.add(sortBean);
                }
            }
        }
        return mainSortList;
    }

    /**
     * Does not call setSortType, so items keep whatever the constructor sets; the other category
     * lists set 0 explicitly.
     */
    public static List<FindSortBean> getALLFindSortFiled() {
        if (allSortList == null) {
            allSortList = new ArrayList<>();
            for (int i = 0; i < findALlSortName.length; i++) {
                FindSortBean sortBean = new FindSortBean(findALlSortName[i], false, findALlSortId[i]);
                allSortList.add(sortBean);
            }
        }
        return allSortList;
    }

    /**
     * Four items, all unselected with sort type 0: two fund orders, then two expiry filters.
     */
    public static List<FindSortBean> getProjectFindSortFiled() {
        if (projectSortList == null) {
            projectSortList = new ArrayList<>();
            for (int i = 0; i < findProjectSortName.length; i++) {
                FindSortBean sortBean = new FindSortBean(findProjectSortName[i], false, findProjectSortId[i]);
                sortBean.setSortType(0);
                projectSortList.add(sortBean);
            }
        }
        return projectSortList;
    }

    /**
     * Six items: two price orders, the filters with ids 2 and 39, then two expiry filters.
     */
    public static List<FindSortBean> getIpFindSortFiled() {
        if (ipSortList == null) {
            ipSortList = new ArrayList<>();
            for (int i = 0; i < findIPSortName.length; i++) {
                FindSortBean sortBean = new FindSortBean(findIPSortName[i], false, findIPSortId[i]);
                sortBean.setSortType(0);
                ipSortList.add(sortBean);
            }
        }
        return ipSortList;
    }

    public static List<FindSortBean> getActorFindSortFiled() {
        if (actorSortList == null) {
            actorSortList = new ArrayList<>();
            for (int i = 0; i < findActorSortName.length; i++) {
                FindSortBean sortBean = new FindSortBean(findActorSortName[i], false, findActorSortId[i]);
                sortBean.setSortType(0);
                actorSortList.add(sortBean);
            }
        }
        return actorSortList;
    }

    public static List<FindSortBean> getPropFindSortFiled() {
        if (propSortList == null) {
            propSortList = new ArrayList<>();
            for (int i = 0; i < findPropSortName.length; i++) {
                FindSortBean sortBean = new FindSortBean(findPropSortName[i], false, findPropSortId[i]);
                sortBean.setSortType(0);
                propSortList.add(sortBean);
            }
        }
        return propSortList;
    }

    public static List<FindSortBean> getAreaFindSortFiled() {
        if (areaSortList == null) {
            areaSortList = new ArrayList<>();
            for (int i = 0; i < findAreaSortName.length; i++) {
                FindSortBean sortBean = new FindSortBean(findAreaSortName[i], false, findAreaSortId[i]);
                sortBean.setSortType(0);
                areaSortList.add(sortBean);
            }
        }
        return areaSortList;
    }

    public static List<FindSortBean> getOtherFindSortFiled() {
        if (otherSortList == null) {
            otherSortList = new ArrayList<>();
            for (int i = 0; i < findOtherSortName.length; i++) {
                FindSortBean sortBean = new FindSortBean(findOtherSortName[i], false, findOtherSortId[i]);
                sortBean.setSortType(0);
                otherSortList.add(sortBean);
            }
        }
        return otherSortList;
    }

    /**
     * Clears every select flag in the main list. getFindSortFiled must have run first, because
     * mainSortList is null until then.
     */
    public static void resetFindSort() {
        for (int i = 0; i < mainSortList.size(); i++) {
            mainSortList.get(i).setSelect(false);
        }
    }

    /**
     * Clears every select flag in the given list, which must not be null.
     */
    public static void resetSort(List<FindSortBean> sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            sortList.get(i).setSelect(false);
        }
    }

    /**
     * Clears one group of options in a tab's list. Type 1 clears ids d and u, and type 3 clears
     * nover and over. Type 2 clears every id that is none of d, u, nover or over, which leaves the
     * category filters. Any other type changes nothing. Example: on the IP tab, type 2 clears only
     * the items with ids 2 and 39.
     */
    public static void resetSortByType(String sortType, int type) {
        // Each call returns the same cached list, so every lookup in this loop reaches the same
        // items.
        for (int i = 0; i < getSortListByTye(sortType).size(); i++) {
            if (type == 1) {//价格排序重置
                if (getSortListByTye(sortType).get(i).getSortId().equals("d") ||
                        getSortListByTye(sortType).get(i).getSortId().equals("u")) {
                    getSortListByTye(sortType).get(i).setSelect(false);
                }
            } else if (type == 2) {//分类筛选重置
                if (!getSortListByTye(sortType).get(i).getSortId().equals("d") &&
                        !getSortListByTye(sortType).get(i).getSortId().equals("u") &&
                        !getSortListByTye(sortType).get(i).getSortId().equals("nover") &&
                        !getSortListByTye(sortType).get(i).getSortId().equals("over")) {
                    getSortListByTye(sortType).get(i).setSelect(false);
                }
            } else if (type == 3) {//过期状态筛选重置
                if (getSortListByTye(sortType).get(i).getSortId().equals("nover") ||
                        getSortListByTye(sortType).get(i).getSortId().equals("over")) {
                    getSortListByTye(sortType).get(i).setSelect(false);
                }
            }
        }
    }

    /**
     * Maps a tab label to its category list. Any label not matched here, such as the release tab's
     * label, falls back to the other-category list. tabText must not be null, because equals is
     * called on it.
     */
    public static List<FindSortBean> getSortListByTye(String tabText) {
        List<FindSortBean> list = new ArrayList<>();
        if (tabText.equals("全部")) {
            list = getALLFindSortFiled();
        } else if (tabText.equals("项目")) {
            list = getProjectFindSortFiled();
        } else if (tabText.equals("IP")) {
            list = getIpFindSortFiled();
        } else if (tabText.equals("人才")) {
            list = getActorFindSortFiled();
        } else if (tabText.equals("道具")) {
            list = getPropFindSortFiled();
        } else if (tabText.equals("场地")) {
            list = getAreaFindSortFiled();
        } else {
            list = getOtherFindSortFiled();
        }
        return list;
    }

    /**
     * 清除掉每个列表的数据
     */
    public static void clear() {
       // Dropping these caches makes the next getter call rebuild the list with every flag
       // cleared; mainSortList stays as it is.
       allSortList=null;
       projectSortList=null;
       ipSortList=null;
       actorSortList=null;
       propSortList=null;
       areaSortList=null;
       otherSortList=null;
    }
}
