/*
 * A plain stand-in for a phone (see Handset): what the screen shows, as text and as a picture,
 * and the lookup of the view a command names.
 *
 * One line per visible view that has an id of the app or shows something, indented by depth:
 *   TypeName#id "text"        text views and buttons; EditText adds hint "..." when empty
 *   CheckBox#id [x] "text"    check boxes and other two-state buttons ([ ] when off)
 *   ImageView#id [image NAME] NAME is the drawable's resource name, WxH of a loaded picture,
 *                             or the drawable's type
 *   ListView#id rows A-B of N then each row shown as [position] (positions as `item` counts)
 *   ViewPager#id page P of N  then the current page only
 * Framework ids print as android:NAME; views without an id or content are left out, their
 * children move up. Dialogs and popups follow the activity under "dialog:" / "popup:". A toast
 * shows once as "toast:", a notice in the status bar once as "notification N:" (N as `notice`
 * counts them). A drag first prints the dragged view as the finger lifts, under "as the finger
 * lifts:".
 */
package standin.phone;

import android.app.Activity;
import android.app.Notification;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

final class Screen {

	private static final int MAX_TEXT = 160;

	private final PrintStream out;
	private int toastsSeen;
	private final Set<Notification> noticesSeen = Collections.newSetFromMap(new IdentityHashMap<>());

	Screen(PrintStream out) {
		this.out = out;
	}

	// ---- windows

