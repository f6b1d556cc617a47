/*
 * Maps supply/demand feature ids to the Chinese type labels the lists show. Ids 1 and 2 are
 * projects and script collection; ids 39 to 48 cover script sales, jobs, rentals, other posts and
 * personal updates.
 */
package com.fentebex.util.match;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * Type name of a supply/demand feature id, as the list labels show it. An unknown id gives "".
     */
    public static String getTitleName(String featureId) {
        if (featureId == null) {
            return "";
        }
        // Ids are compared as exact strings, so "01" or " 1" also give "".
        switch (featureId) {
            case "1":
                return "项目";
            case "2":
                return "剧本征集";
            case "39":
                return "剧本出售";
            case "40":
                return "人才招募";
            case "41":
                return "人才求职";
            case "42":
                return "其他提供";
            case "43":
                return "道具出租";
            case "44":
                return "道具求租";
            case "45":
                return "场地出租";
            case "46":
                return "场地求租";
            case "47":
                return "其他需求";
            case "48":
                return "个人动态";
            default:
                return "";
        }
    }
}
