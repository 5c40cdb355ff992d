/*
 * Shows the News & Alerts subscription settings as a non-cancelable dialog with five toggles, and
 * keeps the toggles in step with static flags on ObmemexAndroid. fragNoSource builds the dialog.
 * It either fetches the subscriptions through ImportSubs, whose reply arrives in subsHandler, or
 * reuses flags that were already loaded. Only after the toggles hold the current values does
 * setupButtons attach listeners. Each later change updates the matching flag and sends one
 * EditSubs request through export.
 */
package obmemex.androidR.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.fragments.ObmemexFragment;

public class NewsSettings extends ObmemexFragment
{
	private ToggleButton drugToggle, medToggle, prodToggle, physToggle, nurseToggle;
	private String strUserName;
	private AlertDialog alertDialog;
	private Context con;
	final int SAVE = 1;
	final int DELETE = 2;
	final int UPDATE_NEWS = 5;
	
	/**
	 * Receives the ImportSubs result: what 1 means the static flags now hold the fetched
	 * subscriptions, and what 0 means the fetch failed. Any exception while touching the views is
	 * caught and ignored.
	 */
	private Handler subsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);

			try
			{
				if(msg.what == 1)
				{
					// The toggles are set before setupButtons attaches listeners, so these
					// programmatic changes send no export requests.
					drugToggle.setChecked(ObmemexAndroid.newsDrug);
					medToggle.setChecked(ObmemexAndroid.newsMed);
					prodToggle.setChecked(ObmemexAndroid.newsProd);
					physToggle.setChecked(ObmemexAndroid.newsPhys);
					nurseToggle.setChecked(ObmemexAndroid.newsNurse);
					
					// Marks the flags as loaded, so later openings of the dialog skip the network
					// fetch.
					ObmemexAndroid.subsLoaded = true;
					setupButtons();
				}
				else if(msg.what == 0)
				{
					showError("An error occurred while retrieving your News & Alerts settings. Please confirm that you have a working internet connection and " +
							"try again.", con);
					
					alertDialog.dismiss();
				}
			}
			catch (Exception e)
			{
			}
		}	
	};

	/**
	 * Returns no view, because this fragment's interface is the dialog built in fragNoSource.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return null;
	}

	public void fragNoSource(Context con, Activity act) 
	{
		this.con = con;
		
		LayoutInflater factory = LayoutInflater.from(con);
		final View subView = factory.inflate(R.layout.news_settings_layout, null);
				
		strUserName = new Properties().get("USER_NAME");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(con);

		builder.setView(subView);
	    // The positive button has no action of its own and only dismisses the dialog; changes have
	    // already been sent as each toggle moved.
	    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() 
	    {
			@Override       
			public void onClick(DialogInterface dialog, int id)
			{
			}
	    }).setCancelable(false);
	    
	    alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
        // Dialog buttons can only be fetched and styled after show().
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xff2AA4CD);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);

        drugToggle = (ToggleButton)subView.findViewById(R.id.drug_toggle);
		medToggle = (ToggleButton)subView.findViewById(R.id.medical_toggle);
		prodToggle = (ToggleButton)subView.findViewById(R.id.product_toggle);
		physToggle = (ToggleButton)subView.findViewById(R.id.phys_toggle);
		nurseToggle = (ToggleButton)subView.findViewById(R.id.nurse_toggle);
		
		// The first opening fetches from the GetSubs service, and later openings copy the cached
		// flags straight to the toggles.
		if(!ObmemexAndroid.subsLoaded)
		{
			ImportSubs importSubs = new ImportSubs(this.con, strUserName);
			importSubs.getSubs(ObmemexAndroid.NOTIFIER+"/iPhoneNews.asmx/GetSubs", subsHandler);
		}
		else
		{
			drugToggle.setChecked(ObmemexAndroid.newsDrug);
			medToggle.setChecked(ObmemexAndroid.newsMed);
			prodToggle.setChecked(ObmemexAndroid.newsProd);
			physToggle.setChecked(ObmemexAndroid.newsPhys);
			nurseToggle.setChecked(ObmemexAndroid.newsNurse);
			
			setupButtons();
		}
	}
	
	/**
	 * The listeners take two forms. The drug, medical and product toggles send list type 1 with
	 * their topic number 1, 2 or 3. The physician and nurse toggles send list type 2 with a code
	 * for the pair of flags.
	 */
	private void setupButtons()
	{		
		drugToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				ObmemexAndroid.newsDrug = isChecked;
				export(1, 1);    
			}
		    
		});
		
		medToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				ObmemexAndroid.newsMed = isChecked;
				export(1, 2);    
			}
		    
		});
		
		prodToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				ObmemexAndroid.newsProd = isChecked;
				export(1, 3);    
			}
		    
		});
		
		physToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				ObmemexAndroid.newsPhys = isChecked;
				
				// Code for the pair: 1 when both are on, 2 for physician only, 3 for nurse only, 0
				// when neither is on. For example, turning physician on while nurse is on sends
				// export(2, 1).
				if(ObmemexAndroid.newsPhys)
				{
					if(ObmemexAndroid.newsNurse)
					{
						export(2, 1);   
					}
					else
					{
						export(2, 2); 
					}
				}
				else
				{
					if(ObmemexAndroid.newsNurse)
					{
						export(2, 3);   
					}
					else
					{
						export(2, 0); 
					}
				}				
			}
		    
		});
		
		nurseToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				ObmemexAndroid.newsNurse = isChecked;
				
				// Mirrors the physician listener, so the same pair code is sent whichever of the
				// two toggles changed; turning nurse off with physician on sends export(2, 2).
				if(ObmemexAndroid.newsNurse)
				{
					if(ObmemexAndroid.newsPhys)
					{
						export(2, 1);   
					}
					else
					{
						export(2, 3); 
					}
				}
				else
				{
					if(ObmemexAndroid.newsPhys)
					{
						export(2, 2);   
					}
					else
					{
						export(2, 0); 
					}
				}				
			}
		    
		});
	}
	
	/**
	 * Builds an ExportSubs for the stored user and posts it to the EditSubs endpoint, so each
	 * toggle change causes one request.
	 */
	private void export(int listType, int subscription)
	{
		ExportSubs exportSubs = new ExportSubs(con, strUserName, listType, subscription);
		exportSubs.export(ObmemexAndroid.NOTIFIER+"/iPhoneNews.asmx/EditSubs");
	}
}
