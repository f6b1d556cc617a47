/*
 * Detail of a script-for-sale post: title, theme id and name, author, and free-text highlights,
 * outline and notes.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc IP出售 (supplyDemandFeatureId 39)
 */
public class IpSellBean implements Serializable {
    public String Name;
    public String ThemeID;
    public String ThemeName;
    public String Author;
    public String Highlights;
    public String Outline;
    public String Explain;
}
