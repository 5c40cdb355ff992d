/*
 * Presents a login form prefilled from stored properties and a gallery of product images. When the
 * button is tapped and the input is valid with a network available, it clears some product records
 * and imports the user's registered products on a worker thread. That thread sends an integer
 * result to messageHandler, which either opens ProductScreen or shows the message found at that
 * index of strArrayRegistrationResults. When connected at startup, DownloadProductImages fetches
 * the images and signals downloadImageHandler, which makes the adapter redraw from
 * ObmemexAndroid.prodsList.
 */
package obmemex.androidR;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import obmemex.android.R;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.download.DataProducts;
import obmemex.androidR.download.DownloadProductImages;
import obmemex.androidR.download.ProductImageData;
import obmemex.androidR.products.ImportProductInfo;
import obmemex.androidR.products.ProductScreen;
import obmemex.androidR.products.Suite;
import obmemex.androidR.products.TableProducts;

public class LoginScreen extends ObmemexActivity implements View.OnClickListener, ErrorAlert {
	
	/**
	 * Result codes sent as Message.what from the login thread; messageHandler uses them directly
	 * as indexes into strArrayRegistrationResults, so each must stay within that array's bounds (0
	 * to 3).
	 */
	private static final int 
	REGISTRATION_SUCCESS = 0,
	REGISTRATION_EXCEPTION = 2,
	REGISTRATION_NO_PRODUCTS = 3;
	private String strUsername;
	private String strPassword;
	private Context con;

	/**
	 * Index 0 is never displayed, because a success code opens the product screen instead of
	 * showing an alert.
	 */
	private final String[]	strArrayRegistrationResults = {
			"Success",
			"No products found. \n" +
				"Please verify that your email address and password are correct.",
			"Please re-check your email address, password, and internet connection and contact Vendor support if this message persists.",
			"Please re-check your email address and password, then try to Login again. Otherwise if this message persists, contact Vendor support."};

	private ProgressDialog pleaseWaitProgressDialog = null;
	
	
	
	String strCompare1;
	String strCompare2;
	/**
	 * Username as stored when the screen opened; it is published as ObmemexAndroid.oldUser next to
	 * the newly entered one at login.
	 */
	private String strOldUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate (savedInstanceState);
		con = this;
		// Phones are locked to a non-sensor orientation; tablets keep rotating.
		if(!ObmemexAndroid.isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);		
		setContentView(R.layout.activity_login);
		setTitle("Login");
		
		EditText username = findViewById(R.id.username_entry);
		EditText password = findViewById(R.id.password_entry);
		
		// login values
		Properties props = new Properties();
		String u = props.get("USER_NAME","");
		String p = props.get("USER_PASSWORD","");
		username.setText(u);
		password.setText(p);
		strOldUser = u;
		
		Button myButton = findViewById(R.id.button1);
		myButton.setOnClickListener(this);
		
		boolean isTab = ObmemexAndroid.isTablet;
		// The label is passed as the platform query parameter of the sign-up link.
		String label = isTab ? "Andtab" : "Android";
		TextView myTextView = (TextView)findViewById(R.id.account_text);
		myTextView.setText( Html.fromHtml(
			"<a href=\"https://www.vendor.example/support/techsupport/PasswordRequestMobile/PasswordRequestForm.aspx\">" +
				"Forgot Password?</a> | <a href=\"https://www.vendor.example/register/trial/default.asp?platform=" + label + "\">" +
				"Need to create an account?</a>"));
		// Without LinkMovementMethod the anchors would render but not respond to taps.
		myTextView.setMovementMethod(LinkMovementMethod.getInstance());

		imageAdapter = new ImageAdapter(this);
		Gallery g = findViewById(R.id.gallery1);
		g.setAdapter(imageAdapter);
		
