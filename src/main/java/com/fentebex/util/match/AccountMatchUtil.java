/*
 * Regex checks and extractions for account, money and area text. isMobileNum and isEmail test a
 * whole string and need a non-null argument. getMoney and getNumber return the first match
 * anywhere, and treat null or no match as "". matchArea strips a leading province from an area
 * name. The patterns are compiled once as constants and shared by every call.
 */
package com.fentebex.util.match;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号、金额、地区等文本的匹配
 */
public class AccountMatchUtil {

    /**
     * A 1, then a second digit from 3 to 9, then nine more digits and nothing else; 12800138000
     * fails on its second digit.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * A decimal part is taken only when at least one digit follows the dot, so "12." gives "12".
     */
    private static final Pattern MONEY = Pattern.compile("\\d+(\\.\\d+)?");
    private static final Pattern NUMBER = Pattern.compile("\\d+");
    /**
     * The lazy .+? stops at the first 省 or 自治区, so only the province prefix is cut.
     */
    private static final Pattern PROVINCE = Pattern.compile("^.+?(省|自治区)");

    /**
     * An 11-digit mainland mobile number, e.g. 13800138000.
     */
    public static boolean isMobileNum(String phone) {
        return MOBILE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return EMAIL.matcher(email).matches();
    }

    /**
     * The amount in a stored price, e.g. "300元/天" gives "300"; "" when there is none.
     */
    public static String getMoney(String money) {
        return first(MONEY, money);
    }

    /**
     * The first run of digits, e.g. "/Date(1480000000000)/" gives "1480000000000"; "" when there is none.
     */
    public static String getNumber(String text) {
        return first(NUMBER, text);
    }

    /**
     * The city part of an area name that starts with its province, e.g. "广东省深圳市" gives "深圳市".
     * Other names are returned as they are.
     */
    public static String matchArea(String area) {
        if (area == null) {
            return null;
        }
        String city = PROVINCE.matcher(area).replaceFirst("");
        // A name that is only a province, e.g. "广东省", would leave "", so the whole name is kept.
        return city.isEmpty() ? area : city;
    }

    private static String first(Pattern pattern, String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = pattern.matcher(text);
        // find takes the first match anywhere, e.g. "约1.5万" gives "1.5" for MONEY.
        return matcher.find() ? matcher.group() : "";
    }
}
