/*
 * Supplies list rows for the contact guide: the row count comes from guideItems, while each row's
 * icon and title come from iconIds and titleIds at the same position. Inflated rows keep their
 * icon and title views in a holder set as the view tag, so recycled rows skip the lookups.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mymobileprotection20.R;

/**
 * contact的适配器类
 *
 */
class ContactGuideAdapter extends BaseAdapter {
	final ContactGuide contactGuide;
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * 构造函数
	 * @param context 上下文Context
	 */
	public ContactGuideAdapter(ContactGuide contactGuide, Context context) {
		this.contactGuide = contactGuide;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	public int getCount() {
		// iconIds and titleIds must each have at least guideItems.length entries, because getView
		// indexes them with every position below this count.
		return contactGuide.guideItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取contact向导列表项的视图
	 * @return  convertView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		GuideItemHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout parameters declared on the item's root
			// element.
			view = inflater.inflate(R.layout.contact_guide_item, null);
			holder = new GuideItemHolder(contactGuide);
			holder.icon = (ImageView) view.findViewById(R.id.contact_guide_item_icon);
			holder.title = (TextView) view.findViewById(R.id.contact_guide_item_title);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GuideItemHolder) view.getTag();
		}
		
		holder.icon.setBackgroundResource(contactGuide.iconIds[position]);
		holder.title.setText(contactGuide.titleIds[position]);
		view.setId(contactGuide.titleIds[position]);
		
		return view;
	}
}
