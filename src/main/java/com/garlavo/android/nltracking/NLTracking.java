/*
 * A process-wide singleton that sends media-request setup and application foreground and
 * background notifications to every registered ITracker, and sends page and event data to the
 * trackers that are also JSTracker. The addTracker methods admit at most one tracker per concrete
 * class name. Each admitted tracker's MediaAnalytics goes to the inherited add, and a JSTracker
 * also joins a second list. When several JSTrackers exist, each one receives only the fields its
 * module's "templates" entry lists for the event type. Both lists are plain LinkedLists with no
 * locking.
 */
package com.garlavo.android.nltracking;

import android.content.Context;

import com.garlavo.android.nltracking.bean.TrackMedia;
import com.garlavo.android.nltracking.js.JSArray;
import com.garlavo.android.nltracking.js.JSModule;
import com.garlavo.android.nltracking.js.JSObject;
import com.garlavo.android.nltracking.js.JSTracker;
import com.garlavo.android.nltracking.js.NLTrackLogger;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaRequest;

import java.util.LinkedList;
import java.util.List;

public class NLTracking extends MediaAnalytics.MergedMediaAnalytics {
  /**
   * Subset of mTrackerList; a tracker enters here only after it has been accepted into
   * mTrackerList.
   */
  private final List<JSTracker> mJsTrackerList = new LinkedList<>();
  private final List<ITracker> mTrackerList = new LinkedList<>();

  private static final class NLTrackerHolder {
    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static final NLTracking INSTANCE = new NLTracking();
  }

  private NLTracking() {
  }

  public static NLTracking getInstance() {
    return NLTrackerHolder.INSTANCE;
  }

  public void initMediaRequest(final MediaRequest request, final TrackMedia media) {
    // Both arguments must be non-null; otherwise the call is logged and no tracker is called.
    if (request == null) {
      NLTrackLogger.e(NLTrackLogger.Prefix.NL_TRACK_LOG, "NLTracking.initMediaRequest() request instance is null, NLTracking will do nothing!");
    } else if (media == null) {
      NLTrackLogger.e(NLTrackLogger.Prefix.NL_TRACK_LOG, "NLTracking.initMediaRequest() Media instance is null, NLTracking will do nothing!");
    } else if (mTrackerList.size() > 0) {
      //noinspection Convert2streamapi
      for(final ITracker tracker : mTrackerList) {
        tracker.initMediaRequest(request, media);
      }
    }
  }

  /**
   * 增加一个tracker
   * @param  tracker <code>ITracker</code>
   */
  public void addTracker(final ITracker tracker) {
    if (tracker == null) {
      NLTrackLogger.e(NLTrackLogger.Prefix.NL_TRACK_LOG, "NLTracking.addTracker(final ITracker tracker), tracker is NULL!");
    } else {
      // contains uses equals, so a tracker equal to a registered one is logged and rejected.
      if (mTrackerList.contains(tracker)) {
        NLTrackLogger.e(NLTrackLogger.Prefix.NL_TRACK_LOG, "NLTracking.addTracker(final ITracker tracker), tracker has been added yet.");
      } else {
        // The class-name check silently drops a second instance of an already registered class.
        // For example, a second new FooTracker() is not added and is not logged. The empty-list
        // branch performs the same add without the scan.
        String name = tracker.getClass().getName();
        if (mTrackerList.size() > 0) {
          boolean isOk = true;
          //noinspection Convert2streamapi
          for (final ITracker itracker : mTrackerList) {
            if (name.equals(itracker.getClass().getName())) {
              isOk = false;
            }
          }
          if (isOk) {
            mTrackerList.add(tracker);
            // The tracker's MediaAnalytics is registered only when the tracker itself is accepted,
            // which keeps the two in step.
            add(tracker.getMediaAnalytics());
          }
        } else {
          mTrackerList.add(tracker);
          add(tracker.getMediaAnalytics());
        }
        // The contains check stops a tracker rejected by the name rule from becoming a JS tracker.
        // The cast selects the private JSTracker overload instead of recursing.
        if (tracker instanceof JSTracker && mTrackerList.contains(tracker)) {
          addTracker((JSTracker) tracker);
        }
      }
    }
  }

