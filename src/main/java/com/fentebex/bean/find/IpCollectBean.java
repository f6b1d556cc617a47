/*
 * Detail of a script-collection post; type and theme each come as an id and name pair, with money
 * terms and wanted content as free text.
 */
package com.fentebex.bean.find;

import java.io.Serializable;

/**
 * @desc IP征集 (supplyDemandFeatureId 2)
 */
public class IpCollectBean implements Serializable {
    public String TypeID;
    public String TypeName;
    public String ThemeID;
    public String ThemeName;
    public String EndTime;
    public String Email;
    public String MoneyExPlain;
    public String ContentWant;
}