	/**
	 * The windows that show over the activity, top-most first, then the activity's own window:
	 * its dialogs, and popups anchored in it or in one of them (followed by window token).
	 */
	List<View> windows(Activity activity) {
		View decor = activity == null ? null : activity.getWindow().peekDecorView();
		Set<IBinder> owners = new HashSet<>();
		if (decor != null) {
			owners.add(activity.getWindow().getAttributes().token);
			owners.add(decor.getWindowToken());
		}
		List<View> windows = new ArrayList<>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root == decor || kind(root) == null || root.getVisibility() != View.VISIBLE) {
				continue;
			}
			IBinder token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
			if (token == null || owners.contains(token)) {
				windows.add(0, root);
				owners.add(root.getWindowToken());
			}
		}
		if (decor != null) {
			windows.add(decor);
		}
		return windows;
	}

	/**
	 * Whether a window takes every touch, so a tap beside it lands on it and not below. A window
	 * that cannot take the focus is not touch-modal either (as the window manager has it).
	 */
	static boolean modal(View root) {
		ViewGroup.LayoutParams params = root.getLayoutParams();
		int flags = params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).flags : 0;
		return (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
	}

	/** dialog, popup or window; null for the windows of activities and toasts. */
	static String kind(View root) {
		ViewGroup.LayoutParams params = root.getLayoutParams();
		if (!(params instanceof WindowManager.LayoutParams)) {
			return null;
		}
		int type = ((WindowManager.LayoutParams) params).type;
		if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
				|| type == WindowManager.LayoutParams.TYPE_APPLICATION_STARTING
				|| type == WindowManager.LayoutParams.TYPE_TOAST) {
			return null;
		}
		if (type == WindowManager.LayoutParams.TYPE_APPLICATION) {
			return "dialog";
		}
		if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
			return "popup";
		}
		return "window";
	}

	// ---- text

	void print(Activity activity, List<View> windows) {
		String name = activity.getClass().getName();
		String pkg = activity.getPackageName() + ".";
		List<String> fragments = new ArrayList<>();
		if (activity instanceof FragmentActivity) {
			fragments(((FragmentActivity) activity).getSupportFragmentManager(), fragments);
		}
		out.println("activity: " + (name.startsWith(pkg) ? name.substring(pkg.length()) : name)
				+ (fragments.isEmpty() ? "" : " " + fragments));
		View decor = activity.getWindow().peekDecorView();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View root = windows.get(i);
			if (root != decor) {
				out.println(kind(root) + ":");
			}
			dump(root, 1, null);
		}
	}

	/** A view as it shows the moment a finger lifts from it (see Phone's drag). */
	void printLifted(View view) {
		out.println("as the finger lifts:");
		dump(view, 1, null);
	}

	/** The fragments that show (the current page of a pager only), outer ones first. */
	private static void fragments(FragmentManager manager, List<String> names) {
		List<Fragment> list = manager == null ? null : manager.getFragments();
		if (list == null) {
			return;
		}
		for (Fragment fragment : list) {
			if (fragment == null || !fragment.isVisible() || !fragment.getUserVisibleHint()) {
				continue;
			}
			names.add(typeName(fragment));
			try {
				Field child = Fragment.class.getDeclaredField("mChildFragmentManager");
				child.setAccessible(true);
				fragments((FragmentManager) child.get(fragment), names);
			} catch (ReflectiveOperationException e) {
				// no nested fragments to show
			}
		}
	}

	void printToast() {
		int count = ShadowToast.shownToastCount();
		if (count <= toastsSeen) {
			return;
		}
		toastsSeen = count;
		CharSequence text = ShadowToast.getTextOfLatestToast();
		Toast toast = ShadowToast.getLatestToast();
		if (text == null && toast != null && toast.getView() != null) {
			text = texts(toast.getView());
		}
		out.println("toast: " + quote(text == null ? "" : text));
	}

	void printNotices(List<Notification> shown) {
		for (int i = 0; i < shown.size(); i++) {
			Notification n = shown.get(i);
			if (!noticesSeen.add(n)) {
				continue;
			}
			CharSequence text = n.contentView != null ? texts(n.contentView.apply(RuntimeEnvironment.getApplication(), null))
					: n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
			out.println("notification " + i + ": " + quote(text));
		}
	}

	/** The texts of a window's text views, in order, joined by spaces. */
	private static CharSequence texts(View root) {
		List<View> views = new ArrayList<>();
		collect(root, v -> v instanceof TextView && ((TextView) v).length() > 0, views);
		StringBuilder joined = new StringBuilder();
		for (View v : views) {
			joined.append(joined.length() > 0 ? " " : "").append(((TextView) v).getText());
		}
		return joined;
	}

	private void dump(View v, int depth, String prefix) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = describe(v);
		if (prefix != null) {
			line = line == null ? prefix : prefix + " " + line;
		}
		int inner = depth;
		if (line != null) {
			StringBuilder indent = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				indent.append("  ");
			}
			out.println(indent + line);
			inner = depth + 1;
		}
		if (!(v instanceof ViewGroup) || v instanceof WebView) {
			return;
		}
		ViewGroup group = (ViewGroup) v;
		if (v instanceof AdapterView && !(v instanceof AbsSpinner)) {
			int first = ((AdapterView<?>) v).getFirstVisiblePosition();
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), inner, "[" + (first + i) + "]");
			}
			return;
		}
		for (View child : children(group)) {
			dump(child, inner, null);
		}
	}

	private static String describe(View v) {
		String id = idName(v);
		String content = content(v);
		boolean ownId = id != null && !id.startsWith("android:");
		if (!ownId && content == null) {
			return null;
		}
		StringBuilder line = new StringBuilder(typeName(v));
		if (id != null) {
			line.append('#').append(id);
		}
		if (content != null) {
			line.append(' ').append(content);
		}
		if (!v.isEnabled()) {
			line.append(" (disabled)");
		}
		return line.toString();
	}

	private static String content(View v) {
		if (v instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) v;
			return (button.isChecked() ? "[x]" : "[ ]") + (button.length() > 0 ? " " + quote(button.getText()) : "");
		}
		if (v instanceof EditText) {
			EditText field = (EditText) v;
			CharSequence hint = field.getHint();
			return quote(field.getText()) + (field.length() == 0 && hint != null && hint.length() > 0 ? " hint " + quote(hint) : "");
		}
		if (v instanceof TextView) {
			TextView text = (TextView) v;
			return text.length() > 0 ? quote(text.getText()) : null;
		}
		if (v instanceof ImageView) {
			return image((ImageView) v);
		}
		if (v instanceof ProgressBar) {
			ProgressBar bar = (ProgressBar) v;
			return bar.isIndeterminate() ? "(busy)" : bar.getProgress() + "/" + bar.getMax();
		}
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			PagerAdapter adapter = pager.getAdapter();
			if (adapter == null) {
				return "no pages";
			}
			CharSequence title = adapter.getCount() > 0 ? adapter.getPageTitle(pager.getCurrentItem()) : null;
			return "page " + pager.getCurrentItem() + " of " + adapter.getCount() + (title != null ? " " + quote(title) : "");
		}
		if (v instanceof AbsSpinner) {
			AbsSpinner spinner = (AbsSpinner) v;
			return "selected " + spinner.getSelectedItemPosition() + " of " + spinner.getCount();
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			if (list.getCount() == 0) {
				return "no rows";
			}
			if (list.getChildCount() == 0) {
				return list.getCount() + " rows";
			}
			return "rows " + list.getFirstVisiblePosition() + "-" + list.getLastVisiblePosition() + " of " + list.getCount();
		}
		if (v instanceof WebView) {
			return "url " + ((WebView) v).getUrl();
		}
		return null;
	}

	private static String image(ImageView view) {
		Drawable drawable = view.getDrawable();
		if (drawable == null) {
			return null;
		}
		String name = resourceName(view.getResources(), resourceOf(view, drawable));
		if (name == null && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			name = bitmap.getWidth() + "x" + bitmap.getHeight();
		}
		return "[image " + (name != null ? name : typeName(drawable)) + "]";
	}

	/** The drawable's resource: as Robolectric recorded it, else as setImageResource kept it. */
	private static int resourceOf(ImageView view, Drawable drawable) {
		try {
			Object shadow = Shadow.extract(drawable);
			if (shadow instanceof ShadowDrawable && ((ShadowDrawable) shadow).getCreatedFromResId() > 0) {
				return ((ShadowDrawable) shadow).getCreatedFromResId();
			}
		} catch (RuntimeException ignored) {
			// no shadow for this drawable
		}
		try {
			Field field = ImageView.class.getDeclaredField("mResource");
			field.setAccessible(true);
			return field.getInt(view);
		} catch (ReflectiveOperationException e) {
			return 0;
		}
	}

	private static String resourceName(Resources resources, int id) {
		if (id == 0) {
			return null;
		}
		try {
			String name = resources.getResourceEntryName(id);
			return "android".equals(resources.getResourcePackageName(id)) ? "android:" + name : name;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private static String idName(View v) {
		int id = v.getId();
		return id == View.NO_ID || id == 0 ? null : resourceName(v.getResources(), id);
	}

	private static String typeName(Object o) {
		Class<?> type = o.getClass();
		while (type.getSimpleName().isEmpty()) {
			type = type.getSuperclass();
		}
		return type.getSimpleName();
	}

	private static String quote(CharSequence text) {
		String s = text.toString().replace("\n", "\\n");
		if (s.length() > MAX_TEXT) {
			s = s.substring(0, MAX_TEXT) + "...";
		}
		return "\"" + s + "\"";
	}

	// ---- lookup

	/** The index-th visible view (top window first) with that id name, or with that "text". */
	View find(List<View> windows, String key, int index) {
		boolean byText = key.startsWith("\"");
		String want = byText ? key.replaceAll("^\"|\"$", "") : key;
		List<View> matches = new ArrayList<>();
		for (View root : windows) {
			collect(root, v -> byText ? want.equals(textOf(v)) : key.equals(idName(v)), matches);
		}
		// A framework id answers to its bare name only when no view of the app has that name.
		if (!byText && matches.isEmpty()) {
			for (View root : windows) {
				collect(root, v -> ("android:" + key).equals(idName(v)), matches);
			}
		}
		if (byText && matches.isEmpty()) {
			for (View root : windows) {
				collect(root, v -> want.equalsIgnoreCase(textOf(v)), matches);
			}
		}
		return index >= 0 && index < matches.size() ? matches.get(index) : null;
	}

	private static String textOf(View v) {
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			return ((TextView) v).getText().toString().trim();
		}
		return v.getContentDescription() == null ? null : v.getContentDescription().toString().trim();
	}

	private interface Match {
		boolean test(View v);
	}

	/** Visible views in screen order (only the current page of a pager) that match. */
	private static void collect(View v, Match match, List<View> into) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (match.test(v)) {
			into.add(v);
		}
		if (v instanceof ViewGroup && !(v instanceof WebView)) {
			for (View child : children((ViewGroup) v)) {
				collect(child, match, into);
			}
		}
	}

	private static List<View> children(ViewGroup group) {
		List<View> children = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (!(group instanceof ViewPager) || isCurrentPage((ViewPager) group, child)) {
				children.add(child);
			}
		}
		return children;
	}

	/** A pager's child is shown when it holds the current item, or is a decoration (a title strip). */
	private static boolean isCurrentPage(ViewPager pager, View child) {
		try {
			Method infoForChild = ViewPager.class.getDeclaredMethod("infoForChild", View.class);
			infoForChild.setAccessible(true);
			Object info = infoForChild.invoke(pager, child);
			if (info == null) {
				return child.getLayoutParams() instanceof ViewPager.LayoutParams
						&& ((ViewPager.LayoutParams) child.getLayoutParams()).isDecor;
			}
			Field position = info.getClass().getDeclaredField("position");
			position.setAccessible(true);
			return position.getInt(info) == pager.getCurrentItem();
		} catch (ReflectiveOperationException e) {
			return child.getLeft() <= pager.getScrollX() && pager.getScrollX() < child.getRight();
		}
	}

	/** The view of row n when the list shows it, else null. */
	static View rowView(AdapterView<?> list, int n) {
		int i = n - list.getFirstVisiblePosition();
		return i >= 0 && i < list.getChildCount() ? list.getChildAt(i) : null;
	}

	// ---- picture

	/** Draws the activity's window, then each dialog or popup where its gravity puts it. */
	void shot(List<View> windows, String file) throws IOException {
		if (windows.isEmpty()) {
			out.println("? nothing on the screen");
			return;
		}
		View base = windows.get(windows.size() - 1);
		int width = base.getWidth();
		int height = base.getHeight();
		if (width == 0 || height == 0) {
			DisplayMetrics metrics = base.getResources().getDisplayMetrics();
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (int i = windows.size() - 1; i >= 0; i--) {
			View root = windows.get(i);
			Rect frame = new Rect(0, 0, root.getWidth(), root.getHeight());
			if (root != base && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
				if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
					canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
				}
				Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, width, height),
						params.x, params.y, frame);
			}
			canvas.save();
			canvas.translate(frame.left, frame.top);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		out.println("saved " + file + " (" + width + "x" + height + ")");
	}
}
