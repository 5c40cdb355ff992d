package obmemex.androidR.products;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.ObmemexActivity;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.ObmemexSettings;
import obmemex.androidR.Properties;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.download.ProductImportThread;

/**
 * The product screen: the suites of the user, to download or open. A tile that is not installed
 * downloads its suite (ImportFile shows the progress of each step), an installed one opens the
 * dashboard, an expired one stays shut. The extra "updateProd" downloads that product (or "tools")
 * again, as the update notice asks.
 */
public class ProductScreen extends ObmemexActivity implements AdapterView.OnItemClickListener {
	private ArrayList<Suite> products;
	private ProductAdapter adapter;
	private String downloadCode;
	private String update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);
		products = new TableProducts().getAvailableProductsArray();
		adapter = new ProductAdapter(this, R.layout.dma_list_item, products);
		GridView grid = findViewById(R.id.gridview);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		update = getIntent().getStringExtra("updateProd");
	}

	/**
	 * The update starts once the screen is up: onResume opens the databases, and a download must
	 * not have them reopened while it writes their files.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (update != null)
			download(update, ObmemexAndroid.updatePos);
		update = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ProductAdapter.getItem gives null, so the tile is read from the list itself
		Suite suite = products.get(position);
		if (suite.id.equals("SETTINGS"))
			startActivity(new Intent(this, ObmemexSettings.class));
		else if (suite.installed == 1)
			open(suite.id);
		else if (suite.installed != 3)
			download(suite.id, -1);
	}

	/**
	 * Opens the dashboard of an installed product, as LoadDelegate does for the last one.
	 */
	private void open(String code) {
		String name = new TableProducts().getProductName(code);
		ObmemexAndroid.currentProductCode = code;
		ObmemexAndroid.currentProductName = name;
		Properties prop = new Properties();
		prop.set("CURRENT_PRODUCT", code);
		prop.set("CURRENT_NAME", name);
		Intent intent = new Intent(this, DashboardMain.class);
		intent.putExtra("code", code);
		intent.putExtra("name", name);
		startActivity(intent);
		finish();
	}

	/**
	 * updatePos is the update notice's place in updateList (0 or more) for an update, -1 for a
	 * first download.
	 */
	private void download(String code, int updatePos) {
		ObmemexAndroid.isDownloading = true;
		ObmemexAndroid.updateFlag = updatePos;
		downloadCode = code;
		ProductImportThread thread = updatePos >= 0
				? new ProductImportThread(code, null, this, this, downloadHandler, updatePos)
				: new ProductImportThread(code, null, this, this, downloadHandler);
		thread.begin(updatePos);
	}

	/**
	 * what 0: the download finished, -1: it failed. After an update, finishDownload has moved
	 * updateFlag on to the next notice, which is shown now.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ObmemexAndroid.isDownloading = false;
			products.clear();
			products.addAll(new TableProducts().getAvailableProductsArray());
			if (msg.what == -1) {
				for (Suite suite : products)
					if (suite.id.equals(downloadCode))
						suite.installed = 2;
			} else if (ObmemexAndroid.updateFlag > -1 && ObmemexAndroid.updateList.size() > ObmemexAndroid.updateFlag) {
				startCheckUpdate(ObmemexAndroid.updateFlag);
			}
			adapter.notifyDataSetChanged();
		}
	};
}
