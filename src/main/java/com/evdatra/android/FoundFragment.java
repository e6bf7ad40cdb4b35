/*
 * Loads a discovery listing from the server on a background thread and shows its categories in a
 * pull-to-refresh list, with an image banner as the list header. onCreateView builds the list and
 * banner views, then operate() starts a worker that posts code 111, 112 or 113 to handle, which
 * runs on the main thread and fills or hides the views. jsonData is shared between the worker and
 * the handler, and each load replaces it. Banner autoplay runs through two handlers: startGo waits
 * five seconds through delayHandler, and timerHandler then advances a slide every five seconds.
 * Touching the pager or pausing the fragment stops autoplay, and releasing the pager restarts it.
 */
package com.evdatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.adapter.FoundAdapter;
import com.evdatra.android.adapter.MyPagerAdapter;
import com.evdatra.android.entity.AdviseEntity;
import com.evdatra.android.entity.FoundAdviseEntity;
import com.evdatra.android.entity.FoundTopEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.FoundFragmentJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.MainNewBannerUtil;
import com.evdatra.android.view.MyListView;
import com.evdatra.android.view.PullDownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现
 * 
 */
public class FoundFragment extends MyFragment {
	String TAG = "FoundActivity";
	String accesstoken;

	FoundAdapter laifuAdapter;
	public PullDownView pullDownView;
	public ListView listView;
	ArrayList<DefaultJSONData> list;
	FoundFragmentJsonData jsonData;
	String url = Constant.URL_PREFIX+"calendar/categories";
	public static final int ADVISESUCCESS = 114;
	HashMap<String,String> map;
	View banner_view,haveDataView,noDataView; View banner_layout; LinearLayout new_banner_view;
	TextView banner_title_text; ViewPager banner_gallery; ImageView adviseImage;
	public ArrayList<AdviseEntity> slideList;
	LinearLayout flagLinearLayout;
	ArrayList<View> imageList;
	List<String> picList;
	public BannerListener bannerListener;

