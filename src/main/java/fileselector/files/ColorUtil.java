/*
 * Reads a color by resource id through the older Resources.getColor call.
 */
package fileselector.files;

import android.content.Context;

public class ColorUtil {
	
	/**
	 * 获取颜色值
	 */
	@SuppressWarnings("deprecation")
	public static int getColor(Context mContext, int resId) {
		return mContext.getResources().getColor(resId);
	}

}
