/*
 * Checks the first launch. With nothing stored, LoadDelegate starts LoginScreen, whose form checks
 * the email locally before it asks the licence server. The first attempt must leave USER_NAME
 * unset; the second stores it even though the server refuses the registration.
 */
package obmemex.androidR;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import obmemex.android.R;

public class StartTest extends AppTestCase {

	@Test
	public void freshStartOpensLogin() {
		LoadDelegate start = Robolectric.buildActivity(LoadDelegate.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loginRefusesBadEmailLocallyAndTheLicenceServerRefusesTheRest() throws Exception {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.username_entry)).setText("nobody");
		((EditText) login.findViewById(R.id.password_entry)).setText("secret");
		login.findViewById(R.id.button1).performClick();
		// The malformed address is refused before any network call, so the alert is there with no
		// wait.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enter an email address that contains both @ and .",
				shadowOf(alert).getMessage().toString());
		assertEquals(null, new Properties().get("USER_NAME"));

		((EditText) login.findViewById(R.id.username_entry)).setText("user@example.com");
		login.findViewById(R.id.button1).performClick();
		// The wait needs a dialog other than the earlier alert, titled Registration Failure.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != alert
				&& "Registration Failure".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals("user@example.com", new Properties().get("USER_NAME"));
	}
}
