package com.pelmenix.apps.studio.smartmanager.batterysaver.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the lists: a media file or package (path), or a running app with its icon, name,
 * total PSS in kB (ramusage, a decimal string) and package name.
 */
public class AppItem {
    private int id;
    private String path;
    private boolean isSelected;
    private Drawable appicon;
    private String appname;
    private String ramusage;
    private String pkgname;

    public AppItem() {
    }

    public AppItem(Drawable appicon, String appname, String ramusage, String pkgname) {
        this.appicon = appicon;
        this.appname = appname;
        this.ramusage = ramusage;
        this.pkgname = pkgname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Drawable getAppicon() {
        return appicon;
    }

    public void setAppicon(Drawable appicon) {
        this.appicon = appicon;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getRamusage() {
        return ramusage;
    }

    public String getPkgname() {
        return pkgname;
    }
}
