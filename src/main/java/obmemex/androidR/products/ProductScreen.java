package obmemex.androidR.products;

import obmemex.androidR.ObmemexActivity;

/**
 * The product screen: the suites of the user, to download or open.
 */
public class ProductScreen extends ObmemexActivity {
}
