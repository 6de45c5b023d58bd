/*
 * Supplies grid cells for a list of FileItem entries. getView inflates or reuses a cell, shows the
 * item's name, highlights the cell whose position equals the selected position, and picks an icon
 * from the item's MimeTypeHelper category. The adapter keeps its own copy of the items, which
 * setItems replaces before refreshing the grid. Category icons load on first use and sit behind
 * soft references, so the runtime may drop them under memory pressure and they are reloaded when a
 * cell next needs them; the folder icon is held strongly instead.
 */
package com.renvivex.touchservice.filechoose.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.touchservice.R;
import com.renvivex.touchservice.filechoose.model.FileItem;
import com.renvivex.touchservice.filechoose.util.MimeTypeHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class FileGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FileItem> items;
	private BitmapDrawable folderIconDrawable;
	private int layoutResId;
	/**
	 * -1 leaves every cell unhighlighted, since adapter positions start at 0.
	 */
	private int selectedPosition;
	/**
	 * Each soft reference starts empty, so the first lookup for that category loads the drawable
	 * from resources.
	 */
	private SoftReference<BitmapDrawable> imageIconRef;
	private SoftReference<BitmapDrawable> videoIconRef;
	private SoftReference<BitmapDrawable> audioIconRef;
	private SoftReference<BitmapDrawable> apkIconRef;
	private SoftReference<BitmapDrawable> unknownIconRef;
	/**
	 * Cached child views of one cell, stored as the cell's tag so a recycled view skips the
	 * findViewById lookups.
	 */
	class GridViewHolder {
		FileItem item;
		RelativeLayout background;
		ImageView thumbnail;
		TextView filenameView;
	}

	public FileGridAdapter(Context context, List<FileItem> items) {
		// The given items are copied into this list, so later changes to the caller's list reach
		// the grid only through setItems.
		this.items = new ArrayList<FileItem>();
		this.selectedPosition = -1;
		this.imageIconRef = new SoftReference<BitmapDrawable>(null);
		this.videoIconRef = new SoftReference<BitmapDrawable>(null);
		this.audioIconRef = new SoftReference<BitmapDrawable>(null);
		this.apkIconRef = new SoftReference<BitmapDrawable>(null);
		this.unknownIconRef = new SoftReference<BitmapDrawable>(null);
		this.context = context;
		this.items.addAll(items);
		this.layoutResId = R.layout.file_retriever_filelist_gridview_item;
		this.inflater = LayoutInflater.from(context);
	}

	
	/**
	 * Only views inflated after this call use the new layout; recycled cells keep theirs, and the
	 * layout must contain the three ids getView looks up.
	 */
	public void setLayoutResId(int resId) {
		this.layoutResId = resId;
	}
	
	public void setItems(List<FileItem> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	
	/**
	 * No refresh happens here; the highlight moves when cells are next bound, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getItemAt(position);
	}

	public FileItem getItemAt(int position) {
		return this.items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder viewHolder = null;
		if(convertView == null) {
			// Passing the parent with attachToRoot false applies the grid's layout params while
			// leaving the grid to add the view.
			convertView = this.inflater.inflate(this.layoutResId, parent, false);
			
			viewHolder = new GridViewHolder();
			viewHolder.background = convertView.findViewById(R.id.file_browse_gridview_item_background_relativelayout);
			viewHolder.thumbnail = convertView.findViewById(R.id.file_browse_gridview_item_thumbnail);
			viewHolder.filenameView = convertView.findViewById(R.id.file_browse_gridview_item_filename_textview);
			convertView.setTag(viewHolder);
		}
		// Read back from the tag in both branches, so fresh and recycled cells are bound the same
		// way.
		viewHolder = (GridViewHolder)convertView.getTag();
		FileItem item = items.get(position);

		if (this.selectedPosition == position) {
			viewHolder.background.setBackgroundResource(R.drawable.file_browse_gridview_item_background);
		}
		else {
			// Resource 0 removes the background, clearing a highlight a recycled cell kept from an
			// earlier position.
			viewHolder.background.setBackgroundResource(0);
		}
		viewHolder.item = item;
		viewHolder.filenameView.setText(item.getName());
		MimeTypeHelper.Category category = MimeTypeHelper.getCategory(item);
		// Any category without its own case falls to the unknown icon.
		switch (category) {
		case IMAGE:
			viewHolder.thumbnail.setImageDrawable(getImageIcon());
			break;
		case AUDIO:
			viewHolder.thumbnail.setImageDrawable(getAudioIcon());
			break;
		case VIDEO:
			viewHolder.thumbnail.setImageDrawable(getVideoIcon());
			break;
		case APK:
			viewHolder.thumbnail.setImageDrawable(getApkIcon());
			break;
		case FOLDER:
			// Loaded once per adapter, then shared by every folder cell.
			if (this.folderIconDrawable == null) {
				folderIconDrawable = (BitmapDrawable) this.context.getResources().getDrawable(
						R.drawable.file_browse_icon_folder);
			}
			viewHolder.thumbnail.setImageDrawable(folderIconDrawable);
			break;
		default:
			viewHolder.thumbnail.setImageDrawable(getUnknownIcon());
			break;
		}
		return convertView;
	}

	private BitmapDrawable getImageIcon() {
		// get() returns null both before the first load and after the runtime clears the
		// reference; either way the icon is reloaded and a new reference stored. The cast requires
		// the resource to be a bitmap drawable.
		BitmapDrawable drawable = imageIconRef.get();
		if (drawable == null) {
			drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.file_browse_icon_image);
			imageIconRef = new SoftReference<BitmapDrawable>(drawable);
		}
		return drawable;
	}
	
	private BitmapDrawable getAudioIcon() {
		BitmapDrawable drawable = audioIconRef.get();
		if (drawable == null) {
			drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.file_browse_icon_music);
			audioIconRef = new SoftReference<BitmapDrawable>(drawable);
		}
		return drawable;
	}
	
	private BitmapDrawable getVideoIcon() {
		BitmapDrawable drawable = videoIconRef.get();
		if (drawable == null) {
			drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.file_browse_icon_video);
			videoIconRef = new SoftReference<BitmapDrawable>(drawable);
		}
		return drawable;
	}
	
	private BitmapDrawable getApkIcon() {
		BitmapDrawable drawable = apkIconRef.get();
		if (drawable == null) {
			drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.file_browse_icon_apk);
			apkIconRef = new SoftReference<BitmapDrawable>(drawable);
		}
		return drawable;
	}
	
	private BitmapDrawable getUnknownIcon() {
		BitmapDrawable drawable = unknownIconRef.get();
		if (drawable == null) {
			drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.file_browse_icon_unknow);
			unknownIconRef = new SoftReference<BitmapDrawable>(drawable);
		}
		return drawable;
	}

}
