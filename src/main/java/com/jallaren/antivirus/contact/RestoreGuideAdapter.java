/*
 * Supplies list rows for the restore guide, one per titleIds entry, each with the matching iconIds
 * entry as icon background plus the title string. Rows are recycled through a holder in the view
 * tag, so findViewById runs only when a new row is inflated.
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
 * 恢复向导适配器
 *
 */
class RestoreGuideAdapter extends BaseAdapter {
	final ContactRestoreGuide contactRestoreGuide;
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * 构造函数
	 * @param context 上下文Context
	 */
	public RestoreGuideAdapter(ContactRestoreGuide contactRestoreGuide, Context context) {
		this.contactRestoreGuide = contactRestoreGuide;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	public int getCount() {
		// getView indexes iconIds with the same positions, so iconIds must be at least this long.
		return contactRestoreGuide.titleIds.length;
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 获取恢复向导列表项的视图
	 * @return  convertView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		RestoreGuideItemHolder holder;
		
		if (convertView == null) {
			view = inflater.inflate(R.layout.contact_restore_guide_item, null);
			
			holder = new RestoreGuideItemHolder(contactRestoreGuide);
			holder.icon = (ImageView) view.findViewById(R.id.contact_restore_guide_item_icon);
			holder.title = (TextView) view.findViewById(R.id.contact_restore_guide_item_title);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (RestoreGuideItemHolder) view.getTag();
		}
		
		holder.icon.setBackgroundResource(contactRestoreGuide.iconIds[position]);
		holder.title.setText(contactRestoreGuide.titleIds[position]);
		// The row id is set to the title resource id, which stays tied to the content even when a
		// recycled view moves to another position.
		view.setId(contactRestoreGuide.titleIds[position]);
		
		return view;
		
	}
}
