/*
 * Holds one installed app's package name, label, icon and a system-app flag, filled by setters and
 * read by the app grid. systemApp can be set but has no getter here, so nothing reads it through
 * this class.
 */
package com.nordelix.love.bean;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the app list shows it.
 */
public class AppInfo {
    private String packageName;
    private String appName;
    private Drawable icon;
    private boolean systemApp;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
