/*
 * Lists the drafts kept by MyApplication and lets the user open or delete them. Each draft's name
 * and creation time are copied into adapterlist, the list of maps bound to the adapter; this is
 * rebuilt in place and followed by notifyDataSetChanged whenever drafts are reloaded. Reloads
 * happen in onResume, so changes made in the editor show on return, and again after a delete. A
 * tap opens the draft in CreatTimeTableActivity with "fromDraft" set. A long press asks for
 * confirmation and deletes the draft's row by _id through DBManager. Row positions index
 * mDraftlist directly, so both lists must stay in the same order.
 */
package com.evdatra.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.database.DBManager;
import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.view.PullDownView;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class showDraftActivity extends LiveBaseActivity  implements AdapterView.OnItemLongClickListener{
	private String TAG = "showDraftActivity";
	private TextView mTitle;
	private Button mLeft;
	
	private DBManager mDbsql;

	/**
	 * Source of truth for rows; index i here matches row i in adapterlist.
	 */
	private ArrayList<TimeTableAttribute> mDraftlist;
	PullDownView pullDownView;
	private ListView listView;
	
	MyFansOrAttationListAdapter mAdapter;
	int offset;
	
	/**
	 * The adapter is given this same list instance, so it has to be changed in place rather than
	 * replaced.
	 */
	List<Map<String,Object>> adapterlist=new ArrayList<Map<String,Object>>(); 
	
	void initTitle() {
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setBackgroundDrawable(null);
		mTitle.setText(getString(R.string.draft));
		mLeft = (Button)findViewById(R.id.left);
		mLeft.setText(getString(R.string.cancel));
		mLeft.setOnClickListener(this);
	}
	/**
	 * createtime holds epoch milliseconds as a string; a non-numeric value makes Long.valueOf
	 * throw.
	 */
	void initAdapterListData() {
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yy年MM月dd日HH:mm"); 
		// Cleared first so repeated reloads don't append duplicate rows.
		adapterlist.clear();
		for (int i =0 ; i < mDraftlist.size(); i++) {
			Map<String,Object> map = new HashMap<String,Object>();
			Log.i(TAG, "_id:" + mDraftlist.get(i)._id);
			map.put("draftTitle", mDraftlist.get(i).name); 
			String cTime = mDraftlist.get(i).createtime;
			Date date = new Date(Long.valueOf(cTime));
			
			map.put("createTime", formatter.format(date));
			adapterlist.add(map);
		}
	} 
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "getExtras == null");
		mDraftlist = MyApplication.getTimeTableList();
		initAdapterListData();
		mAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void initPages() {
		initTitle();
		mDbsql = MyApplication.mDBmgr;
		pullDownView = (PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh only resets offset and ends the indicator; the draft list is
				// not reloaded here.
				offset = 0;
				pullDownView.notifyRefreshComplete();
			}
		});
		
		listView = pullDownView.getListView();
		// The footer stays hidden because every draft is shown at once, with no paging.
		pullDownView.showFooterView(false);
		listView.setDividerHeight(0);
		
		// Each row shows the "draftTitle" and "createTime" map values in the draft_title and
		// create_time views.
		mAdapter = new MyFansOrAttationListAdapter(this, adapterlist, R.layout.my_draft_list,     
			    new String[] { "draftTitle","createTime" },    
			    new int[] { R.id.draft_title,R.id.create_time  },
			    false);
		
		listView.setAdapter(mAdapter);
		listView.setOnItemLongClickListener(this);

		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(showDraftActivity.this,
						CreatTimeTableActivity.class);
				// The whole draft is passed to the editor along with the flag that it comes from
				// drafts.
				intent.putExtra("timeTable", mDraftlist.get(position));
				intent.putExtra("fromDraft", true);
				startActivity(intent);
			}			
		});
		
	}

	@Override
	protected void onClickListener(int id) {
		switch (id) {
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public int setModelId() {
		return R.layout.fifth;
	}

	@Override
	public int setLayoutId() {
		return R.layout.show_draft;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		Log.i(TAG, "arg2:" + position);
		alertCustomeDialog(
				showDraftActivity.this,
				getString(R.string.del_this_draft),
				"",
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
							// The row is deleted by _id, then the list is fetched again from
							// MyApplication instead of being edited in place.
							mDbsql.del(mDraftlist.get(position)._id);
							
							mDraftlist = MyApplication.getTimeTableList();
							initAdapterListData();
							mAdapter.notifyDataSetChanged();
					}
				},
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					// Cancel leaves the draft untouched.
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		// The long press is consumed, so the regular click (opening the draft) doesn't follow it.
		return true;
	}

}
