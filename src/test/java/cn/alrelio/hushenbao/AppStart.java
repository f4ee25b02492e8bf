/*
 * Walks the app's screens in order. It resolves the launcher activity and opens it, then runs the
 * main looper until that activity starts another one or five seconds pass. It prints the visible
 * text, saves a 480×800 PNG of the screen, and repeats with the started intent. The walk ends at
 * the first screen that starts nothing with an explicit component, so the chain covers only the
 * hops the app makes on its own. `collect` recurses depth-first, so printed lines follow view-tree
 * order.
 */
package cn.alrelio.hushenbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host: `mvn -q test -Dtest=AppStart` (plain `mvn test` skips this class).
 * Opens the launcher activity found through the package manager, then each activity the app itself starts from
 * there, printing what each screen shows and saving a picture of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Restricting the intent to this package keeps the query to the app's own activities;
		// get(0) throws if none declares the launcher category.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// setClassName makes the intent explicit, which `open` needs because it loads the class
		// named by getComponent.
		Intent next = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		while (next != null) {
			Activity activity = open(next);
			// Two seconds of simulated time let delayed posts fire before polling for a started
			// activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent[] started = new Intent[1];
			long end = System.currentTimeMillis() + 5000;
			// The wait also runs in real time because worker threads answer through the main
			// looper. Each pass idles, checks, then sleeps 20 ms, for up to 5000 ms in all.
			while (started[0] == null && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				started[0] = shadowOf(activity).getNextStartedActivity();
				Thread.sleep(20);
			}
			show(activity);
			// An intent without a component cannot be opened by class, so it ends the walk just as
			// no intent does.
			next = started[0] != null && started[0].getComponent() != null ? started[0] : null;
		}
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println("== " + name + " ==\n" + text);
		View decor = activity.getWindow().getDecorView();
		// Exact 480×800 specs give every screen the same size before it is drawn.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Files are named by the activity's simple class name, so a screen reached twice
		// overwrites its earlier picture.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/screens/" + name + ".png");
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence s = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Text wins over hint, and a hint prints in brackets only for an empty field: an empty
			// field with hint "x" prints "  [x]".
			if (s.length() > 0) {
				text.append("  ").append(s).append('\n');
			} else if (hint != null) {
				text.append("  [").append(hint).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
