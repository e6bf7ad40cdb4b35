/*
 * Lets a new account pick one or two categories from a list fetched from the server, then
 * completes registration with them. initPages builds the grid and starts getAllCatgoryTask, which
 * fills mCategoryList. InitGridViewList mirrors that list into adapterlist row by row, and each
 * tap toggles a checkon flag on a row. The right button runs RegisterAccountTask, which sends the
 * stored credentials with the checked ids and, on success, saves the returned account and token
 * and opens SecondListActivity.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.GetCategoryJsonData;
import com.evdatra.android.parser.LaifuLoginJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCategoryActivity extends LiveBaseActivity{
	Context mContext;
	ArrayList<GetCategoryJsonData.Category> mCategoryList;
	/**
	 * Count of rows whose checkon is true. The tap listener keeps it in step with adapterlist and
	 * holds it at two or fewer.
	 */
	int CheckCount = 0;
	String categoryid = "";
	MyFansOrAttationListAdapter mAdapter;
	/**
	 * One map per category, at the same index as mCategoryList. categoryname and checkimg are
	 * bound to the item views, and checkon holds only selection state.
	 */
	List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	GridView mGridView;
	TextView mTitle;
	Button mRight;
	
	@Override
	public void initPages() {
		mContext = this;
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(getString(R.string.choose_hy_category));
		mRight = (Button)findViewById(R.id.right);
		mRight.setVisibility(View.VISIBLE);
		mRight.setText(getString(R.string.finish));
		mRight.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.grid_view);
		mAdapter = new MyFansOrAttationListAdapter(this, adapterlist,
				R.layout.category_item_list, new String[] { "categoryname","checkimg" },
				new int[] { R.id.category_name, R.id.check_img },false);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(adapterlistener);
		left.setText(getString(R.string.cancel));
		arraw.setVisibility(View.GONE);
		back_view.setOnClickListener(this);
		new getAllCatgoryTask().execute();
	}    
	
	/**
	 * Rebuilds every row as unchecked from the newly loaded mCategoryList, so row i always stands
	 * for mCategoryList.get(i).
	 */
	private void InitGridViewList(){
		adapterlist.clear();
		for(int i=0;i<mCategoryList.size();i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("categoryname", mCategoryList.get(i).name);
			map.put("checkimg", R.drawable.tj_off_btn);
			map.put("checkon", false);
			adapterlist.add(map);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	// 最多可选择两个分类
	AdapterView.OnItemClickListener adapterlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A checked row is always unchecked on tap. An unchecked row is checked only while
			// fewer than two are selected, so with two picked a third tap only shows the warning.
			if ((Boolean) adapterlist.get(position).get("checkon")) {
				adapterlist.get(position).put("checkimg", R.drawable.tj_off_btn);
				adapterlist.get(position).put("checkon", false);
				CheckCount--;
			} else {
				if (CheckCount < 2) {
					adapterlist.get(position).put("checkon", true);
					adapterlist.get(position).put("checkimg", R.drawable.tj_on_btn);
					CheckCount++;
				} else {
					toast(getString(R.string.choose_category_warning));
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.right:
			if(CheckCount==0){
				toast(getString(R.string.must_choose_category));
			}else{
				new RegisterAccountTask().execute();
			}
			break;
		case R.id.back_view:
			finish();
			// Cancelling closes this screen and opens FoundAndSearchActivity rather than returning
			// to the previous one.
			Intent intent = new Intent(this,FoundAndSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public int setModelId() {
		return R.layout.index;
	}

	@Override
	public int setLayoutId() {
		return R.layout.choose_category;
	}
	
	/**
	 * Sends a GET to category/all and reports one of three flags: 111 after storing the list, 112
	 * with the server's message when its result field is non-zero, and 113 with LaifuConnective's
	 * prompt when the call returns anything but 1.
	 */
	class getAllCatgoryTask extends AsyncTask<String, String, Integer>{
		String Url;
		HashMap<String, String> map;
		String message = "";
		GetCategoryJsonData mCategoryJsonData = new GetCategoryJsonData();
		ArrayList<DefaultJSONData> categorylist = new ArrayList<DefaultJSONData>();

		@Override
		protected Integer doInBackground(String... params) {
			Url = Constant.URL_PREFIX + "category/all";
			map = new HashMap<String, String>();
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map,
					mCategoryJsonData, categorylist, false, false, "get");
			if (result == 1) {
				mCategoryJsonData = (GetCategoryJsonData) categorylist.get(0);
				if (mCategoryJsonData.result == 0) {
					mCategoryList = mCategoryJsonData.mCategoryList;
					return 111;
				} else {
					message = mCategoryJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}
		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch(flag){
			case 111:
				InitGridViewList();
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Posts to auth/register2. The URL and form fields are built in onPreExecute on the UI thread
	 * because they read adapterlist and mCategoryList, and doInBackground only sends them. The
	 * flags follow the same 111/112/113 scheme as getAllCatgoryTask.
	 */
	class RegisterAccountTask extends AsyncTask<String, String, Integer>{
		String Url;
		HashMap<String, String> map;
		String message = "";
		LaifuLoginJsonData mJsonData = new LaifuLoginJsonData();
		ArrayList<DefaultJSONData> mlist = new ArrayList<DefaultJSONData>();
		
		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map,
					mJsonData, mlist, false, false, "post");
			if (result == 1) {
				mJsonData = (LaifuLoginJsonData) mlist.get(0);
				if (mJsonData.result == 0) {
					return 111;
				} else {
					message = mJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			// Username, password and nickname come from this preferences file, and any missing key
			// is sent as an empty string.
			SharedPreferences mPre = mContext.getSharedPreferences("user_shareprefence", MODE_PRIVATE);
			Url = Constant.URL_PREFIX + "auth/register2";
			map = new HashMap<String, String>();
			map.put("username", mPre.getString("username", ""));
			map.put("password", mPre.getString("password", ""));
			map.put("nickname", mPre.getString("nick", ""));
			// 选中的分类id以逗号分隔
			categoryid = "";
			// Reads checkon from the adapterlist row at each mCategoryList index. With rows 0 and
			// 2 checked and ids 5 and 9, the first hit sets 5 and the second appends to give 5,9.
			for(int i=0;i<mCategoryList.size();i++){
				if((Boolean)adapterlist.get(i).get("checkon")){
					if(categoryid.equals("")){
						categoryid = mCategoryList.get(i).id;
					}else{
						categoryid = categoryid + "," + mCategoryList.get(i).id;
					}
				}
			}
			map.put("category", categoryid);
			// social_type picks the token to send: sina sends the stored weibo token, qq sends
			// element 1 of the QQ token array, and anything else leaves both empty. Both keys are
			// always sent.
			if(mPre.getString("social_type", "").equals("sina")){
				map.put("qq_access_token", "");
				map.put("wb_access_token", AccessTokenKeeper.readAccessToken(mContext).getToken());
			}else if(mPre.getString("social_type", "").equals("qq")){
				map.put("qq_access_token", AccessTokenKeeper.getQQToken(mContext)[1]);
				map.put("wb_access_token", "");
			}else {
				map.put("qq_access_token", "");
				map.put("wb_access_token", "");
			}
		}
		@Override
		protected void onPostExecute(Integer flag) {
			cancelProgressDialog();
			switch(flag){
			case 111:
				GlobaleData.SaveCurrentAccountMsg(mContext, mJsonData.userInfoEntity);
				// The token expiry arrives as a string and is parsed to a long before it is
				// stored.
				AccessTokenKeeper.setLaifuToken(mContext, mJsonData.laifuTokenEntity.user_id,
						mJsonData.laifuTokenEntity.token,
						Long.parseLong(mJsonData.laifuTokenEntity.expires));
				Intent intent = new Intent(mContext,SecondListActivity.class);
				startActivity(intent);
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			default:
				break;
			}
		}
	}
}
