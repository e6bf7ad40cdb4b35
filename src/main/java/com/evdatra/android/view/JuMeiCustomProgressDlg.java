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
	private JuMeiCustomProgressDlg dialog = this;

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
    	JuMeiCustomProgressDlg dialog = new JuMeiCustomProgressDlg(context,R.style.jumeicustomprogressdlg);
    	dialog.setContentView(R.layout.jumeicustomprogressdlg);
    	                
        return dialog;
    }
    
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	if (dialog == null) 
    	{
    		return;
    	}
    }
    
    public JuMeiCustomProgressDlg setTitile(String strTitle) 
    {
    	// Ignores the text and returns this dialog.
    	return dialog;
    }
    
    public JuMeiCustomProgressDlg setMessage(String strMessage) 
    {
    	// Ignores the message and returns this dialog, like setTitile.
    	return dialog;
    }
}
