/*
 * Binds storage volumes to list rows, showing each volume's label and icon and marking the row at
 * the selected position through the icon's selected state. It keeps the caller's list itself
 * rather than a copy, and only setSelectedPosition refreshes the list.
 */
package com.renvivex.touchservice.filechoose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.touchservice.R;
import com.renvivex.vcommons.storage.VolumeManager.StorageVolume;

import java.util.List;

public class StorageListAdapter extends BaseAdapter {
	private Context mContext;
	private List<StorageVolume> mItems;
	/**
	 * Starts at 0, so the first row shows as selected until a position is set.
	 */
	private int mSelectedPos;
	
	class StorageViewHolder {
		ImageView icon;
		TextView label;
	}

	public StorageListAdapter(Context context, List<StorageVolume> items) {
		mItems = items;
		mContext = context;
	}
	
	public void setItems(List<StorageVolume> items) {
		// Stores the reference without refreshing; rows change on the next notifyDataSetChanged,
		// which setSelectedPosition triggers.
		mItems = items;
	}
	
	public void setSelectedPosition(int position) {
		mSelectedPos = position;
		this.notifyDataSetChanged();
	}
	
    /**
     * Matches mount points, not display names; an empty list gives false.
     */
    public boolean hasItemNamed(String name){
    	boolean flag = false;
    	for(StorageVolume item : mItems) {
    		if (item.mountPoint.equals(name)) {
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getItemAt(position);
	}

	public StorageVolume getItemAt(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StorageViewHolder viewHolder = null;
		
		StorageVolume item = mItems.get(position);
		if (convertView == null) {			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_browse_storage_listview_item, null);
			viewHolder = new StorageViewHolder();
			viewHolder.icon = convertView.findViewById(R.id.file_browse_storage_item_background);
			viewHolder.label = convertView.findViewById(R.id.file_browse_storage_item_textview);
			
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (StorageViewHolder) convertView.getTag();
		}
		// The volume's index field is passed directly as a drawable resource id.
		viewHolder.icon.setImageResource(item.index);
		viewHolder.label.setText(item.displayName);
		
		if (this.mSelectedPos == position) {
			// The highlight is carried by the icon's selected state rather than a background
			// change.
			viewHolder.icon.setSelected(true);
		}
		else {
			viewHolder.icon.setSelected(false);
		}

		return convertView;
	}

}
