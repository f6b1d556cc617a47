/*
 * Serializable record of one visitor: id, name, job, authentication, time, head photo and mob, all
 * strings.
 */
package com.fentebex.bean.message;

import java.io.Serializable;

/**
 * @desc 访客bean
 */
public class VisitorBean implements Serializable {
    public String ID;
    public String Name;
    public String JobName;
    public String Authentication;
    public String Time;

    public String headPhoto;
    public String mob;
}
