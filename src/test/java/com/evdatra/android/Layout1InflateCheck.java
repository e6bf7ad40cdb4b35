package com.evdatra.android;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// throwaway check by helper layout1; deleted after the run
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class Layout1InflateCheck {
	@Test
	public void inflateAll() {
		Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault_Light);
		String[] names = "about,about_us,add_peopleinfo_dialog,bound_social_account,calendar_fragment_headview,calendar_list,calendar_view,category_item_list,change_password,choose_category,cover_view,create_time_table,display_all,display_image,edit_event_peopleinfo_item,edit_info,edit_money_view,edit_nickname,edit_phone_view,edit_xingcheng,edit_xingcheng_more,edittext_view,email_register,event_detail_activity,event_detail_phone_item,event_list_adapter,fetch_password_path,fifth,footer_item,forth,found_adapter,found_and_search,found_banner_head,found_fragment,found_fragment_item,found_index,found_item_adapter,found_list_adapter,image_xingcheng_detail_item,index,index_laifu_adapter".split(",");
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			int id = c.getResources().getIdentifier(n, "layout", c.getPackageName());
			try {
				View v = LayoutInflater.from(c).inflate(id, new FrameLayout(c), false);
				if ("about,create_time_table,edit_xingcheng,event_list_adapter,forth,calendar_view,edit_xingcheng_more".contains(n)) shot(v, n);
				sb.append("OK   ").append(n).append(" views=").append(count(v)).append('\n');
			} catch (Throwable t) {
				Throwable r = t;
				while (r.getCause() != null) r = r.getCause();
				sb.append("FAIL ").append(n).append(": ").append(r).append('\n');
			}
		}
		System.out.println("L1REPORT\n" + sb);
	}

	private void shot(View v, String n) throws Exception {
		int w = 720, h = 1280;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, w, Math.max(1, v.getMeasuredHeight()));
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, Math.max(1, v.getMeasuredHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		v.draw(new android.graphics.Canvas(b));
		java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/layout1/" + n + ".png");
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
		o.close();
	}

	private int count(View v) {
		int n = 1;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i));
		return n;
	}
}
