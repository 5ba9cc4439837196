package com.garlavo.android.nltracking;

import android.app.Activity;

@SuppressWarnings("unused")
public abstract class ApplicationUICallbacks implements ApplicationEvents.ActivityLifecycleCallbacksCompat {

  /**
   * This counts activities started but not yet stopped. Foreground fires on 0 to 1 and background
   * on 1 to 0.
   */
  private int mActivityStartedCounter;

  /**
   * Application enters foreground
   */
  public abstract void onApplicationForeground();

  /**
   * Application enters background
   */
  public abstract void onApplicationBackground();

  @Override
  public void onActivityStarted(final Activity activity) {
    if (mActivityStartedCounter == 0) {
      //App enter into foreground after it was in background
      onApplicationForeground();
    }
    mActivityStartedCounter++;
  }

  @Override
  public void onActivityStopped(final Activity activity) {
    // A stop without a matching start takes the count below zero.
    mActivityStartedCounter--;
    if (mActivityStartedCounter == 0) {
      //App enter into background
      onApplicationBackground();
    }
  }
}
