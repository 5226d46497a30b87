/*
 * Finds the launcher activity as Android does, by asking the package manager which activity in
 * this package matches MAIN and LAUNCHER, and builds it through its full setup. The start test
 * prints the title and activity class, then walks the view tree depth first and prints the text of
 * each visible TextView. LauncherTest reuses launch.
 */
package gruv.fart4.fart4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as Android would, from the manifest's MAIN/LAUNCHER activity, and
 * prints what its screen shows: `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// If no launcher entry matches, resolveActivity gives null and this line throws.
		ActivityInfo launcher = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(launcher.packageName, launcher.name);
		// The class is loaded by the name from the manifest, so a wrong entry fails here, not
		// later.
		return Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println(activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Returning here also skips every child of a view that is not visible.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
