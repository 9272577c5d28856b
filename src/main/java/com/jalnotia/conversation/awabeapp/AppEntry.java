/*
 * A plain data holder of six fields with a getter and setter each; as a Serializable it can ride
 * in an Intent extra, which holds only while every field stays serializable.
 */
package com.jalnotia.conversation.awabeapp;

import java.io.Serializable;

/**
 * One app of the app list, passed between screens as a Serializable extra.
 */
public class AppEntry implements Serializable {
    /**
     * The int starts at 0 and the Strings at null until set; nothing here checks them.
     */
    private int id;
    private String name;
    private String des;
    private String icon;
    private String linkIcon;
    private String strpackage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public String getStrpackage() {
        return strpackage;
    }

    public void setStrpackage(String strpackage) {
        this.strpackage = strpackage;
    }
}
