/*
 * Feeds a list with one row per string resource id in the guide's titleIds array, inflating the
 * item layout only for new rows and keeping the title view in a holder stored as the view tag.
 * Each row shows its title, takes that resource id as its view id, and is drawn white, except the
 * change-password row, which turns gray while the guide's userName is empty.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mymobileprotection20.R;

/**
 * AccountAdmin的适配器
 *
 */
class AccountAdminGuideAdapter extends BaseAdapter {
	/**
	 * Guide whose titleIds and userName are read on every getCount and getView call, so changes to
	 * them show after the list redraws.
	 */
	final AccountAdminGuide accountAdminGuide;
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * 构造函数
	 * @param context 上下文Context
	 */
	public AccountAdminGuideAdapter(AccountAdminGuide accountAdminGuide, Context context) {
		this.accountAdminGuide = accountAdminGuide;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	public int getCount() {
		return accountAdminGuide.titleIds.length;
	}
	
	/**
	 * Returns the position itself, boxed, not the title id.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 获取AccountAdmin列表项的视图
	 * @return  convertView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AccountAdminItemHolder holder;
		
		if (convertView == null) {
			view = inflater.inflate(R.layout.account_admin_guide_item, null);
	
			holder = new AccountAdminItemHolder(accountAdminGuide);
			
			holder.title = (TextView) view.findViewById(R.id.account_admin_guide_item_title);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AccountAdminItemHolder) view.getTag();
		}
		
		// Recycled rows pass through here too, so the color is set on every path below; otherwise
		// a gray row could be reused for a different title and stay gray.
		holder.title.setText(accountAdminGuide.titleIds[position]);
		view.setId(accountAdminGuide.titleIds[position]);
		
		if (view.getId() == R.string.label_change_password) {
			if (TextUtils.isEmpty(accountAdminGuide.userName)) {
				holder.title.setTextColor(Color.GRAY);
			} else {
				holder.title.setTextColor(Color.WHITE);
			}
		} else {
			holder.title.setTextColor(Color.WHITE);
		}
		
		return view;
		
	}
}
