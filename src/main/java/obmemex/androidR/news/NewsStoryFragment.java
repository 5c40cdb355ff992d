/*
 * Shows one news story in a dialog and lets the user save it, delete it or dismiss it. frag reads
 * the NewsStory from the fragment arguments, turns recognised obmemexURL tags in the body into
 * links, and shows the subject and body. LinkAction sends clicks on those links to
 * DashboardMain.goToCard. Save and confirmed delete both go through handleNews, which updates the
 * shared unread and saved lists and then runs EditNewsTask to send the change. When that task
 * ends, end closes the dialog and returns to the list fragment passed to frag.
 */
package obmemex.androidR.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.content.TableContent;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class NewsStoryFragment extends ObmemexFragment
{

	private Activity act;
	private Context con;
	private NewsStory ns;
	private AlertDialog alertDialog;
	private AlertDialog confirmDialog;
	private ObmemexListFragment plf;
	private View subView;
	
	private final int SAVE = 1;
	private final int DELETE = 2;
	private final int UPDATE_NEWS = 5;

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

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return null;
	}
	
	/**
	 * Needs arguments holding a NewsStory under "newsStory". It stores the activity, context and
	 * list fragment that end and LinkAction use later.
	 */
	public void frag(Context con, Activity act, ObmemexListFragment plf) 
	{
		this.act = act;
		this.plf = plf;
		this.con = con;
		
		
		LayoutInflater factory = LayoutInflater.from(con);
		subView = factory.inflate(R.layout.news_story_layout, null);
				
		AlertDialog.Builder builder = new AlertDialog.Builder(con);

		builder.setView(subView);
	    builder.setCancelable(false);
	    
	    ns = (NewsStory) getArguments().getParcelable("newsStory");
	    
	    String subject = ns.subject;
	    
	    TextView text = (TextView)subView.findViewById(R.id.subject);
	    text.setText(subject);
	    text.setGravity(Gravity.CENTER);
	    
        String body = ns.body;
	    
	    // The body is rewritten only when it holds at least one custom tag, which avoids the
	    // content lookups otherwise.
	    if (body.contains("<obmemexURL"))
	    {
	    	body = modifyBody(body);
	    }
	    
	    WebView webView = (WebView)subView.findViewById(R.id.body);
         
        // The body is wrapped in a bare HTML page and loaded with the asset folder as its base
        // URL.
        webView.loadDataWithBaseURL("file:///android_asset", "<html><body>" + body + "</body></html>", "text/html", "UTF-8", null);
		
        if (webView != null)
        {
        	webView.setWebViewClient(new LinkAction());
        }
        

        
	    // Each button dismisses the dialog when pressed. Cancel does nothing further, so the story
	    // stays unread and the lists are unchanged.
	    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() 
	    {
			@Override       
			public void onClick(DialogInterface dialog, int id)
			{
				handleNews(SAVE);
			}
	    }).setNegativeButton("Delete", new DialogInterface.OnClickListener() 
	    {
	    	@Override
	        public void onClick(DialogInterface dialog, int id) 
	        {
	        	confirmDelete();
	        }
	    }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int id) 
	        {
	        }
	    });
	    
        alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xff2AA4CD);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundColor(0xff2AA4CD);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setBackgroundColor(0xff2AA4CD);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
	    
	}
	
	/**
	 * Catches link clicks inside the story. A URL containing pepidurl_ opens the card for the text
	 * after its first underscore and closes the dialog. Returning false lets WebView load any
	 * other URL itself.
	 */
	class LinkAction extends WebViewClient
	 {
	       @Override
	       public boolean shouldOverrideUrlLoading(WebView view, String url)
	       {
	    	   if (url.contains("pepidurl_"))
	    	   {
	    		   String[] strArg = url.split("_");
	    		   String productCode = strArg[1];
	    		   ((DashboardMain)act).goToCard(productCode);
	    		   alertDialog.dismiss();
	    		   return true;
	    	   }
	           return false;

	       }
	 }
	
	/**
	 * Replaces each tag whose content code exists in the current product with an anchor. For
	 * example, a tag with code abc and text Dose becomes <a href="pepidurl_abc">Dose</a>. The
	 * pattern allows letters, digits, dots, slashes and whitespace but no underscore, so
	 * LinkAction's split on underscores gets the whole code back. Tags with unknown codes stay as
	 * they were.
	 */
	private String modifyBody(String bodyText)
	{
		String returnString;
		String contentCode;
		String linkText;
		String originalTag; 
		
		// Group 1 is the content code, group 2 is the optional title (with plain or
		// backslash-escaped quotes), and group 3 is the link text.
		Pattern p = Pattern.compile("<obmemexURL=\"?([a-zA-Z0-9\\.\\/\\s]+)\"? title=\\\\?\"?([a-zA-Z0-9\\.\\/\\s]*)\\\\?\"?>([a-zA-Z0-9\\.\\/\\s]+)</obmemexURL>");
		Matcher m = p.matcher(bodyText);
		
		returnString = bodyText;
		
		while (m.find())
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
	
	/**
	 * Asks TableContent for the code within ObmemexAndroid.currentProductCode; an empty result
	 * means no such content exists.
	 */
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
	 * The keyboard cleanup runs inside try, so a failure there still lets the list fragment come
	 * back and the dialog close.
	 */
	private void end()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(subView.getWindowToken(), 0);
			
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		}
		catch (Exception e){}
		
		if (plf != null)
			returnToFrag(act, plf);
		alertDialog.dismiss();
	}
	
	/**
	 * Asks a second time before deleting. Only Yes reaches handleNews; No just closes this prompt.
	 */
	private void confirmDelete()
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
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
	 * The lists are updated before the server call. The story leaves the unread list in both
	 * cases. SAVE adds it to the saved list unless a story with the same id is already there, and
	 * DELETE removes it from the saved list.
	 */
	private void handleNews(int option)
	{
		ObmemexAndroid.unreadList.remove(ns);
		
		if(option == SAVE && !ObmemexAndroid.savedList.contains(ns))
		{
			ObmemexAndroid.savedList.add(ns);
		}
		
		if(option == DELETE)
		{
			ObmemexAndroid.savedList.remove(ns);
		}
		
		new EditNewsTask().execute(option);
	}
	
	/**
	 * Sends the save or delete off the UI thread while the activity's UPDATE_NEWS dialog is shown,
	 * then dismisses that dialog and calls end on the UI thread.
	 */
	private class EditNewsTask extends AsyncTask<Integer, Void, Boolean>
	{
	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        act.showDialog(UPDATE_NEWS);
	    }
	    
	    @Override
	    protected void onCancelled()
	    {
	        act.dismissDialog(UPDATE_NEWS);
	        super.onCancelled();
	    }
	    
		@Override
		protected Boolean doInBackground(Integer... options) 
		{
			
			Properties props 					= new Properties();
			String strUserName 					= props.get("USER_NAME");
			
			// options[0] is the SAVE or DELETE value passed to execute.
			EditNews editAlerts 	= new EditNews(strUserName, ns.id, options[0]);
			editAlerts.WebServiceNewsWorker();
			
			return null;
		}
			
			

		@Override
        protected void onPostExecute(Boolean result)
       { 
			act.dismissDialog(UPDATE_NEWS);
			end();
        }
		
		
	}
		
}
