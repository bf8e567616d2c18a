package com.lorlezo.gameopt.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one tile's name and icon views. It is stored as the tile view's tag.
 */
class ViewHolder {
	public TextView name;
	public ImageView icon;
}
