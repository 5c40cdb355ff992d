/*
 * Activity that shows one news story received through Intent extras and offers save, cancel and
 * delete buttons. onCreate reads the subject, body and id, wires whichever buttons the layout
 * holds, and loads the body into a WebView. Save and confirmed delete run EditNewsTask, which
 * sends the choice with the story id under a progress dialog from onCreateDialog. The task then
 * marks the news lists for reload and finishes the activity through end. Cancel calls end
 * directly.
 */
package obmemex.androidR.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.content.TableContent;

public class NewsStoryNotificationPage extends Activity
{

	private String subject;
	private String body;
	private TextView textSubject;
	private AlertDialog confirmDialog;
	
	private final int SAVE = 1;
	private final int DELETE = 2;
	private final int UPDATE_NEWS = 5;
	private int id;

	public Handler newsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			try
			{
				if (msg.what != 1)
				{
					int what = msg.what;
				}
			}
			catch (Exception e)
			{
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_story_notification_layout);
		
		// Each button is wired only if the layout provides it, so a layout without one does not
		// fail here.
		Button okButton = (Button)findViewById(R.id.save_button);
		if (okButton != null)
		{
			okButton.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	handleNews(SAVE);
	            }
	        });
		}
		
		Button cancelButton = (Button)findViewById(R.id.cancel_button);
		if (cancelButton != null)
		{
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	        		end();
	            }
	        });
		}
		
		Button deleteButton = (Button)findViewById(R.id.delete_button);
		if (deleteButton != null)
		{
			deleteButton.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            { 
	        		confirmDelete();
	            }
	        });
		}
			
		
		
		// The fields are null on a new instance, so the story is read from the extras newsT, newsB
		// and newsI. The id is kept for the server request.
		if (subject == null || body == null)
		{
			Bundle mybundle = getIntent().getExtras();
			subject = mybundle.getString("newsT");
			body = mybundle.getString("newsB");
			id = mybundle.getInt("newsI");
		}
		
		textSubject = (TextView)findViewById(R.id.subject);
		
		textSubject.setText(subject);
		textSubject.setGravity(Gravity.CENTER);
		
		WebView webView = (WebView)findViewById(R.id.body);
		 // The body is wrapped in a bare HTML page with the asset folder as its base URL.
		 webView.loadDataWithBaseURL("file:///android_asset", "<html><body>" + body + "</body></html>", "text/html", "UTF-8", null);
		
		

	}

	/**
	 * showDialog(UPDATE_NEWS) ends up here. That id gets a spinner with a fixed message, and other
	 * ids fall through to the Activity default.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id != UPDATE_NEWS)
			return super.onCreateDialog(id);
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Updating news list...");
		return progressDialog;
	}

	private String modifyBody(String bodyText)
	{
		String returnString;
		String contentCode;
		String linkText;
		String originalTag; 
		
		Pattern p = Pattern.compile("<obmemexURL=\"?([a-zA-Z0-9\\.\\/\\s]+)\"? title=\\\\?\"?([a-zA-Z0-9\\.\\/\\s]*)\\\\?\"?>([a-zA-Z0-9\\.\\/\\s]+)</obmemexURL>");
		Matcher m = p.matcher(bodyText);
		
		returnString = bodyText;
		
		if (m.find())
		{
			originalTag = m.group(0);
			contentCode = m.group(1);
			linkText = m.group(3);
			
			if (urlExistsInContent(contentCode))
			{
				

				returnString = returnString.replace(originalTag, "<a href=\"pepidurl_"+contentCode+"\">"+linkText+"</a>");
			}

		}
		
		return returnString;
	}
	
	private boolean urlExistsInContent(String code)
	{
		String contentNum;
		
		TableContent table = new TableContent();
		contentNum = table.checkContent(ObmemexAndroid.currentProductCode, code);
		
		if (contentNum.equals(""))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Hides the soft keyboard using the subject view's window token and restores resize mode
	 * before finishing.
	 */
	private void end()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(textSubject.getWindowToken(), 0);
	
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		finish();		
	}
	
	/**
	 * Delete needs a second confirmation. Yes runs the server update; No only dismisses the prompt
	 * and leaves the page open.
	 */
	private void confirmDelete()
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage("Are you sure you want to delete this news story?");
		
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
		
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				handleNews(DELETE);	
			}
			
		});
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dismissConfirm();
				
			}
		});
		
		 confirmDialog = builder.create();
		 confirmDialog.show();
		 confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xff2AA4CD);
		 confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
		 confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(0xff2AA4CD);
		 confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
	}
	
	private void dismissConfirm()
	{
		confirmDialog.dismiss();
	}
	
	/**
	 * No shared list is changed here; instead, the reload flag set in onPostExecute makes the
	 * lists load again.
	 */
	private void handleNews(int option)
	{
		
		new EditNewsTask().execute(option);
		
	}
	
	/**
	 * Runs the EditNews request off the UI thread; the progress dialog opens before the request
	 * and closes after it.
	 */
	private class EditNewsTask extends AsyncTask<Integer, Void, Boolean>
	{
	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        showDialog(UPDATE_NEWS);
	    }
	    
	    @Override
	    protected void onCancelled()
	    {
	        dismissDialog(UPDATE_NEWS);
	        super.onCancelled();
	    }
	    
		@Override
		protected Boolean doInBackground(Integer... options) 
		{
			
			Properties props 					= new Properties();
			String strUserName 					= props.get("USER_NAME");
			
			// Uses the id from the Intent extras together with the SAVE or DELETE value passed to
			// execute.
			EditNews editAlerts 	= new EditNews(strUserName, id, options[0]);
			editAlerts.WebServiceNewsWorker();
			
			return null;
		}
			
			

		@Override
        protected void onPostExecute(Boolean result)
       { 
			// dismissDialog throws if no dialog with that id was shown, so it is guarded to let
			// end still run.
			try
			{
				dismissDialog(UPDATE_NEWS);
			}
			catch (Exception e){}
			// The news lists load again with the story's new state
			ObmemexAndroid.newsLoaded = false;
			end();
        }
		
		
	}
	
}