		g.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An out-of-range position or having no activity able to open the URL both land in
				// the catch, which shows the browser toast.
				try {
					ProductImageData pid = ObmemexAndroid.prodsList.get(position);
					String pageURL = pid.prodPageURL;
					Intent wb = new Intent(Intent.ACTION_VIEW, Uri.parse(pageURL));
					startActivity(wb);
				} catch (Exception ex) {
					Toast.makeText(con, "We're sorry, this feature requires an internet browser", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		// Offline, the download is skipped and the gallery shows whatever prodsList already holds.
		if (info != null && info.isConnected()) {
			loadBrowseImages();
		}
	
	}
	
	/**
	 * Gallery adapter backed by ObmemexAndroid.prodsList; the position serves as both the item and
	 * its id.
	 */
	class ImageAdapter extends BaseAdapter {
        private Context context;
        
        int itemBackground;

        ImageAdapter(Context c) {
            context = c;
        }
        int[] imageIDs = {
			R.drawable.pled,
			R.drawable.empd,
			R.drawable.pdxp,
		};



        public int getCount() {
            return ObmemexAndroid.prodsList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Builds a new ImageView on every call. A locally stored product image is used if its file
         * exists; otherwise Glide loads the drawable named browse_ plus the lowercased product
         * code, e.g. code PLED gives browse_pled. Any exception leaves the image empty, but the
         * view is still sized and padded.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(context);
            try {
            	ProductImageData pid = ObmemexAndroid.prodsList.get(position);
            	File _f = new File(pid.prodImageLocal);
            	if(_f.exists())
            		i.setImageURI(Uri.fromFile(_f));
            	else {
            		// fall back to the bundled browse image for this product
            		int resIDBrowse = context.getResources().getIdentifier("browse_" + pid.prodCode.toLowerCase(Locale.getDefault()), "drawable", context.getPackageName());
            		
            		Glide.with(context).load(resIDBrowse).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(i);
            	}
            	
            	
            } catch (Exception ex) {
            	// do nothing
            }
            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int p = getResources().getDimensionPixelOffset(R.dimen.gallery_padding_vertical);
            int pH = getResources().getDimensionPixelOffset(R.dimen.gallery_padding_horizontal);
            i.setPadding(pH,p,pH,p);
            i.setAdjustViewBounds(true);
            i.setBackgroundResource(itemBackground);
            return i;
        }

       
    }
 
	
	private void loadBrowseImages() {
		// this function will run in a background thread.  fetch images and store locally
		// notify handler when complete to reload grid
		new DownloadProductImages(this, this).getProductImages(downloadImageHandler);	
	}
	
	private void reloadImages() {
		imageAdapter.notifyDataSetChanged();
	}
	
	private ImageAdapter imageAdapter;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; this
	 * lets the adapter refresh safely after downloads finish on another thread.
	 */
	private Handler downloadImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reloadImages();
		}
	};
	
	/**
	 * Needs validLogin to have set strUsername and strPassword first. It returns at once, and the
	 * outcome arrives later through messageHandler.
	 */
	private void getRegisteredProducts() {
		// import all users registered products
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			pleaseWaitProgressDialog = ProgressDialog.show(this, "Please wait...", "Logging in", true);
			// Usernames in the local domain are rewritten to the public domain, and the BACKDOOR
			// flag records which form was entered.
			if(strUsername.endsWith("@vendorlocal.example")) {
				strUsername = strUsername.replace("@vendorlocal.example", "@vendor.example");
				ObmemexAndroid.BACKDOOR = true;
			} else {
				ObmemexAndroid.BACKDOOR = false;
			}
			
			ObmemexAndroid.newUser = strUsername.replace("vendorlocal","vendor");
			ObmemexAndroid.oldUser = strOldUser.replace("vendorlocal","vendor");
			
			final int noError = 0;
			final int noProducts = 3;   // other errors map directly to the message constants
			
			// Database and network work runs off the main thread; only a Message crosses back.
			new Thread() {
				public void run() {
					int retval = noError;
					ArrayList<Suite> Available = null;
					try{
						ObmemexAndroid.logManager.add("Login", "begin login");
						TableProducts TablePro = new TableProducts();
						ObmemexAndroid.logManager.add("Login", "Clear Expiration Dates");
						Available = TablePro.getAvailableProductsArray();
						// Before importing, each product except SETTINGS, PTXP, DICP and PVID
						// whose download status is 0, 3 or 5 is removed from both the product
						// table and the content database.
						for(int i = 0; i < Available.size(); i++) {
							Suite itm = Available.get(i);
							if(itm.id.equals("SETTINGS"))
								continue;
							String strProd = itm.id;
							if (strProd == null)
								continue;
							if(strProd.equals("PTXP")||strProd.equals("DICP")||strProd.equals("PVID"))
								continue;
							DataProducts prod=TablePro.selectProduct(strProd);
							if(prod.intDownloadStatus == 0 ||
									prod.intDownloadStatus == 3 ||
									prod.intDownloadStatus == 5) {
								ObmemexAndroid.logManager.add("Login", "delete " + strProd);
								TablePro.delete(strProd);
								DatabaseContent.delete(strProd);
							}
						}
						
						// begin() performs the import with the entered credentials; a
						// NoProductsException from it maps to the no-products code.
						ImportProductInfo ipi = new ImportProductInfo(strUsername, strPassword);
						ipi.begin();
						
						ObmemexAndroid.logManager.add("Login", "import product list");
											
						// Re-reads the table, so the check below sees what the import produced.
						Available = TablePro.getAvailableProductsArray();
					} catch (ImportProductInfo.NoProductsException me){
						ObmemexAndroid.logManager.add("LoginFailed", "No Products found");
						retval = noProducts;
					} catch (Exception me){
						// Other failures leave Available as it was last read.
						retval = REGISTRATION_EXCEPTION;    // any other exception
					}
					// A null or empty list forces noProducts even over REGISTRATION_EXCEPTION;
					// e.g. an exception thrown before the first read leaves Available null.
					if(Available == null || Available.size()<1)
						retval = noProducts;
					pleaseWaitProgressDialog.dismiss();
					Message msg = new Message();
					msg.what = retval;
					messageHandler.sendMessage(msg);
				}
			}.start();

		} else {
			ObmemexAndroid.alertMessage(this, "Login Failed", "Internet access required.  Please try again when network connectivity is available.");
		}
		
	}
	
	/**
	 * Copies the fields into strUsername and strPassword even when a check fails. It only tests
	 * that @ and a dot are present, so "a.b@c" passes while "a@b" fails. Credentials are saved to
	 * Properties only once both checks pass.
	 */
	private boolean validLogin() {
		EditText strUser = findViewById(R.id.username_entry);
		EditText strPass = findViewById(R.id.password_entry);
		String user = strUser.getText().toString();
		String password = strPass.getText().toString();
		strUsername = user;
		strPassword = password;
		if(user.length() < 1 || password.length() < 1) {
			errorAlert("Please enter an email address and password to download your available products.");
			return false;
		}
		if(!user.contains("@") || !user.contains(".")) {
			errorAlert("Please enter an email address"
					+ " that contains both @ and .");
			return false;
		}
		Properties props = new Properties();
		props.set("USER_NAME", user);
		props.set("USER_PASSWORD",password);
		return true;
		
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Success opens ProductScreen and closes the login screen; any other code is logged
			// and alerted using the message at that index.
			if(msg.what == REGISTRATION_SUCCESS) {
				gotoDMA();
				finish();
			} else {
				ObmemexAndroid.logManager.add("LoginFailed", strArrayRegistrationResults[msg.what]);
				errorAlert(strArrayRegistrationResults[msg.what]);
			}			
		}
	};
	
	/**
	 * finish only schedules teardown, so calling it before startActivity still launches
	 * ProductScreen.
	 */
	private void gotoDMA() {
		Intent intent = new Intent(this, ProductScreen.class);
		finish();
		startActivity(intent);
	}

	public void onClick(View v) {
		if(validLogin()) {
			getRegisteredProducts();	
		}
	}
	

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		return super.onOptionsItemSelected(item);
	  
	}
	
	/**
	 * ErrorAlert callback used by validLogin and messageHandler.
	 */
	public void errorAlert(String message) {
		ObmemexAndroid.alertMessage(this, "Registration Failure", message);
	}
	
}
