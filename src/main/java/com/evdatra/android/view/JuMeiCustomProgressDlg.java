package com.evdatra.android.view;

import android.app.Dialog;
import android.content.Context;

import com.evdatra.android.R;

public class JuMeiCustomProgressDlg extends Dialog 
{
 	private Context context = null;
	/**
	 * Static, so every createDialog call replaces the one shared instance.
	 */
	private static JuMeiCustomProgressDlg ProgressDialog = null;

    private JuMeiCustomProgressDlg(Context context)
    {
        super(context);
        this.context = context;
    }
 
    private JuMeiCustomProgressDlg(Context context, int theme) 
    {
        super(context, theme);
    }
 
    public static JuMeiCustomProgressDlg createDialog(Context context)
    {
    	// A null context returns null, so callers must check before showing.
    	if(context == null )
    	{
    		return null;
    	}
    	
    	// The styled constructor does not set the context field.
    	ProgressDialog = new JuMeiCustomProgressDlg(context,R.style.jumeicustomprogressdlg);
    	ProgressDialog.setContentView(R.layout.jumeicustomprogressdlg);
    	                
        return ProgressDialog;
    }
    
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	if (ProgressDialog == null) 
    	{
    		return;
    	}
    }
    
    public JuMeiCustomProgressDlg setTitile(String strTitle) 
    {
    	// Ignores the text and returns the shared instance, which may be a different dialog than
    	// this one.
    	return ProgressDialog;
    }
    
    public JuMeiCustomProgressDlg setMessage(String strMessage) 
    {
    	// Ignores the message and returns the shared instance, like setTitile.
    	return ProgressDialog;
    }
}
