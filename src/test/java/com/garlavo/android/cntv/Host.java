package com.garlavo.android.cntv;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.*;
import java.time.Duration;
import java.util.*;

/**
 * The host of the start and of the tests (the device and its touch screen): sends the launcher intent as
 * Android does, with the server replacement running, follows the activities the app starts and finishes,
 * and runs steps (see README): tap:TEXT, tap:X,Y, type:ID_OR_HINT=VALUE, back, scroll[:left], wait:SECONDS, link:URI, widget.
 * With print on, after the launch and each step it prints the texts of the screen and writes target/start/NN-Activity.png
 * (the folder emptied first).
 */
public class Host {

    private static final String POINT = "tap:\\d+,\\d+"; // a step that touches a point of the screen

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<IntentForResult> requests = new ArrayList<>();
    private final boolean print;
    private String step = "start";
    private int shot, toasts;
    private FrameLayout home; // the home screen with the app's widget, while the user looks at it
    private int widget;

    public Host(boolean print) {
        this.print = print;
        File[] old = new File("target/start").listFiles();
        for (int i = 0; print && old != null && i < old.length; i++) old[i].delete();
    }

    /** Starts the server and sends the launcher intent. */
    public Host launch() throws Exception {
        return launch(true);
    }

    /** Starts or stops the server, then sends the launcher intent. */
    public Host launch(boolean serve) throws Exception {
        if (serve) server.FeedServer.start(); else server.FeedServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1"); // hosts that the code names reach the server replacement
        System.setProperty("http.proxyPort", "18080");
        System.setProperty("robolectric.windowManager.useRequestedSize", "true"); // windows placed as the window manager does
        // The device's player plays the server's HLS playlists, as long as their segments (#EXTINF); a live one has no end.
        java.nio.file.Path data = java.nio.file.Paths.get("stubs/server/data");
        for (Object f : java.nio.file.Files.walk(data).filter(p -> p.toString().endsWith(".m3u8")).toArray()) {
            String text = new String(java.nio.file.Files.readAllBytes((java.nio.file.Path) f));
            double length = text.contains("#EXT-X-ENDLIST") ? 0 : 1e6;
            for (String s : text.split("#EXTINF:")) length += s.matches("(?s)[0-9.]+,.*") ? Double.parseDouble(s.split(",")[0]) : 0;
            ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(server.FeedServer.URL + "/"
                    + data.relativize((java.nio.file.Path) f).toString().replace('\\', '/')), new ShadowMediaPlayer.MediaInfo((int) (length * 1000), 0));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch != null ? launch : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "com.garlavo.android.cntv.activity.component.LaunchDispatcherActivity"), -1);
        settle(false);
        show();
        return this;
    }

    /** Runs one step, then lets the screen settle. */
    public Host step(String s) throws Exception {
        step = s.trim();
        run(step.replaceFirst(":.*", ""), step.replaceFirst("^[^:]*:?", ""));
        settle(step.matches(POINT));
        show();
        return this;
    }

    /** The texts of the screen now, a line each. */
    public String screen() {
        return texts(windows());
    }

    /** The activity on top, or null when the app is closed. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void run(String verb, String arg) throws Exception {
        List<View> w = windows();
        boolean type = verb.equals("type");
        if (step.matches(POINT)) { // a finger down and up at that pixel, in the top window there
            int x = Integer.parseInt(arg.split(",")[0]), y = Integer.parseInt(arg.split(",")[1]);
            for (int i = w.size() - 1; i >= 0; i--) {
                int[] at = place(w.get(i));
                if (i > 0 && !new Rect(at[0], at[1], at[0] + w.get(i).getWidth(), at[1] + w.get(i).getHeight()).contains(x, y)) continue;
                long t = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    w.get(i).dispatchTouchEvent(MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x - at[0], y - at[1], 0));
                }
                break;
            }
        } else if (type || verb.equals("tap")) {
            View v = find(w, type ? arg.substring(0, arg.indexOf('=')) : arg, type);
            if (v != null && type) {
                v.requestFocus();
                ((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
            } else if (v == null || !click(v)) {
                System.out.println("!! " + step + (v == null ? ": not on the screen" : ": nothing to click there"));
            }
        } else if (verb.equals("back") && w.size() > 1) { // a dialog or popup on top takes the back key
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                w.get(w.size() - 1).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
        } else if (verb.equals("back") && !stack.isEmpty()) {
            last().get().onBackPressed();
        } else if (verb.equals("scroll")) { // over the first view of the top window that goes further: up by a screen, or "left" a finger's swipe
            boolean left = arg.equals("left");
            for (View v : views(w.get(w.size() - 1), new ArrayList<>())) {
                if (!(left ? v.canScrollHorizontally(1) : v.canScrollVertically(1)) || !v.getGlobalVisibleRect(new Rect())) continue;
                int[] at = new int[2];
                v.getLocationInWindow(at);
                long t = SystemClock.uptimeMillis();
                for (int i = 0; left && i <= 10; i++) { // from the right edge across most of the view
                    v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 10
                            ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, at[0] + v.getWidth() * (0.9f - 0.08f * i), at[1] + v.getHeight() / 2f, 0));
                }
                if (left) break;
                if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(v.getHeight()); else v.scrollBy(0, v.getHeight());
                break;
            }
        } else if (verb.equals("wait")) {
            for (int i = 0; i < Double.parseDouble(arg) * 10; i++) tick();
        } else if (verb.equals("link")) {
            open(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)), -1);
        } else if (verb.equals("widget")) {
            addWidget();
        } else if (!verb.equals("back")) {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** Runs the main looper in step with real time (threads and HTTP are real) until the screen
     *  stays the same: for 0.5 s when nothing is due on the looper within 3 s, else for 3 s. What a touch
     *  at a point shows may stay only for a while (a player's controls): there 0.5 s is enough. */
    private void settle(boolean touch) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = null;
        for (int same = 0, i = 0; i < 100 && same < 30; i++) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            boolean due = !looper.isIdle() || next > 0 && next - SystemClock.uptimeMillis() < 3000;
            tick();
            String now = texts(windows());
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            i = same >= 5 && (!due || touch) ? 100 : i;
        }
    }

    private void tick() throws Exception {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        follow();
        draw(windows()); // a frame of the display, which also moves scrolls and drawers along
    }

    private ActivityController<? extends Activity> last() { return stack.get(stack.size() - 1); }

    /** Opens the activities the app started and closes those that finished, with their results. */
    private void follow() throws Exception {
        List<IntentForResult> started = new ArrayList<>();
        do { // an activity opened here may start the next one at once
            started.clear();
            for (IntentForResult r; (r = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null; ) { // from any context
                started.add(0, r);
            }
            for (IntentForResult r : started) open(r.intent, r.requestCode);
        } while (!started.isEmpty());
        Activity before = stack.isEmpty() ? null : last().get();
        ShadowActivity done = null;
        IntentForResult request = null;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                (c.get() == before ? c.pause().stop() : c).destroy();
                stack.remove(i);
                request = requests.remove(i);
                done = shadowOf(c.get());
            }
        }
        if (!stack.isEmpty() && last().get() != before) { // back to the activity below, with the result it asked for
            last().restart();
            if (request.requestCode >= 0) {
                shadowOf(last().get()).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
            }
            last().resume();
        }
    }

    private void open(Intent intent, int requestCode) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) { // the user allows them
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            System.out.println("(permissions allowed: " + String.join(", ", names) + ")");
            shadowOf(last().get()).receiveResult(intent, Activity.RESULT_OK, new Intent(intent)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null && info.activityInfo.packageName.equals(app.getPackageName()) ? info.activityInfo.name : "";
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            System.out.println("-> leaves the app: " + intent);
            return;
        }
        // The screen being left is shown once more, as the user saw it last.
        if (!stack.isEmpty() && ((ViewGroup) last().get().findViewById(android.R.id.content)).getChildCount() > 0) {
            show();
        }
        home = null; // an activity opens over the home screen
        // As Android does: a running instance may take the intent, and those above it finish.
        int found = -1;
        for (int i = 0; i < stack.size(); i++) found = stack.get(i).get().getClass() == type ? i : found;
        int mode = info == null ? ActivityInfo.LAUNCH_MULTIPLE : info.activityInfo.launchMode;
        boolean reuse = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        if (found >= 0 && (reuse && found == stack.size() - 1 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            for (int i = found + (reuse ? 1 : 0); i < stack.size(); i++) stack.get(i).get().finish();
            if (reuse) {
                stack.get(found).newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty()) last().pause().stop();
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requests.add(new IntentForResult(intent, requestCode));
    }

    /** As a launcher does: one widget of the app's widget provider (from the manifest) is added to a home
     *  screen (the provider enabled first), which the user then looks at until an activity opens. */
    private void addWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().queryBroadcastReceivers(new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0).activityInfo;
        android.content.res.XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != android.content.res.XmlResourceParser.START_TAG) ;
        Class<? extends android.appwidget.AppWidgetProvider> type = Class.forName(info.name).asSubclass(android.appwidget.AppWidgetProvider.class);
        widget = shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).createWidget(type,
                xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
        home = new FrameLayout(app);
        app.getSystemService(WindowManager.class).addView(home, new WindowManager.LayoutParams());
    }

    /** The device's widget service (Start's @Config): an update for a provider reaches each of its widgets. */
    @Implements(android.appwidget.AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The windows of the top activity, bottom first: its own, then its dialogs and popups; or the home screen. */
    private List<View> windows() {
        List<View> list = new ArrayList<>();
        if (home != null) { // showing the widget as the app last drew it
            View v = shadowOf(android.appwidget.AppWidgetManager.getInstance(home.getContext())).getViewFor(widget);
            if (v.getParent() != home) {
                home.removeAllViews();
                home.addView(v);
            }
            list.add(home);
        } else if (!stack.isEmpty()) {
            Activity activity = last().get();
            list.add(activity.getWindow().getDecorView());
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            for (String name : global.getViewRootNames()) {
                View v = global.getRootView(name);
                Context c = v.getContext();
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (v != list.get(0) && v.isShown() && c == activity) list.add(v);
            }
        }
        return list;
    }

    private static List<View> views(View v, List<View> out) {
        if (v.isShown()) {
            out.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The first view of the top window (and those below a window that takes no focus) showing the text, or for a field with that id or hint:
     *  first one that a finger reaches, then one covered by another view, then one off the screen. */
    private static View find(List<View> w, String key, boolean field) {
        View offScreen = null, covered = null;
        List<View> all = new ArrayList<>();
        for (int i = w.size() - 1; i >= 0; i--) { // a window that takes no focus (a field's error) lets taps through
            views(w.get(i), all);
            if ((((WindowManager.LayoutParams) w.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) break;
        }
        for (View v : all) {
            // A field by the name of its resource id (only those above 0xFFFFFF are resources) or its hint.
            boolean match = field ? v instanceof EditText && (key.equals(String.valueOf(((EditText) v).getHint()))
                    || v.getId() > 0xFFFFFF && key.equals(v.getResources().getResourceEntryName(v.getId())))
                    : v instanceof TextView && key.equals(((TextView) v).getText().toString())
                    || key.equals(String.valueOf(v.getContentDescription()));
            Rect r = new Rect();
            boolean shown = match && v.getGlobalVisibleRect(r);
            if (shown && reaches(v.getRootView(), v, r.centerX(), r.centerY())) return v;
            covered = shown && covered == null ? v : covered;
            offScreen = match && offScreen == null ? v : offScreen;
        }
        if (covered != null) return covered;
        if (offScreen != null) System.out.println("(\"" + key + "\" is off the screen: reached as if scrolled to)");
        return offScreen;
    }

    /** Whether a finger at x, y (of the window) reaches the view: the deepest view there, of those drawn last (on top) first, is it or in it. */
    private static boolean reaches(View parent, View v, int x, int y) {
        if (parent == v) return true;
        List<View> children = new ArrayList<>();
        for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) children.add(((ViewGroup) parent).getChildAt(i));
        children.sort(Comparator.comparing(View::getZ)); // stable: drawing order
        Rect r = new Rect();
        for (int i = children.size() - 1; i >= 0; i--) {
            View c = children.get(i);
            if (c.isShown() && c.getGlobalVisibleRect(r) && r.contains(x, y)) return reaches(c, v, x, y);
        }
        return false;
    }

    /** Clicks the view or its first clickable parent (which takes the tap, whatever it does with it); a row of a list view as an item click. */
    private static boolean click(View v) {
        for (View c = v; ; c = (View) c.getParent()) {
            if (c.isClickable() || c.hasOnClickListeners()) {
                return c.performClick() || c.isClickable();
            } else if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                return list.performItemClick(c, position, list.getItemIdAtPosition(position));
            } else if (!(c.getParent() instanceof View)) {
                return false;
            }
        }
    }

    /** The texts on the screen, a line each: text, [hint] of an empty field, (description). */
    private static String texts(List<View> windows) {
        StringBuilder sb = new StringBuilder();
        for (View window : windows) {
            sb.append(window == windows.get(0) ? "" : "  -- window --\n");
            for (View v : views(window, new ArrayList<>())) {
                String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                if (text.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) {
                    text = "[" + ((EditText) v).getHint() + "]";
                } else if (text.isEmpty() && v.getContentDescription() != null) {
                    text = "(" + v.getContentDescription() + ")";
                }
                sb.append(!text.isEmpty() && v.getGlobalVisibleRect(new Rect()) ? "  " + text.replace('\n', ' ') + "\n" : "");
            }
        }
        return sb.toString();
    }

    /** Prints the texts of the screen and draws its windows into a PNG. */
    private void show() throws Exception {
        if (!print) return;
        String name = home != null ? "HomeScreen" : stack.isEmpty() ? "closed" : last().get().getClass().getSimpleName();
        List<View> w = windows();
        StringBuilder sb = new StringBuilder(String.format("== %02d %s (%s) ==%n", shot, name, step)).append(texts(w));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            sb.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        Bitmap bitmap = draw(w);
        if (bitmap != null) {
            File file = new File("target/start", String.format("%02d-%s.png", shot, name));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            sb.append("  [").append(file).append("]\n");
        }
        shot++;
        System.out.print(sb);
    }

    /** Draws the windows as the screen shows them; null before the first layout. */
    private static Bitmap draw(List<View> w) {
        View decor = w.isEmpty() ? null : w.get(0);
        if (decor == null || decor.getWidth() == 0 || decor.getHeight() == 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : w) {
            int[] at = place(v);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            boolean dim = (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0;
            if (dim) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            canvas.save();
            canvas.translate(at[0], at[1]);
            v.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Where a window stands on the screen, as the window manager placed it. */
    private static int[] place(View v) {
        int[] at = {0, 0};
        v.getLocationOnScreen(at);
        return at;
    }
}
