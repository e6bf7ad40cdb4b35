package com.evdatra.android.view;

import android.app.Dialog;
import android.content.Context;

import com.evdatra.android.R;

public class JuMeiCustomProgressDlg extends Dialog 
{
 	private Context context = null;
	/**
	 * This dialog itself; kept per dialog, so no dialog outlives its activity through it.
	 */
	private JuMeiCustomProgressDlg ProgressDialog = this;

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
    	JuMeiCustomProgressDlg ProgressDialog = new JuMeiCustomProgressDlg(context,R.style.jumeicustomprogressdlg);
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
    	// Ignores the text and returns this dialog.
    	return ProgressDialog;
    }
    
    public JuMeiCustomProgressDlg setMessage(String strMessage) 
    {
    	// Ignores the message and returns this dialog, like setTitile.
    	return ProgressDialog;
    }
}
