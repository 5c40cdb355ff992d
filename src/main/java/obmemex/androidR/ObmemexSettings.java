package obmemex.androidR;

import android.app.Activity;

/**
 * The settings screen.
 */
public class ObmemexSettings extends Activity {
}
