/*
 * Keeps a list of living activities, ordered so the most recently resumed one is last, by
 * listening to activity lifecycle callbacks once init has registered it. currentActivity reads the
 * tail of that list. exitApp finishes every activity in it and empties it.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's started activities (registered by MyApplication), so code without an activity can
 * reach the top one, and so the app can exit by finishing them all.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();
    private Context context;

    public static AppManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Context getContext() {
        return context;
    }

    public Activity currentActivity() {
        // Null when no activity is alive, e.g. before the first activity is created or right after
        // exitApp.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void exitApp() {
        // Iterates over a copy, because finishing may lead to onActivityDestroyed removing entries
        // from the live list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing and then re-adding moves a resumed activity to the tail, so currentActivity
        // follows the screen last brought forward; e.g. with [A, B], resuming A gives [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
