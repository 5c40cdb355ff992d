package obmemex.androidR.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Fills ObmemexAndroid.prodsList with the products shown on the login screen.
 */
public class DownloadProductImages {
	private Context context;
	private Activity activity;

	public DownloadProductImages(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void getProductImages(Handler handler) {
	}
}
