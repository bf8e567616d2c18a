package com.lorlezo.gameopt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.model.GameInfo;
import com.lorlezo.gameopt.device.ConfigLoader;
import com.lorlezo.gameopt.whitelist.GameDbManager;

/**
 * Grid adapter over the installed rows of the game DB. setup must run before any view is built,
 * because inflater stays null until then.
 */
public class TabGameItemAdapter extends BaseAdapter {
	
	private static String TAG = "TabGameItemAdapter";
	
	private Context context = null;
	private LayoutInflater inflater = null;
	private int itemWidth = 0;
	
	public void setup(Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		// Three square tiles per row: the screen width minus 32dp, divided by 3. For example,
		// 1080px minus 96px gives 328px.
		itemWidth = (ConfigLoader.getScreenWidth() - ConfigLoader.dpToPx(32)) / 3;
	}

	@Override
	public int getCount() {
		// Count and items both come from installed rows, so positions 0..count-1 map to getGame
		// ordinals.
		return GameDbManager.getInstance().getInstalledCount();
	}

	@Override
	public Object getItem(int position) {
		return GameDbManager.getInstance().getGame(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {		
			View ret = null;
			
			GameInfo info = GameDbManager.getInstance().getGame(position);
			if (null == info) {
				// A position with no installed row gets no view.
				return null;
			}
			
			if (null == convertView) {
				ret = inflater.inflate(R.layout.tab_game_item, parent, false);
				// Only newly inflated views are sized here. Recycled views keep the size they were
				// given.
				ConfigLoader.setViewWidth(ret, itemWidth);
				ConfigLoader.setViewHeight(ret, itemWidth);
			} else {
				ret = convertView;
			}
			
			holder = (ViewHolder)(ret.getTag());
			// The holder is made once per view and kept in its tag, so the findViewById lookups
			// run only on first use.
			if (null == holder) {
				holder = new ViewHolder();
				ret.setTag(holder);
				holder.name = (TextView) ret.findViewById(R.id.tvName);
				holder.icon = (ImageView) ret.findViewById(R.id.imgIcon);
			}
			
			holder.name.setText(info.name);
			holder.icon.setImageDrawable(ConfigLoader.getAppIcon(info.packageName));
			
			return ret;
		} catch(Exception e) {
			Log.e(TAG, "Exception: " + e.toString());
		}
		return null;
	}

}
