/*
 * Forwards activity start and stop events to registered callbacks through one implementation,
 * chosen once in the static initializer by API level. On ICE_CREAM_SANDWICH and later, each
 * callback is wrapped and registered with the Application itself, and no dispatcher is exposed. On
 * older levels, callbacks are kept in an in-process dispatcher, and they fire only when something
 * calls that dispatcher's onActivityStarted or onActivityStopped. The public static methods do
 * nothing except delegate to IMPL.
 */
package com.garlavo.android.nltracking;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

@SuppressWarnings("unused")
public final class ApplicationEvents {

  private ApplicationEvents() {
  }

  //获取Lifecycle的分发器
  public static ActivityLifecycleCallbacksCompat getSupportedLifecycleDispatcher() {
    // Returns null on ICE_CREAM_SANDWICH and later, because that implementation hands callbacks to
    // the Application instead of a dispatcher, so callers must check for null.
    return IMPL.getLifecycleDispatcher();
  }

  /**
   * The pre-ICS implementation ignores application and only adds the callback to its dispatcher
   * list; the ICS implementation skips a null callback.
   */
  public static void registerApplicationEventsCallbacks(final Application application, final ApplicationUICallbacks callback) {
    IMPL.registerActivityLifecycleCallbacks(application, callback);
  }

  public static void unregisterApplicationEventsCallbacks(final Application application, final ApplicationUICallbacks callback) {
    // On ICS and later this passes a newly built wrapper, and the Application can only match the
    // earlier registration because wrapper equality compares the wrapped callback.
    IMPL.unregisterActivityLifecycleCallbacks(application, callback);
  }

  /**
   * Covers only the start and stop subset of the platform lifecycle callbacks, so the same
   * interface works with or without platform support.
   */
  public static interface ActivityLifecycleCallbacksCompat {
    public void onActivityStarted(Activity activity);
    public void onActivityStopped(Activity activity);
  }

  /**
   * No-op base, so subclasses override only the events they need.
   */
  public static class SimpleActivityLifecycleCallbacks implements ActivityLifecycleCallbacksCompat {
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
  }

  /**
   * Holds callbacks and fans each start or stop event out to them; registration is
   * package-private, so outside code reaches it only through IMPL.
   */
  public static final class ActivityLifecycleDispatcher implements ActivityLifecycleCallbacksCompat {
    /**
     * Guarded by its own monitor. Duplicates are allowed, so a callback added twice receives each
     * event twice, and one remove drops only one copy.
     */
    private final ArrayList<ActivityLifecycleCallbacksCompat> mActivityLifecycleCallbacks = new ArrayList<>();

    ActivityLifecycleDispatcher() {
    }

    void registerActivityLifecycleCallbacks(final ActivityLifecycleCallbacksCompat callback) {
      synchronized (mActivityLifecycleCallbacks) {
        mActivityLifecycleCallbacks.add(callback);
      }
    }

    void unregisterActivityLifecycleCallbacks(final ActivityLifecycleCallbacksCompat callback) {
      synchronized (mActivityLifecycleCallbacks) {
        mActivityLifecycleCallbacks.remove(callback);
      }
    }

    /**
     * Copies the list under the lock so that dispatch runs outside it. A callback may then
     * register or unregister others mid-dispatch without a ConcurrentModificationException, and
     * the change applies from the next event. Returns null when the list is empty, which skips the
     * allocation.
     */
    private Object[] collectActivityLifecycleCallbacks() {
      Object[] callbacks = null;
      synchronized (mActivityLifecycleCallbacks) {
        if (mActivityLifecycleCallbacks.size() > 0) {
          callbacks = mActivityLifecycleCallbacks.toArray();
        }
      }
      return callbacks;
    }

    @Override
    public void onActivityStarted(final Activity activity) {
      Object[] callbacks = collectActivityLifecycleCallbacks();
      if (callbacks != null) {
        for (Object callback : callbacks) {
          ((ActivityLifecycleCallbacksCompat) callback).onActivityStarted(activity);
        }
      }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
      Object[] callbacks = collectActivityLifecycleCallbacks();
      if (callbacks != null) {
        for (Object callback : callbacks) {
          ((ActivityLifecycleCallbacksCompat) callback).onActivityStopped(activity);
        }
      }
    }
  }


  /**
   * Strategy that the static methods delegate to: one version for platforms with Application
   * lifecycle callbacks and one version for platforms without them.
   */
  static interface ApplicationCompatImpl {
    ActivityLifecycleDispatcher getLifecycleDispatcher();

    void registerActivityLifecycleCallbacks(final Application application,
                                            final ActivityLifecycleCallbacksCompat callback);

    void unregisterActivityLifecycleCallbacks(final Application application,
                                              final ActivityLifecycleCallbacksCompat callback);
  }

  /**
   * Fallback for levels below ICE_CREAM_SANDWICH, where events reach callbacks only through the
   * dispatcher it returns.
   */
  static class BaseApplicationCompatImpl implements ApplicationCompatImpl {
    private final ActivityLifecycleDispatcher mActivityLifecycleDispatcher = new ActivityLifecycleDispatcher();

    @Override
    public ActivityLifecycleDispatcher getLifecycleDispatcher() {
      return mActivityLifecycleDispatcher;
    }

    @Override
    public void registerActivityLifecycleCallbacks(Application application, ActivityLifecycleCallbacksCompat callback) {
      mActivityLifecycleDispatcher.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application application, ActivityLifecycleCallbacksCompat callback) {
      mActivityLifecycleDispatcher.unregisterActivityLifecycleCallbacks(callback);
    }
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  static class ICSApplicationCompatImpl implements ApplicationCompatImpl {

    @Override
    public ActivityLifecycleDispatcher getLifecycleDispatcher() {
      // No dispatcher exists here, because the platform delivers events straight to the wrappers.
      return null;
    }

    @Override
    public void registerActivityLifecycleCallbacks(Application application, ActivityLifecycleCallbacksCompat callback) {
      if (callback != null) {
        // Each registration creates a new wrapper, so registering the same callback twice leaves
        // two platform entries and delivers each event twice.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper(callback));
      }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(Application application, ActivityLifecycleCallbacksCompat callback) {
      if (callback != null) {
        application.unregisterActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper(callback));
      }
    }

    /**
     * Adapts one compat callback to the platform interface, forwarding only started and stopped;
     * the other lifecycle methods are deliberately empty.
     */
    static class ActivityLifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks {
      private final ActivityLifecycleCallbacksCompat mCallback;

      ActivityLifecycleCallbacksWrapper(final ActivityLifecycleCallbacksCompat callback) {
        mCallback = callback;
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

      }

      @Override
      public void onActivityStarted(Activity activity) {
        mCallback.onActivityStarted(activity);
      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {
        mCallback.onActivityStopped(activity);
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }

      @Override
      public boolean equals(Object o) {
        // Two wrappers are equal when they wrap the very same callback instance, so a fresh
        // wrapper built at unregister time matches the one registered earlier.
        return this == o || (o instanceof ActivityLifecycleCallbacksWrapper && ((ActivityLifecycleCallbacksWrapper) o).mCallback == mCallback);
      }

      @Override
      public int hashCode() {
        // Agrees with equals, because equal wrappers always hold the same callback object.
        return mCallback.hashCode();
      }
    }
  }

  /**
   * Assigned exactly once, in the static block below.
   */
  static final ApplicationCompatImpl IMPL;

  static {
    // Decide which methods to use based on the API level
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      IMPL = new ICSApplicationCompatImpl();
    } else {
      IMPL = new BaseApplicationCompatImpl();
    }
  }
}
