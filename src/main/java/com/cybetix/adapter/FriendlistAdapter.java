/*
 * Binds a list of Friend objects to rows that show a name and an avatar. getView reuses row views
 * through a ViewCache held in the view tag and sets a default icon. loadAvatar then shows the
 * avatar from the cache directory, or downloads it into that directory on a background thread
 * first. Each icon's tag holds the image path that icon should show, so a download that finishes
 * after its row was recycled for another friend leaves the newer image in place.
 */
package com.cybetix.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetix.R;
import com.cybetix.bean.Friend;
import com.cybetix.utils.MD5Util;
import com.cybetix.utils.StreamTool;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

public class FriendlistAdapter extends BaseAdapter {
	/**
	 * Prefix for avatar downloads; the friend's imagepath is appended unchanged.
	 */
	private static final String AVATAR_PATH = "http://www.jobsite.example/Upload/personAvatar/";
	private LayoutInflater inflater;
	private List<Friend> items;
	private int resource;
	/**
	 * Directory for downloaded avatars; each file is named by the MD5 of its full URL plus the
	 * original extension.
	 */
	private File cache;

	public FriendlistAdapter(Context context, List<Friend> items, int resource, File cache) {
		this.items = items;
		this.resource = resource;
		this.cache = cache;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private final class ViewCache {
		public ImageView friendicon;
		public TextView friendname;

		public ViewCache(ImageView friendicon, TextView friendname) {
			this.friendicon = friendicon;
			this.friendname = friendname;
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Row ids are simply the positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			viewCache = new ViewCache((ImageView) convertView.findViewById(R.id.friendicon),
					(TextView) convertView.findViewById(R.id.friendname));
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		Friend friend = items.get(position);
		viewCache.friendname.setText(friend.name);
		// Reset before loading, so a recycled row never keeps the previous friend's avatar while
		// this one loads.
		viewCache.friendicon.setImageResource(R.drawable.user_icon);
		viewCache.friendicon.setTag(friend.imagepath);
		// A path without a dot has no extension to build the cache name from, so that row keeps
		// the default icon.
		if (friend.imagepath != null && friend.imagepath.lastIndexOf(".") >= 0) {
			loadAvatar(viewCache.friendicon, friend.imagepath);
		}
		return convertView;
	}

	/** Shows the cached avatar, downloading it into the cache first when it is not there. */
	private void loadAvatar(final ImageView icon, final String imagepath) {
		final String url = AVATAR_PATH + imagepath;
		// For imagepath "a/b.jpg" the name is the 32-digit hex MD5 of the URL followed by ".jpg";
		// hashing keeps the slash out of the file name.
		final File file = new File(cache, MD5Util.MD5(url) + imagepath.substring(imagepath.lastIndexOf(".")));
		if (file.exists()) {
			icon.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			return;
		}
		new Thread() {
			public void run() {
				try {
					byte[] data = StreamTool.read(new URL(url).openStream());
					// The file is written completely before the post below, so the decode reads
					// whole data, and later rows find it through exists().
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					icon.post(new Runnable() {
						public void run() {
							// Compared with the tag set in getView; if the row now shows another
							// friend, this image is skipped but stays cached for later.
							if (imagepath.equals(icon.getTag())) {
								icon.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
