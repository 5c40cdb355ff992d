package obmemex.androidR.download;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexData;
import obmemex.androidR.ObmemexTable;

/**
 * Fills ObmemexAndroid.prodsList with the products shown on the login screen: in the background it
 * reads the product list (one "Product" record each, ImportData), keeps each product's image as a
 * local file, then hands over the list in prodPos order and tells the handler.
 */
public class DownloadProductImages {
	private static final String IMAGE_FOLDER = "data/data/obmemex.android/BrowseImages/";
	private Context context;
	private Activity activity;

	public DownloadProductImages(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void getProductImages(Handler handler) {
		new ProductImagesTask(handler).execute();
	}

	private static class ProductImagesTask extends AsyncTask<Void, Void, List<ProductImageData>> {
		private final Handler handler;

		ProductImagesTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		protected List<ProductImageData> doInBackground(Void... params) {
			List<ProductImageData> list = new ArrayList<ProductImageData>();
			try {
				new ImportData().writeDataNoTransaction("Product", ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/getProductImages",
						"Platform=" + ObmemexAndroid.PLATFORM, new ProductList(list));
			} catch (Exception e) {
				ObmemexAndroid.logManager.add("DownloadProductImages", "product list not read");
			}
			Collections.sort(list);
			new File(IMAGE_FOLDER).mkdirs();
			for (ProductImageData product : list) {
				product.prodImageLocal = IMAGE_FOLDER + product.prodCode + ".png";
				// an image that can't be fetched leaves no file; the gallery then shows browse_<code>
				try (InputStream in = new URL(product.prodImageURL).openStream();
						OutputStream out = new FileOutputStream(product.prodImageLocal)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; )
						out.write(buffer, 0, n);
				} catch (Exception e) {
					new File(product.prodImageLocal).delete();
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ProductImageData> list) {
			ObmemexAndroid.prodsList = list;
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Where ImportData puts each record it reads: the list, not a database table.
	 */
	private static class ProductList extends ObmemexTable {
		private final List<ProductImageData> list;

		ProductList(List<ProductImageData> list) {
			super(null, "DownloadProductImages", null, null, null);
			this.list = list;
		}

		@Override
		public ObmemexData getBlankRecord() {
			return new ProductImageData();
		}

		@Override
		public String getImportInsertString() {
			return "";
		}

		@Override
		public boolean importInsert(SQLiteStatement statement, ObmemexData data) {
			ProductImageData p = (ProductImageData) data;
			return list.add(new ProductImageData(p.prodCode, p.prodTitle, p.prodPageURL, p.prodImageURL, p.prodImageLocal, p.prodPos, p.prodMrkt));
		}
	}
}
