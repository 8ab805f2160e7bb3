/*
 * Finds the package's launcher activity, builds it through start-up, and fires surfaceCreated on
 * each callback the preview's holder has. It then prints the server setting and the view tree.
 */
package net.dratavio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.dratavio.common.android.lib.zxing.config.SettingsManager;

/**
 * Starts the app the way a device does, under Robolectric, and prints what its screen shows. Not a
 * test: it asserts nothing. Run it with mvn -q test -Dtest=StartApp, adding -Dbaseurl=URL to point
 * the app at a server (the prefKeyBaseUrl setting).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Set before the activity is built, so its onCreate already reads this url.
		if (System.getProperty("baseurl") != null) {
			SettingsManager.getInstance().setPar(SettingsManager.KEY_PREF_BASE_URL, System.getProperty("baseurl"), context);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// The first match is taken; a package with no launcher activity throws here.
		ActivityInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		System.out.println("launcher activity: " + launcher.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class),
				main.setClassName(context, launcher.name)).setup().get();
		SurfaceView preview = activity.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// The holder is fake and creates no surface on its own, so each registered callback is
		// told one exists, and the activity reacts as it would to a real surface.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		System.out.println("app server (prefKeyBaseUrl): " + SettingsManager.getInstance().getPar(SettingsManager.KEY_PREF_BASE_URL));
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// E.g. " #preview_view" for a view with an id, empty otherwise.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// One line per view: indent, class, id, quoted text for text views, then width x height.
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are printed two spaces deeper, depth first.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
