/*
 * Mutable static settings shared by the whole selector for the life of the process. Each
 * FileSelectorActivity launch overwrites rootPath, selectMode and fileType. The nested Options and
 * IconRes hold display choices and the Android built-in drawables used for each row kind.
 */
package fileselector;

import com.calmetro.evtatia.R;

/**
 * The settings of the running file selector, read by FileUtils, FileTypes and FileListAdapter;
 * FileSelectorActivity sets them from the caller's fileselector.config.FileSelectorConfig.
 */
public class FileSelectorConfig {
	/** The list never goes above this folder. */
	public static String rootPath = "/";
	/** -1 no filter; 1 images, 2 text, 3 audio, 4 video; anything else customExtensions. */
	public static int fileType = -1;
	/**
	 * Used when fileType is none of -1, 1, 2, 3 or 4 (FileSelectorActivity sets 0). Entries carry
	 * no leading dot because the activity strips it.
	 */
	public static String[] customExtensions = {};
	/** true: show only files of fileType; false: hide them. */
	public static boolean acceptMode = true;
	/** 20: only files can be picked; 10: only folders; anything else both. */
	public static int selectMode = 20;

	public static class Options {
		public static boolean showHidden = false;
	}

	public static class IconRes {
		public static int backIcon = android.R.drawable.ic_menu_revert;
		public static int folderIcon = android.R.drawable.ic_menu_more;
		public static int audioIcon = android.R.drawable.ic_lock_silent_mode_off;
		public static int videoIcon = android.R.drawable.ic_media_play;
		public static int imageIcon = android.R.drawable.ic_menu_gallery;
		public static int textIcon = android.R.drawable.ic_menu_edit;
		public static int fileIcon = android.R.drawable.ic_menu_agenda;
		public static int textColor = android.R.color.black;
	}
}
