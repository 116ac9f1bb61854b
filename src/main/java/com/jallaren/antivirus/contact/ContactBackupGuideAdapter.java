/*
 * Supplies list rows for the backup guide, one per entry in its titleIds array, each showing the
 * icon from iconIds at the same index as its background and the title string. Row views are
 * recycled through a holder kept in the view tag, so the icon and title lookups happen only once
 * per inflated view.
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
 * 备份向导适配器类
 *
 */
class ContactBackupGuideAdapter extends BaseAdapter {
	final ContactBackupGuide contactBackupGuide;
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * 构造函数
	 * @param context  上下文Context
	 */ 
	public ContactBackupGuideAdapter(ContactBackupGuide contactBackupGuide, Context context) {
		this.contactBackupGuide = contactBackupGuide;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	public int getCount() {
		// iconIds must be at least as long as titleIds, since getView indexes both with the same
		// position.
		return contactBackupGuide.titleIds.length;
	}
	
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取备份向导列表项的视图
	 * @return  convertView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		BackupGuideItemHolder holder;
		
		if (convertView == null) {
			view = inflater.inflate(R.layout.contact_backup_guide_item, null);
			
			holder = new BackupGuideItemHolder(contactBackupGuide);
			holder.icon = (ImageView) view.findViewById(R.id.contact_backup_guide_item_icon);
			holder.title = (TextView) view.findViewById(R.id.contact_backup_guide_item_title);
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (BackupGuideItemHolder) view.getTag();
		}
		
		holder.icon.setBackgroundResource(contactBackupGuide.iconIds[position]);
		holder.title.setText(contactBackupGuide.titleIds[position]);
		// The row's id becomes the title resource id, so a row can be told apart by id instead of
		// by position.
		view.setId(contactBackupGuide.titleIds[position]);
		
		return view;
		
	}
}
