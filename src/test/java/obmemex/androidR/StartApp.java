package obmemex.androidR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher does (mvn -B test -Dtest=StartApp) and prints the first screen.
 * With -Dsuite=CODE the try begins behind the licence check: that suite is licensed and installed
 * first (AppTestCase.installSuite), so the app opens its dashboard.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		if (System.getProperty("suite") != null)
			installSuite(System.getProperty("suite"));
		Activity start = Robolectric.buildActivity(LoadDelegate.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		waitFor(() -> true);
		StringBuilder shown = new StringBuilder(screen.getClass().getSimpleName() + ": " + screen.getTitle() + "\n");
		print(screen.getWindow().getDecorView(), shown);
		System.out.println(shown);
	}

	private static void print(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence words = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (words != null && words.length() > 0)
				shown.append("  [").append(view.getClass().getSimpleName()).append("] ").append(words).append('\n');
		}
		if (view instanceof AdapterView)
			shown.append("  [").append(view.getClass().getSimpleName()).append("] ")
					.append(((AdapterView<?>) view).getCount()).append(" items\n");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), shown);
	}
}
