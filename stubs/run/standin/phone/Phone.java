/*
 * A plain stand-in for a phone (see Handset): the activity stack, the started services and the
 * commands read from standard input. After each command the phone lets the main looper run,
 * follows what the app started or finished, and prints the screen (Screen).
 *
 * Commands, one a line ("#" starts a comment line):
 *   show                 print the screen
 *   tap ID [N] | tap "text" [N]
 *                        click the visible view with that id name (or that text); N picks the
 *                        N-th match (from 0) when rows repeat an id
 *   item ID N            row N of a list or grid (item click, positions as the adapter counts
 *                        them, headers included), or page N of a pager
 *   long ID [N]          long click on a view, or on row N of a list or grid
 *   hold ID MS           a finger on a view for MS milliseconds (touch down, wait, touch up)
 *   drag ID PX           a finger drags PX pixels down from the view's middle (up when PX < 0)
 *                        and lifts, e.g. to pull a list to refresh
 *   type ID text         set the text of a text field
 *   key NAME             press and release a key (KeyEvent name without KEYCODE_, e.g. ENTER)
 *                        on the view that has the focus
 *   back                 the back key
 *   wait MS              let the app's threads and the main looper run for MS milliseconds
 *   picture FILE         the picture the handset's gallery or camera gives the app next
 *   notice N             open notification N of the status bar (as the screen numbers them)
 *   shot FILE.png        save a picture of the screen
 *   quit
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {

	/** The manifest's launcher, used when the package manager names none. */
	private static final String LAUNCHER = "com.solralix.snake.SplashActivity";
	private static final String HELP = "commands: show, tap ID|\"text\" [N], item ID N, long ID [N], "
			+ "hold ID MS, drag ID PX, type ID text, key NAME, back, wait MS, picture FILE, notice N, shot FILE.png, quit";

	/** A drag's moves, and the time between them. */
	private static final int DRAG_STEPS = 10;
	private static final int DRAG_STEP_MS = 20;

	/** One activity on the stack, with the request that started it. */
	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		int requestCode;
		Entry caller;
		boolean resumed;
		boolean stopped;
	}

	private final BufferedReader in;
	private final PrintStream out;
	private final Application app;
	private final Screen screen;
	private final List<Entry> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** SurfaceViews that have their surface now. */
	private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
	private int serviceStartId;
	/** The picture the gallery or the camera gives next (see hostApp), or null. */
	private File picture;

	Phone(InputStream in, PrintStream out) {
		this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		this.out = out;
		this.app = RuntimeEnvironment.getApplication();
		this.screen = new Screen(out);
		HandsetPlayer.install();
		// Android asks the media store about a file the app hands the camera (HandsetMediaStore).
		Robolectric.setupContentProvider(HandsetMediaStore.class, MediaStore.AUTHORITY);
		// Its shared storage (the "SD card") is mounted, as on any handset; Robolectric starts
		// with none.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs the app from its launcher through the given commands, as a person at the handset
	 * would type them, and answers everything the handset printed. Tests use it under
	 * Robolectric, with the server stand-in started.
	 */
	public static String play(String... commands) throws IOException {
		if (last != null) {
			last.switchOff();
			// what its services asked for on the way out (NewsService restarts itself) ends with it
			shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		}
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		String script = String.join("\n", commands) + "\nquit\n";
		last = new Phone(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)),
				new PrintStream(printed, true, "UTF-8"));
		last.run();
		return printed.toString("UTF-8");
	}

	/** The phone of the previous play, left as it was at quit for the caller to look at. */
	private static Phone last;

	void run() throws IOException {
		launch(launcherIntent(), -1);
		settleSafely();
		print();
		String line;
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			try {
				command(line);
			} catch (NumberFormatException e) {
				out.println("? not a number: " + e.getMessage());
			} catch (Throwable t) {
				crash(t);
			}
			settleSafely();
			print();
		}
		out.flush();
	}

	/**
	 * The previous play's app ends before the next starts: its activities and services are
	 * destroyed, so nothing they registered in the process (local broadcast receivers, players)
	 * reaches into the next run when several share one JVM, as the tests do. What goes wrong
	 * there is printed to the previous run's output.
	 */
	private void switchOff() {
		while (!stack.isEmpty()) {
			close(stack.remove(stack.size() - 1));
		}
		for (String name : new ArrayList<>(services.keySet())) {
			stopService(name);
		}
	}

	private Intent launcherIntent() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(app, LAUNCHER);
		}
		return intent;
	}

	// ---- commands

	private void command(String line) throws Exception {
		List<String> words = words(line);
		String name = words.get(0);
		switch (name) {
		case "show":
			break;
		case "tap":
			if (words.size() < 2) {
				usage("tap ID [N]");
				break;
			}
			View target = find(words.get(1), words.size() > 2 ? number(words.get(2)) : 0);
			if (target != null) {
				tap(target);
			}
			break;
		case "item":
			if (words.size() < 3) {
				usage("item ID N");
				break;
			}
			item(words.get(1), number(words.get(2)));
			break;
		case "long":
			if (words.size() < 2) {
				usage("long ID [N]");
				break;
			}
			longPress(words.get(1), words.size() > 2 ? Integer.valueOf(number(words.get(2))) : null);
			break;
		case "hold":
			if (words.size() < 3) {
				usage("hold ID MS");
				break;
			}
			hold(words.get(1), number(words.get(2)));
			break;
		case "drag":
			if (words.size() < 3) {
				usage("drag ID PX");
				break;
			}
			drag(words.get(1), number(words.get(2)));
			break;
		case "type":
			if (words.size() < 2) {
				usage("type ID text");
				break;
			}
			type(words.get(1), rest(line, 2));
			break;
		case "key":
			if (words.size() < 2) {
				usage("key NAME");
				break;
			}
			key(words.get(1));
			break;
		case "back":
			back();
			break;
		case "wait":
			if (words.size() < 2) {
				usage("wait MS");
				break;
			}
			waitFor(number(words.get(1)));
			break;
		case "picture":
			if (words.size() < 2) {
				usage("picture FILE");
				break;
			}
			picture(rest(line, 1));
			break;
		case "notice":
			if (words.size() < 2) {
				usage("notice N");
				break;
			}
			notice(number(words.get(1)));
			break;
		case "shot":
			if (words.size() < 2) {
				usage("shot FILE.png");
				break;
			}
			settle();
			screen.shot(windows(), rest(line, 1));
			break;
		default:
			out.println("? " + HELP);
		}
	}

	/** A tap on a notice in the status bar sends its intent. */
	private void notice(int index) throws PendingIntent.CanceledException {
		List<Notification> shown = notices();
		if (index < 0 || index >= shown.size()) {
			out.println("? no notification " + index);
			return;
		}
		if (shown.get(index).contentIntent != null) {
			shown.get(index).contentIntent.send();
		}
	}

	private List<Notification> notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void picture(String name) {
		File file = new File(name).getAbsoluteFile();
		if (!file.isFile()) {
			out.println("? no such file: " + name);
			return;
		}
		picture = file;
		out.println("(the next gallery pick or camera shot gives " + file + ")");
	}

	/**
	 * The view a command names. When it lies under a dialog or popup that takes every touch, the
	 * touch lands beside that window instead (which closes a popup, and a dialog that allows it).
	 */
	private View find(String key, int index) {
		List<View> windows = windows();
		View view = screen.find(windows, key, index);
		if (view == null) {
			out.println("? nothing visible matches " + key + (index > 0 ? " " + index : ""));
			return null;
		}
		View front = windows.get(0);
		if (view.getRootView() != front && Screen.modal(front)) {
			out.println("(" + key + " is behind a " + Screen.kind(front) + "; the touch landed beside the "
					+ Screen.kind(front) + ")");
			touchOutside(front);
			return null;
		}
		return view;
	}

	private void touchOutside(View root) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, -1000, -1000, 0);
			root.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * A tap: the nearest clickable view from the one hit, or the row of a list it sits in; when
	 * there is neither, the finger's touch goes to the view hit (for touch listeners).
	 */
	private void tap(View view) {
		for (View v = view; v != null; v = parentView(v)) {
			if (v.isClickable() || v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			ViewParent parent = v.getParent();
			if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	private void item(String key, int n) {
		View view = find(key, 0);
		if (view == null) {
			return;
		}
		if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
			if (n < 0 || n >= count) {
				out.println("? " + key + " has " + count + " pages");
				return;
			}
			pager.setCurrentItem(n, false);
			return;
		}
		AdapterView<?> list = rows(view, key, n);
		if (list == null) {
			return;
		}
		if (list instanceof AbsSpinner) {
			list.setSelection(n);
			return;
		}
		list.performItemClick(row(list, n), n, list.getItemIdAtPosition(n));
	}

	/** The finger goes down on the view, stays MS while time passes as in wait, and lifts. */
	private void hold(String key, int ms) throws InterruptedException {
		View view = find(key, 0);
		if (view == null) {
			return;
		}
		touch(view, MotionEvent.ACTION_DOWN);
		waitFor(ms);
		touch(view, MotionEvent.ACTION_UP);
	}

	/**
	 * The finger goes down on the middle of the view, moves PX down (up when negative) in
	 * DRAG_STEPS moves DRAG_STEP_MS apart (time passes as in wait), and lifts. The events go to
	 * the view's window, whose views take them as on a phone (a list's pull-to-refresh,
	 * scrolling). The view is printed as the finger lifts, before what the app then does (a
	 * refresh's answer) shows.
	 */
	private void drag(String key, int px) throws InterruptedException {
		View view = find(key, 0);
		if (view == null) {
			return;
		}
		View root = view.getRootView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		windowTouch(root, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= DRAG_STEPS; i++) {
			waitFor(DRAG_STEP_MS);
			windowTouch(root, down, MotionEvent.ACTION_MOVE, x, y + px * i / (float) DRAG_STEPS);
		}
		windowTouch(root, down, MotionEvent.ACTION_UP, x, y + px);
		screen.printLifted(view);
	}

	private static void windowTouch(View root, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void longPress(String key, Integer n) {
		View view = find(key, 0);
		if (view == null) {
			return;
		}
		if (n != null) {
			AdapterView<?> list = rows(view, key, n);
			if (list != null) {
				longItem(list, row(list, n), n);
			}
			return;
		}
		for (View v = view; v != null; v = parentView(v)) {
			ViewParent parent = v.getParent();
			if (parent instanceof AdapterView && !v.isLongClickable()) {
				AdapterView<?> list = (AdapterView<?>) parent;
				longItem(list, v, list.getPositionForView(v));
				return;
			}
			if (v.isLongClickable()) {
				v.performLongClick();
				return;
			}
		}
		view.performLongClick();
	}

	private void longItem(AdapterView<?> list, View row, int n) {
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		if (listener == null) {
			out.println("? the rows of this list do nothing on a long press");
			return;
		}
		listener.onItemLongClick(list, row, n, list.getItemIdAtPosition(n));
	}

	/** The list, grid or spinner behind key, or null (and a message) when row n is not one of its rows. */
	private AdapterView<?> rows(View view, String key, int n) {
		if (!(view instanceof AdapterView)) {
			out.println("? " + key + " is not a list, grid or pager");
			return null;
		}
		AdapterView<?> list = (AdapterView<?>) view;
		if (n < 0 || n >= list.getCount()) {
			out.println("? " + key + " has " + list.getCount() + " rows");
			return null;
		}
		return list;
	}

	/** The view of row n, scrolling the list to it when it is off screen. */
	private View row(AdapterView<?> list, int n) {
		View row = Screen.rowView(list, n);
		if (row == null && !(list instanceof AbsSpinner)) {
			list.setSelection(n);
			settle();
			// Out of touch mode a list selects only rows that can be selected (not a footer, say):
			// the others are scrolled to as a finger would.
			for (int i = 0; Screen.rowView(list, n) == null && list instanceof AbsListView && i < list.getCount(); i++) {
				((AbsListView) list).scrollListBy((n < list.getFirstVisiblePosition() ? -1 : 1) * Math.max(1, list.getHeight() / 2));
				settle();
			}
			if (Screen.rowView(list, n) == null && list.getWidth() > 0) {
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			}
			row = Screen.rowView(list, n);
		}
		return row;
	}

	private void type(String key, String text) {
		View view = find(key, 0);
		if (view == null) {
			return;
		}
		if (!(view instanceof EditText)) {
			out.println("? " + key + " is not a text field");
			return;
		}
		EditText field = (EditText) view;
		field.requestFocus();
		field.setText(text);
		field.setSelection(field.length());
	}

	/**
	 * A key of the keyboard goes to the top window that can take the focus (not a drop-down list
	 * shown under a text field), which hands it to the view that has the focus.
	 */
	private void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		List<View> windows = windows();
		if (code == KeyEvent.KEYCODE_UNKNOWN || windows.isEmpty()) {
			out.println("? no such key: " + name);
			return;
		}
		View root = windows.get(windows.size() - 1);
		for (View window : windows) {
			ViewGroup.LayoutParams params = window.getLayoutParams();
			if (!(params instanceof WindowManager.LayoutParams)
					|| (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				root = window;
				break;
			}
		}
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The back key goes to the top window: a popup or dialog if one shows, else the activity. */
	private void back() {
		List<View> windows = windows();
		if (windows.isEmpty()) {
			return;
		}
		View root = windows.get(0);
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Real time passes for the app's threads, and the same time passes on Robolectric's clock,
	 * so the main looper's delayed messages come due.
	 */
	private void waitFor(long ms) throws InterruptedException {
		long left = ms;
		while (left > 0 && !stack.isEmpty()) {
			long step = Math.min(left, 50);
			Thread.sleep(step);
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
				settle();
			} catch (RuntimeException e) {
				crash(e);
			}
			left -= step;
		}
	}

	// ---- what the app starts and finishes

	private void settleSafely() {
		try {
			settle();
		} catch (Throwable t) {
			crash(t);
		}
	}

	/** Runs what is due on the main looper and follows the app until nothing more changes. */
	private void settle() {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean made = makeSurfaces();
			if (!follow() && !made && !turn()) {
				return;
			}
		}
	}

	/**
	 * The handset turns when the top activity asks for the orientation it does not show, as a
	 * phone does: the activity takes the change itself where its manifest's configChanges name it,
	 * else it is made anew in the new orientation. Answers whether it turned.
	 */
	private boolean turn() {
		Entry top = top();
		int now = app.getResources().getConfiguration().orientation;
		int asked = top == null ? -1 : top.activity.getRequestedOrientation();
		int wanted = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
				: asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : now;
		if (wanted == now) {
			return false;
		}
		RuntimeEnvironment.setQualifiers(wanted == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
		Activity before = top.activity;
		lifecycle(() -> top.controller.configurationChange());
		top.activity = top.controller.get();
		if (top.activity != before) {
			dropSurfaces(before);
			shown(top.activity);
			lifecycle(() -> top.controller.windowFocusChanged(true));
		}
		return true;
	}

	/**
	 * The window system's part, which Robolectric's SurfaceView leaves out: a shown SurfaceView of
	 * the top activity gets its surface (surfaceCreated, then surfaceChanged). Answers whether one
	 * was made.
	 */
	private boolean makeSurfaces() {
		Entry top = top();
		List<SurfaceView> found = new ArrayList<>();
		if (top != null) {
			surfaceViews(top.activity.getWindow().getDecorView(), found);
		}
		boolean made = false;
		for (SurfaceView view : found) {
			if (view.isShown() && surfaces.add(view)) {
				FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
					callback.surfaceCreated(holder);
				}
				holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
				made = true;
			}
		}
		return made;
	}

	private static void surfaceViews(View view, List<SurfaceView> found) {
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			surfaceViews(((ViewGroup) view).getChildAt(i), found);
		}
	}

	/** A stopped activity's window is hidden: its SurfaceViews lose their surface. */
	private void dropSurfaces(Activity activity) {
		for (Iterator<SurfaceView> it = surfaces.iterator(); it.hasNext();) {
			SurfaceView view = it.next();
			if (view.getRootView() == activity.getWindow().getDecorView()) {
				it.remove();
				FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
					callback.surfaceDestroyed(holder);
				}
			}
		}
	}

	private boolean follow() {
		ShadowApplication shadowApp = shadowOf(app);
		boolean changed = false;
		List<IntentForResult> started = new ArrayList<>();
		for (IntentForResult r; (r = shadowApp.getNextStartedActivityForResult()) != null;) {
			started.add(0, r); // Robolectric hands them out newest first
		}
		shadowApp.clearNextStartedActivities();
		for (IntentForResult r : started) {
			launch(r.intent, r.requestCode);
			changed = true;
		}
		for (Intent intent; (intent = shadowApp.getNextStartedService()) != null;) {
			startService(intent);
			changed = true;
		}
		for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null;) {
			ComponentName name = component(intent, false);
			if (name != null && services.containsKey(name.getClassName())) {
				stopService(name.getClassName());
				changed = true;
			}
		}
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				stopService(name);
				changed = true;
			}
		}
		return finishFinished() || changed;
	}

	/** The app's own component for an intent, or null when the intent leaves the app. */
	private ComponentName component(Intent intent, boolean activity) {
		ComponentName name = intent.getComponent();
		if (name == null) {
			PackageManager pm = app.getPackageManager();
			ResolveInfo info = activity ? pm.resolveActivity(intent, 0) : pm.resolveService(intent, 0);
			if (info != null && activity && info.activityInfo != null) {
				name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			} else if (info != null && !activity && info.serviceInfo != null) {
				name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
		}
		return name != null && app.getPackageName().equals(name.getPackageName()) ? name : null;
	}

	private void launch(Intent intent, int requestCode) {
		Entry caller = top();
		ComponentName name = component(intent, true);
		if (name == null) {
			out.println("(outside the app: " + intent + ")");
			if (requestCode >= 0 && caller != null) {
				Intent data = null;
				try {
					data = hostApp(intent);
				} catch (IOException e) {
					crash(e);
				}
				deliver(caller, requestCode, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
			}
			return;
		}
		Class<? extends Activity> type;
		try {
			type = Class.forName(name.getClassName(), false, app.getClassLoader()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			out.println("(no such activity: " + name.getClassName() + ")");
			return;
		}
		try {
			intent = parcelled(intent);
		} catch (RuntimeException e) {
			crash(e);
			return;
		}
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				close(stack.remove(stack.size() - 1));
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			int at = indexOf(type);
			if (at >= 0) {
				while (stack.size() > at + 1) {
					close(stack.remove(stack.size() - 1));
				}
				if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					newIntent(stack.get(at), intent);
					return;
				}
				close(stack.remove(at));
			}
		} else if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && caller != null
				&& caller.activity.getClass() == type) {
			newIntent(caller, intent);
			return;
		}
		Entry previous = top();
		if (previous != null) {
			pause(previous);
		}
		Entry entry = new Entry();
		entry.intent = intent;
		entry.requestCode = requestCode;
		entry.caller = caller;
		try {
			entry.controller = Robolectric.buildActivity(type, intent);
			entry.activity = entry.controller.get();
			// The window shows and the resumed top activity's window has the focus, as on a
			// phone (Robolectric's setup gives it none); it loses the focus when paused.
			entry.controller.setup().windowFocusChanged(true);
			shown(entry.activity);
		} catch (RuntimeException e) {
			crash(e);
			if (previous != null) {
				show(previous);
			}
			return;
		}
		entry.resumed = true;
		stack.add(entry);
		if (previous != null) {
			stop(previous);
		}
	}

	/**
	 * The handset's own apps that the app starts for a result. With a picture named (the picture
	 * command), its gallery answers ACTION_PICK with the picture's uri and its camera writes the
	 * picture to the request's EXTRA_OUTPUT (or hands back its bitmap as "data"), each taking it up.
	 * Otherwise, and for any other app, the user backed out: null, for RESULT_CANCELED.
	 */
	private Intent hostApp(Intent request) throws IOException {
		File file = picture;
		boolean pick = Intent.ACTION_PICK.equals(request.getAction());
		if (file == null || !pick && !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
			return null;
		}
		picture = null;
		if (pick) {
			return new Intent().setData(Uri.fromFile(file));
		}
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output == null) {
			return new Intent().putExtra("data", BitmapFactory.decodeFile(file.getPath()));
		}
		Files.copy(file.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
		return new Intent();
	}

	/**
	 * The activity's window shows, as on a phone. Under Robolectric's legacy graphics (the tests')
	 * the window stays hidden and never draws; its views are told it shows, still without drawing.
	 */
	private static void shown(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Object info = ReflectionHelpers.getField(decor, "mAttachInfo");
		if (info != null && decor.getWindowVisibility() != View.VISIBLE) {
			ReflectionHelpers.setField(info, "mWindowVisibility", View.VISIBLE);
			decor.dispatchWindowVisibilityChanged(View.VISIBLE);
		}
	}

	private void newIntent(Entry entry, Intent intent) {
		pause(entry);
		entry.controller.newIntent(intent);
		show(entry);
	}

	/** Pops finished activities; the one below the top comes back, after any result is delivered. */
	private boolean finishFinished() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.activity.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			pause(entry);
			if (entry.requestCode >= 0 && stack.contains(entry.caller)) {
				ShadowActivity finished = shadowOf(entry.activity);
				deliver(entry.caller, entry.requestCode, finished.getResultCode(), finished.getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				show(top());
			}
			close(entry);
			changed = true;
		}
		return changed;
	}

	private void deliver(Entry caller, int requestCode, int resultCode, Intent data) {
		try {
			shadowOf(caller.activity).internalCallDispatchActivityResult(null, requestCode, resultCode,
					data == null ? null : parcelled(data));
		} catch (RuntimeException e) {
			crash(e);
		}
	}

	private void startService(Intent intent) {
		ComponentName name = component(intent, false);
		if (name == null) {
			return;
		}
		try {
			intent = parcelled(intent);
			ServiceController<? extends Service> controller = services.get(name.getClassName());
			if (controller == null) {
				Class<? extends Service> type = Class.forName(name.getClassName(), false, app.getClassLoader())
						.asSubclass(Service.class);
				controller = Robolectric.buildService(type, intent).create();
				services.put(name.getClassName(), controller);
			}
			controller.withIntent(intent).startCommand(0, ++serviceStartId);
		} catch (ClassNotFoundException e) {
			out.println("(no such service: " + name.getClassName() + ")");
		} catch (RuntimeException e) {
			crash(e);
		}
	}

	/**
	 * The intent as a phone hands it to the activity or service it starts, or back as a result:
	 * through a Parcel, so its extras are copies of the sender's objects (a Serializable extra is a
	 * new object), read with the app's class loader.
	 */
	private Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(app.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	private void stopService(String name) {
		try {
			services.remove(name).destroy();
		} catch (RuntimeException e) {
			crash(e);
		}
	}

	// ---- lifecycle of the entries

	private Entry top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private int indexOf(Class<?> type) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).activity.getClass() == type) {
				return i;
			}
		}
		return -1;
	}

	private void pause(Entry entry) {
		if (entry.resumed) {
			entry.resumed = false;
			lifecycle(() -> entry.controller.windowFocusChanged(false).pause());
		}
	}

	private void stop(Entry entry) {
		pause(entry);
		if (!entry.stopped) {
			entry.stopped = true;
			lifecycle(() -> dropSurfaces(entry.activity));
			lifecycle(() -> entry.controller.stop());
		}
	}

	private void show(Entry entry) {
		if (entry.stopped) {
			entry.stopped = false;
			lifecycle(() -> entry.controller.restart()); // restart() starts it as well
		}
		if (!entry.resumed) {
			entry.resumed = true;
			lifecycle(() -> entry.controller.resume().windowFocusChanged(true));
		}
	}

	private void close(Entry entry) {
		stop(entry);
		lifecycle(() -> entry.controller.destroy());
	}

	private void lifecycle(Runnable step) {
		try {
			step.run();
		} catch (RuntimeException e) {
			crash(e);
		}
	}

	// ---- output

	private List<View> windows() {
		Entry top = top();
		return screen.windows(top == null ? null : top.activity);
	}

	private void print() {
		Entry top = top();
		if (top != null) {
			screen.print(top.activity, windows());
		} else {
			out.println("(no activity of the app is showing)");
		}
		screen.printToast();
		screen.printNotices(notices());
		out.println();
		out.flush();
	}

	/** The app threw: on a phone it would stop; here the message is shown and the phone goes on. */
	private void crash(Throwable t) {
		Throwable cause = t;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		String at = "";
		for (StackTraceElement element : cause.getStackTrace()) {
			if (element.getClassName().startsWith(app.getPackageName().replaceAll("\\.[^.]*$", ""))) {
				at = " at " + element;
				break;
			}
		}
		out.println("crash: " + cause + at);
		t.printStackTrace();
	}

	private void usage(String form) {
		out.println("? usage: " + form);
	}

	// ---- parsing

	/** Words of a line; a "quoted text" stays one word, with its quotes. */
	private static List<String> words(String line) {
		List<String> words = new ArrayList<>();
		int i = 0;
		while (i < line.length()) {
			if (Character.isWhitespace(line.charAt(i))) {
				i++;
				continue;
			}
			int start = i;
			if (line.charAt(i) == '"') {
				int end = line.indexOf('"', i + 1);
				i = end < 0 ? line.length() : end + 1;
			} else {
				while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
					i++;
				}
			}
			words.add(line.substring(start, i));
		}
		return words;
	}

	/** The line after its first n words, without surrounding quotes. */
	private static String rest(String line, int n) {
		int i = 0;
		for (int w = 0; w < n; w++) {
			while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
				i++;
			}
			if (i < line.length() && line.charAt(i) == '"') {
				int end = line.indexOf('"', i + 1);
				i = end < 0 ? line.length() : end + 1;
			} else {
				while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
					i++;
				}
			}
		}
		String text = line.substring(i).trim();
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		return text;
	}

	private static int number(String word) {
		return Integer.parseInt(word);
	}

	private static View parentView(View v) {
		ViewParent parent = v.getParent();
		return parent instanceof View ? (View) parent : null;
	}
}