  /**
   * Null elements are skipped, and each remaining tracker passes through the single-tracker rules
   * above.
   */
  public void addTracker(final List<ITracker> trackers) {
    if (trackers == null) {
      NLTrackLogger.e(NLTrackLogger.Prefix.NL_TRACK_LOG, "NLTracking.addTracker(final List<ITracker> trackers), trackers is NULL!");
    } else {
      //noinspection Convert2streamapi
      for (final ITracker tracker : trackers) {
        //noinspection ConstantConditions
        if (tracker != null) {
          addTracker(tracker);
        }
      }
    }
  }

  public void notifyApplicationForeground(final Context appContext) {
    if (mTrackerList.size() > 0) {
      //noinspection Convert2streamapi
      for(final ITracker tracker : mTrackerList) {
        tracker.notifyApplicationForeground(appContext);
      }
    }
  }

  public void notifyApplicationBackground() {
    if (mTrackerList.size() > 0) {
      //noinspection Convert2streamapi
      for(final ITracker tracker : mTrackerList) {
        tracker.notifyApplicationBackground();
      }
    }
  }

  /**
   * Tracker代表每一个数据统计对象
   */
  public interface ITracker {
    /**
     * 当应用转入前台时需作出的调用
     */
    public void notifyApplicationForeground(final Context appContext);

    /**
     * 当应用退入后台时需作出的调用
     */
    public void notifyApplicationBackground();

    /**
     * 当Media数据创建时的调用
     */
    public void initMediaRequest(final MediaRequest request, final TrackMedia media);

    public MediaAnalytics getMediaAnalytics();
  }

  /**
   * Guards against duplicates by equals; a null tracker is ignored.
   */
  private void addTracker(final JSTracker tracker) {
    if (tracker != null && !mJsTrackerList.contains(tracker)) {
      mJsTrackerList.add(tracker);
    }
  }

  public void trackPage(final JSTracker.EventType eventType, final JSObject data) {
    track(eventType, data);
  }

  /**
   * 统计事件，会将数据按照JSTracker提供的模板拆分
   * @param eventType <code>com.garlavo.android.nltracking.js.JSTracker.EventType</code>
   * @param data {@link JSObject}
   */
  public void trackEvent(final JSTracker.EventType eventType, final JSObject data) {
    track(eventType, data);
  }

  private void track(final JSTracker.EventType eventType, final JSObject data) {
    // Does nothing when the event type or data is null or no JS tracker is registered.
    if (eventType != null && data != null && mJsTrackerList.size() > 0) {
      int trackers = mJsTrackerList.size();
      //noinspection ConstantConditions,Convert2streamapi
      for (final JSTracker tracker : mJsTrackerList) {
        // With a single tracker, the full data object is passed on unchanged. With more than one,
        // each tracker gets a filtered copy. For example, if a template lists ["a"] for the event
        // and the data is {a:1, b:2}, that tracker receives {a:"1"}.
        if (trackers == 1) { //仅为单个tracker时不用拆分信息节省开销
          tracker.track(eventType, data);
        } else {
          JSObject.JSObjectBuilder bd = filterBuilder(tracker, eventType, data);
          // A null builder means the tracker has no module or no template for this event type, so
          // that tracker receives nothing.
          if (bd != null) {
            tracker.track(eventType, bd.build());
          }
        }
      }
    }
  }

  private JSObject.JSObjectBuilder filterBuilder(final JSTracker tracker, final JSTracker.EventType eventType,
                                                 final JSObject data) {
    JSObject.JSObjectBuilder builder = null;
    JSModule module = tracker.getModule();
    if (module != null) {
      // Reads the field-name array stored under the event type's value in the module's "templates"
      // object.
      JSObject jsObject = (JSObject) module.filed("templates");
      JSArray fields = (JSArray) jsObject.get(eventType.getValue());
      if (fields != null) {
        builder = new JSObject.JSObjectBuilder();
        for (Object filed : fields.values()) {
          // Template fields that are missing from data are skipped; the keys and values are stored
          // as their toString() forms.
          if (data.containsKey(filed)) {
              builder.put(filed.toString(), data.get(filed).toString());
          }
        }
      }
    }
    return builder;
  }
}
