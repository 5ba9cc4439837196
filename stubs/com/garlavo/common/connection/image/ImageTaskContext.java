// Stand-in for the maker's SDK: com.garlavo.common.connection.image.ImageTaskContext (lifecycle scope of image tasks).
package com.garlavo.common.connection.image;

import java.util.ArrayList;
import java.util.List;

/** Fetched images are bound at once while active, held while paused, stopped or hidden, and dropped after destroy(). */
public class ImageTaskContext {
    private final List<Runnable> mHeld = new ArrayList<>();
    private boolean mInactive;
    boolean destroyed;

    public ImageTaskContext() {
    }

    /** With created true the context is created at once. */
    public ImageTaskContext(boolean created) {
        if (created) create();
    }

    public ImageTaskContext create() {
        destroyed = false;
        return this;
    }

    public ImageTaskContext start() {
        return activate(true);
    }

    public ImageTaskContext resume() {
        return activate(true);
    }

    public ImageTaskContext show() {
        return activate(true);
    }

    public ImageTaskContext pause() {
        return activate(false);
    }

    public ImageTaskContext stop() {
        return activate(false);
    }

    public ImageTaskContext hide() {
        return activate(false);
    }

    public ImageTaskContext destroy() {
        destroyed = true;
        return activate(true);
    }

    /** Runs r now, or once the context is active again. Main thread. */
    void post(Runnable r) {
        if (mInactive) {
            mHeld.add(r);
        } else {
            r.run();
        }
    }

    private ImageTaskContext activate(boolean active) {
        mInactive = !active;
        if (active) {
            List<Runnable> held = new ArrayList<>(mHeld);
            mHeld.clear();
            for (Runnable r : held) r.run();
        }
        return this;
    }
}
