/*
 * Stand-in for the maker's app-wall library (com.prisario.appwall): a promoted app ("gift"),
 * named by a key and its package. Its install state is read from the package manager; the
 * install prompt of the promotion is off, so callers open the store page directly.
 */
package com.prisario.appwall;

import android.content.Context;
import android.content.pm.PackageManager;

import util.AppContext;

public class GiftEntity {

    private final String key;
    private final String packageName;

    public GiftEntity(String key, String packageName) {
        this.key = key;
        this.packageName = packageName;
    }

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstalled() {
        Context context = AppContext.getInstance().getContext();
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The promotion's own install prompt is not part of the stand-in. */
    public boolean isPromptDisabled() {
        return true;
    }

    public String getMarketUrl() {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