	Thread t ;
	private Activity mActivity;
	ArrayList<FoundTopEntity> listData;
	SharedPreferences mPre;
	private ImageView mLogoImg;
	/**
	 * Bound to the looper of the thread that creates the fragment, so messages posted by the
	 * worker in operate() run here: 111 means the parsed result was 0, 112 carries the server's
	 * message text in obj, and 113 carries prompt text for a network or parse failure.
	 */
	Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 111://数据请求成功
				closeDialog();
				haveDataView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				// The banner header is attached before setAdapter, which older ListView versions
				// require when adding header views.
				initBannerData();
				//拿到data数组
				FoundFrgmentAdapter adapter = new FoundFrgmentAdapter(mActivity, jsonData.categories);
				listView.setAdapter(adapter);
				break;
			case 112://数据请求失败
				haveDataView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				closeDialog();
				Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 113://联网出错
				haveDataView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				closeDialog();
				alertDialog(getResources().getString(R.string.laifu_notify), (String)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cancels any progress dialog and ends the pull-to-refresh animation. Any exception is printed
	 * and swallowed so that the handler's case still runs to the end.
	 */
	public void closeDialog() {
		try{
			//进度控制
			if(progressDialog!=null){
				progressDialog.cancel();
			}
			pullDownView.notifyRefreshComplete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no view is built and no request is started.
		if(container == null) {
			return null;
		}
		// initListView and initBannerView must run before operate(), because the handler's
		// messages use haveDataView, listView and banner_view. Those messages are queued on the
		// main thread, so they run only after this method returns.
		View topview = inflater.inflate(R.layout.found_fragment, null);
		initListView(topview);
		initBannerView();
		operate();
	    return topview;
	}
	
	public void operate(){
		if (!DefaultTools.isAccessNetwork(mActivity)) {
			DefaultTools.netErrorToBack(mActivity);
		}
		jsonData = new FoundFragmentJsonData();
		// The request uses these locals, not the fields with the same names.
		final String url = Constant.URL_PREFIX+"category/discover";
		final HashMap<String,String> map = new HashMap<String,String>();
		final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		 t =new Thread(new Runnable() {
            public void run() {
                // A result of 1 means both the connection and JSON parsing succeeded. Any other
                // code triggers one retry with both flags true, and a code still not 1 is turned
                // into text by getPromptMsg.
                int result = LaifuConnective.getServiceHttpData(mActivity, url, map, jsonData, list, false, false, "get");
                Log.i("aa", "result1-->"+result);
                if(result != 1) {
                    result = LaifuConnective.getServiceHttpData(mActivity, url, map, jsonData, list, true, true, "get");
                }
                Log.i("aa", "result2-->"+result);
                if(result == 1) {  //说明json解析和联网都是正确的
                    // The parsed object is taken from the first element of list and replaces
                    // jsonData, which the handler then reads for categories and slide.
                    jsonData = (FoundFragmentJsonData)list.get(0);
                    Log.i("aa", "jsonData.result:"+jsonData.result);
                    if(jsonData.result == 0){
                    	Message msg = new Message();
                    	msg.what = 111;
                    	handle.sendMessage(msg);
                    }else{
                    	Message msg = new Message();
                    	msg.what = 112;
                    	msg.obj = jsonData.message;
                    	handle.sendMessage(msg);
                    }
                } else {
					Message msg = new Message();
					msg.what = 113;
					msg.obj = LaifuConnective.getPromptMsg(result);
					handle.sendMessage(msg);
                }
            }
        });
        t.start();
	}
	
	public void initListView(View view){
		haveDataView = view.findViewById(R.id.havedata_view);
		noDataView = view.findViewById(R.id.nodata_view);
		// The pull-down refresh calls operate() again, so every refresh issues a new request on a
		// new thread.
		pullDownView = (PullDownView) view.findViewById(R.id.feeds); 
        pullDownView.init();
        pullDownView.setFooterView(R.layout.footer_item);
        pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				operate();
			}
		});
		// The list comes from PullDownView. The banner touch listener later casts it to
		// MyListView, so the layout must supply that type.
		listView = pullDownView.getListView();
		listView.setDivider(null);
		listView.setDividerHeight(0);
        pullDownView.showFooterView(false);
    }
	
	/**设置ramdon bannner*/
	public void setBannerView(){
			 // With no slides the banner is hidden. Otherwise picList collects one image URL per
			 // slide, so index i in picList matches index i in slideList.
			 slideList = jsonData.slide;
			if (slideList == null || slideList.size() == 0) {
				banner_layout.setVisibility(View.GONE);
			} else {
				banner_layout.setVisibility(View.VISIBLE);
				picList = new ArrayList<String>();
				for (int i = 0; i < slideList.size(); i++) {
					picList.add(slideList.get(i).image);
				}
				initimageList();
			}
	}

	/** 初始化图片列表 */
	int currentItem = 0;
	/**
	 * Builds one pager page per picture. Each ImageView is tagged with its AdviseEntity so that
	 * BannerListener can read the tap target.
	 */
	public void initimageList() {
		imageList = new ArrayList<View>();
		for (int i = 0; i < picList.size(); i++) {
			final int position = i;
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.image_xingcheng_detail_item, null);
			ImageView imageview = (ImageView) view.findViewById(R.id.imagView);
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			imageview.setTag(slideList.get(i)); // 可获取数据做操作
			imageview.setOnClickListener(bannerListener); // 给imageview设置事件监听
			imageLoader.displayImage(picList.get(i), imageview, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap photoBitmap) {
							// Only the first image sets the banner height: its height is scaled to
							// the screen width, plus 5 px. For example, a 750×300 image on a
							// 1080-px-wide screen gives 1080*300/750 + 5 = 437. The multiplication
							// comes first, so integer division loses less.
							if (position == 0) {
								int width = photoBitmap.getWidth(); // 获取图片宽度
								int hight = photoBitmap.getHeight(); // 获取图片高度
								int showHight = (outMetrics.widthPixels * hight / width) + 5;
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, showHight);
								banner_layout.setLayoutParams(params);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

					});
			imageList.add(view);
		}
		// Highlights the first dot. On the first load, or when the slide count changes, this also
		// builds the dots and starts autoplay.
		showCurrentFlag(0);
		banner_gallery.setAdapter(new MyPagerAdapter(imageList));
		banner_gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				// The modulo keeps the dot index inside the picture count.
				showCurrentFlag(position % picList.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		banner_gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("aa", "banner_gallery_touch");
				// Down or move sets vpFlag on the list and pauses autoplay, and up restarts it.
				// Returning false lets the ViewPager still handle the swipe itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					((MyListView) listView).vpFlag = true;
					stopGo();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((MyListView) listView).vpFlag = false;
					startGo();
				}
				return false;
			}
		});
	}

	/** 设置排位图标 */
	private void showCurrentFlag(int index) {
		// The dots are built on the first call, while flagLinearLayout is still null, and again
		// whenever a refresh brings a different number of slides. Building also starts autoplay.
		// Other calls only change which existing dot is highlighted.
		if (flagLinearLayout == null || flagLinearLayout.getChildCount() != picList.size()) {
			flagLinearLayout = (LinearLayout) banner_view
					.findViewById(R.id.bannerIndexLayout);
			flagLinearLayout.removeAllViews();
			for (int i = 0; i < picList.size(); i++) {
				ImageView imageView = new ImageView(mActivity);
				if (i == index) {
					imageView.setImageResource(R.drawable.dot_highlight);
				} else {
					imageView.setImageResource(R.drawable.dot);
				}
				// A 3 dp gap converted to pixels; at density 2.0 each dot gets 6 px on the left
				// and right.
				int padding = (int) (3 * outMetrics.density);
				imageView.setPadding(padding, 0, padding, 0);
				flagLinearLayout.addView(imageView);
			}
			if (banner_title_text != null) {
				banner_title_text.setText(slideList.get(0).title);
			}
			startGo();
		} else {
			for (int i = 0; i < picList.size(); i++) {
				if (i == index) {
					((ImageView) flagLinearLayout.getChildAt(i))
							.setImageResource(R.drawable.dot_highlight);
				} else {
					((ImageView) flagLinearLayout.getChildAt(i))
							.setImageResource(R.drawable.dot);
				}
			}
		}
	}
	
	/**ramdon banner 自动播放*/
	public void startGo() {
		// Clearing both handlers first keeps at most one autoplay chain pending, however often
		// startGo is called.
		stopGo();
		delayHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void stopGo() {
		delayHandler.removeMessages(0);
		timerHandler.removeMessages(0);
	}

	/**刷新的时候调用*/
	public void initBannerData(){
		// The header is added only once; later refreshes reuse the same banner_view and just
		// refill it.
		if(listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(banner_view);
		}
		setBannerView();
	}
	
	/**创建的初始化*/
	public void initBannerView(){
		banner_view = LayoutInflater.from(mActivity).inflate(R.layout.found_banner_head, null);
		banner_layout = banner_view.findViewById(R.id.banner_layout);
		banner_gallery = (ViewPager) banner_view.findViewById(R.id.big_gallery);
		new_banner_view = (LinearLayout) banner_view.findViewById(R.id.new_banner_view);
		banner_title_text = (TextView) banner_view.findViewById(R.id.banner_title_text);
		bannerListener = new BannerListener();
	}

	/** 广告点击 */
	public class BannerListener implements View.OnClickListener {

		BannerListener() {
		}

		@Override
		public void onClick(View v) {
			// While mJoinEvdaTra is visible, a tap on the banner shows the login prompt instead
			// of opening anything.
			if(((FoundAndSearchActivity)getActivity()).mJoinEvdaTra.getVisibility()==View.VISIBLE){
				alertDialog(getString(R.string.login_laifu), getString(R.string.login_laifu_notice));
			}else{
				// The tag is the AdviseEntity set in initimageList. "url" opens
				// AdviseDetailActivity with the link, "user" opens otherAccountActivity with the
				// id, and any other type does nothing.
				AdviseEntity entity = (AdviseEntity) v.getTag();
				if (entity.target_type.equals("url")) {
					Intent intent = new Intent(getActivity(),AdviseDetailActivity.class);
					intent.putExtra("link", entity.target);
					getActivity().startActivity(intent);
				} else if(entity.target_type.equals("user")){
					Intent intent = new Intent(getActivity(), otherAccountActivity.class);
					intent.putExtra("id", entity.target);
					getActivity().startActivity(intent);
				}
			}
			
		}

	}

	/**
	 * Runs once, five seconds after startGo. A single-slide banner never autoplays. Otherwise it
	 * resets the title to the first slide and hands over to timerHandler. Exceptions are ignored
	 * without a trace.
	 */
	private Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (slideList != null && slideList.size() == 1) {
					return;
				}
				if (banner_title_text != null) {
					banner_title_text.setText(slideList.get(0).title);
				}
				timerHandler.sendEmptyMessageDelayed(0, 5000);
			} catch (Exception e) {

			}
		}
	};

	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (slideList != null && slideList.size() == 1) {
					return;
				}
				// currentItem wraps after the last slide. The title is read at that same index in
				// slideList.
				currentItem = (currentItem + 1) % slideList.size();
				banner_gallery.setCurrentItem(currentItem);
				if (banner_title_text != null) {
					banner_title_text.setText(slideList.get(currentItem).title);
				}

				// Removing before reposting keeps at most one pending tick, so the interval stays
				// five seconds.
				timerHandler.removeMessages(0);
				timerHandler.sendEmptyMessageDelayed(0, 5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured here and used by the request, the views and the handlers, so
		// the fragment must be attached before onCreate runs.
		mActivity = FoundFragment.this.getActivity();
		mPre = mActivity.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both autoplay handlers are cleared so the banner does not keep advancing while the
		// fragment is paused.
		stopGo();
	}
	
	/** 设置查询到的建议
	 * @param list
	 */
	public void setSpanAdvise(LinearLayout linearLayout,final ArrayList<AdviseEntity> list) {
		// Clearing first matters because recycled list rows call this again with the same layout.
		linearLayout.removeAllViews();
		if(list == null||list.size()==0){
			linearLayout.setVisibility(View.GONE);
			return;
		}
		linearLayout.setVisibility(View.VISIBLE);
		int size = list.size();
		int row;
		if (size % 2==0) {
			row = size/2;
		}else{
			row =size/2+1;
		}
		MainNewBannerUtil bannerUtil = new MainNewBannerUtil(this);
		for (int i = 0; i < row; i++) {
			AdviseEntity entity1 = list.get(i*2);
			AdviseEntity entity2 = null;
			if (size>i*2+1) {
				entity2 = list.get(i*2+1);
			}
			final View view = bannerUtil.getTwoView(entity1,entity2);
			linearLayout.addView(view);
		}
	}

	/**
	 * Shows one row per category. The context must be a LiveBaseActivity, since the image loader,
	 * display options and inflater are taken from it.
	 */
	class FoundFrgmentAdapter extends BaseAdapter{
		ArrayList<FoundAdviseEntity> listData;
		ImageLoader image;
		DisplayImageOptions options;
		Context context; LayoutInflater inflater;
		public FoundFrgmentAdapter(Context context,ArrayList<FoundAdviseEntity> listData){
			this.listData = listData;
			this.context = context;
			this.image = ((LiveBaseActivity)context).imageLoader;
			this.options = ((LiveBaseActivity)context).options;
			this.inflater = ((LiveBaseActivity)context).getLayoutInflater();
		};
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the entity.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// A new row is inflated only when no recycled view is given, and its child views are
			// cached in a Holder set as the tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.found_fragment_item, null);
				holder = new Holder();
				convertView.setTag(holder);
				holder.all_view=convertView.findViewById(R.id.all_view);
				holder.title_text = (TextView)convertView.findViewById(R.id.title_text);
				holder.num_text = (TextView) convertView.findViewById(R.id.num_text);
				holder.add_linear = (LinearLayout) convertView.findViewById(R.id.add_linear);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final FoundAdviseEntity entity = listData.get(position);
			holder.title_text.setText(entity.name);
			holder.num_text.setText(entity.users_count);
			// The listener is replaced on every bind so that a recycled row opens the user list of
			// its current entity.
			holder.all_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserListActivity.class);
					intent.putExtra("id", entity.id);
					intent.putExtra("title", entity.name);
					context.startActivity(intent);
				}
			});
			Log.i("aa", "entity.categorys--"+entity.categorys.size());
			// The nested entries are rebuilt on every bind, which can be costly for long lists.
			setSpanAdvise(holder.add_linear, entity.categorys);
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views so getView skips repeated findViewById lookups.
	 */
	class Holder{
		View all_view;
		TextView title_text,num_text;
		LinearLayout add_linear;
	}
	
}
