/*
 * Lets a signed-in user change their password. Tapping the title bar's right button validates the
 * three fields. ModifyPassword then fills the shared request map and starts
 * ModifyPasswordJsonDataTask, which posts to the user/password endpoint off the main thread. The
 * task maps the outcome to 111 (success, screen closes), 112 (server message as a toast) or 113
 * (connection prompt in a dialog). Analytics sessions are reported in onResume and onPause.
 */
package com.evdatra.android;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.PostNormalJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangePasswordActivity extends LiveBaseActivity {
    private Button TitleRight;
    private Context mContext;
    private TextView mTextView;
    private EditText oldPassword, newPassword, newPassword2;
    
    private String getUserProUrl = Constant.URL_PREFIX + "user/password";
    /**
     * Reused across attempts; ModifyPassword refills it before each request.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private PostNormalJsonData myInfojsonData = new PostNormalJsonData();
    private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
    public UserInfoEntity mUserInfo;
	
	/**
	 * Passed unchanged as the two cache flags of getServiceHttpData; nothing in this class sets
	 * them true.
	 */
	private boolean isUseCash = false;
	private boolean isuseSDcash = false;
	private String jsonType;

	@Override
	public void initPages() {
		mContext = this;
		InitTitle();
	}
    
    private void InitTitle() {
    	showleftBack();
        mTextView = (TextView) findViewById(R.id.title);
        mTextView.setBackgroundDrawable(null);
        mTextView.setText(getString(R.string.change_password));

        TitleRight = (Button) findViewById(R.id.right);
        TitleRight.setVisibility(View.VISIBLE);
        TitleRight.setText(getString(R.string.finish));
        TitleRight.setOnClickListener(this);
        TitleRight.setBackgroundDrawable(null);

        oldPassword = (EditText) findViewById(R.id.old_password);
        newPassword = (EditText) findViewById(R.id.new_password);
        newPassword2 = (EditText) findViewById(R.id.confirm_new_password);
    }

    /**
     * Returns false with an empty-field toast when any of the three fields is empty, and with a
     * mismatch toast when the two new entries differ. Text is not trimmed, so a field of spaces
     * counts as filled, and the old password is never compared with the new one.
     */
    private boolean judgeNewPasswordIsCorrect() {
    	boolean success = false;
    	
    	if(!newPassword.getText().toString().equals("") 
    			&& !newPassword2.getText().toString().equals("") 
    			&& !oldPassword.getText().toString().equals("")){
    		if(!newPassword.getText().toString().equals(newPassword2.getText().toString())){
    			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
    		} else {
    			success = true;
    		}
    	} else {
    		Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
    	}
    	
    	return success;
    }
    
    void ModifyPassword() {
		if(!DefaultTools.isAccessNetwork(this)){
			DefaultTools.netErrorToBack(this);
		}else{
			String[] laifuToken = AccessTokenKeeper.getLaifuToken(this);
			// The map is cleared only when a token is stored; without one, entries from an earlier
			// attempt remain, although the three password keys are overwritten below.
			if(laifuToken!= null){
				map.clear();
				map.put("token", laifuToken[1]);
	        }
			map.put("password", oldPassword.getText().toString());
			map.put("new_password", newPassword.getText().toString());
			map.put("new_password2", newPassword2.getText().toString());
			jsonType = "post";
			new ModifyPasswordJsonDataTask().execute();
		}
	}
    
    /**
     * doInBackground returns 111, 112 or 113 and leaves any text for the UI in message.
     * onPreExecute and onPostExecute run on the main thread around it, showing and dismissing the
     * progress dialog.
     */
    class ModifyPasswordJsonDataTask extends AsyncTask<String, String, Integer> {
    	String message = "";
		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(
					mContext, getUserProUrl, map, myInfojsonData,
					list ,isUseCash, isuseSDcash,
					jsonType);
			if (result == 1) {
				// On transport success the parsed response replaces myInfojsonData, so a later
				// task passes this object as its parser.
				myInfojsonData = (PostNormalJsonData) list.get(0);
				if(myInfojsonData.result==0){
					return 111;
				}else{
					message = myInfojsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}			
		}
		protected void onPreExecute() {
			showProgressDialog();
		}
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			// finish is called only on success, so after an error the typed passwords remain for
			// another try.
			switch(flag){
			case 111:
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			}
		}
	}
    
	@Override
	protected void onClickListener(int viewId) {
		// Only the right title button is handled, and the request starts only after validation
		// passes.
		if (viewId == TitleRight.getId()) {
			if(judgeNewPasswordIsCorrect()){
				ModifyPassword();
			}			
		}
	}

    @Override
    public int setModelId() {
        return R.layout.third;
    }

    @Override
    public int setLayoutId() {
        return R.layout.change_password;
    }
    
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
