/*
 * Serializable update info: version, intro text, size, name and APK URL, all strings.
 */
package com.fentebex.bean.update;

import java.io.Serializable;

/**
 * @desc 更新信息
 */
public class UpdateBean implements Serializable {
    public String version;
    public String introduct;
    public String size;
    public String name;
    public String apkurl;
}
