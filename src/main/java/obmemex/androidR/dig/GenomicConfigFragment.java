/*
 * Shows a modal dialog where the user picks a phenotype for each genotype in the shared list
 * ObmemexAndroid.PGG_GenotypeList. The choices are written straight into those Genotype objects by
 * GenotypeAdapter. Confirming posts a message to the Handler set through setHandler and then
 * closes the dialog. setHandler must therefore be called before the user can confirm, because
 * dismissPopout uses the handler.
 */
package obmemex.androidR.dig;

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
import android.view.Window;
import android.widget.ListView;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexListFragment;

public class GenomicConfigFragment extends ObmemexListFragment {	
	private GenotypeAdapter genotypeAdapter;
	private AlertDialog alertDialog;
	private Handler handler;
	
    /**
     * Returns this so it can be chained onto construction.
     */
    public GenomicConfigFragment setHandler(Handler handler) {
    	this.handler = handler; 
        return this;
    }
	
    public GenomicConfigFragment() {}
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {    	
        // Has no view of its own; the UI appears only as the dialog built in frag.
        return null;
    }   
    
    @Override
    public void frag(Context context, Activity activity, final ObmemexListFragment fragment) {
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View v = inflater.inflate(R.layout.genotype_config, null);        	                        	        	        	        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);          
        builder.setView(v);                       
                        
        ListView gv = (ListView)v.findViewById(android.R.id.list);
        // Built once and reused on later calls, always backed by ObmemexAndroid.PGG_GenotypeList.
        if (genotypeAdapter == null) {
        	genotypeAdapter = new GenotypeAdapter(context, R.layout.genotype_config_row, ObmemexAndroid.PGG_GenotypeList);
        }
        genotypeAdapter.setNotifyOnChange(true);
        gv.setAdapter(genotypeAdapter);        
	        
        // The dialog cannot be cancelled, so Confirm is the only way out, and every close goes
        // through dismissPopout.
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
	     	 public void onClick(DialogInterface dialog, int whichButton) {
	     		 dismissPopout();
	     	 }
        }).setCancelable(false);
        
        alertDialog = builder.create();
        Window w = alertDialog.getWindow();
        w.setGravity(Gravity.CENTER);              
        // The dialog must be shown before it is styled, because AlertDialog creates its buttons
        // only when shown; getButton before show returns null.
        alertDialog.show();                              
                
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);     
    	
    }   
    
    /**
     * Sends a message with arg1 set to 0 to tell the handler's owner that configuration is done,
     * then closes the dialog.
     */
    private void dismissPopout() {
    	Message msg = handler.obtainMessage();
    	msg.arg1 = 0;
    	handler.sendMessage(msg);
    	
    	alertDialog.dismiss();    	        	
    }
}
