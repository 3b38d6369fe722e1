// Stand-in for Umeng's analytics (an outside analytics service): page events are kept in memory
// only, nothing is sent anywhere.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Page starts are appended to pages, and onPageEnd does nothing.
 */
public class MobclickAgent {
    public static final List<String> pages = new ArrayList<>();

    public static void onPageStart(String viewName) {
        pages.add(viewName);
    }

    public static void onPageEnd(String viewName) {
    }
}
