/*
 * A single instance for the whole process holds the application context. getMainAppContext returns
 * null until init runs.
 */
package app;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own. MyApplication sets it at start.
 */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    private Context mainAppContext;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held here.
        mainAppContext = context.getApplicationContext();
    }

    public Context getMainAppContext() {
        return mainAppContext;
    }
}
