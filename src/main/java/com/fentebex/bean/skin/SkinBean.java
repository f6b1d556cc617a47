/*
 * Serializable skin option: id, image, name and a select flag.
 */
package com.fentebex.bean.skin;

import java.io.Serializable;

/**
 * @desc 皮肤bean
 */
public class SkinBean implements Serializable {
    public String ID;
    public String img;
    public String Name;
    public boolean isSelect;
}
