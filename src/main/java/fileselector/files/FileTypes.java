/*
 * Holds fixed extension lists per category and checks whether an extension belongs to the list
 * that FileSelectorConfig.fileType selects.
 */
package fileselector.files;

import fileselector.FileSelectorConfig;

import java.io.Serializable;

public class FileTypes implements Serializable {
	// 图片文件类型
	public static final String[] imageExtensions = {"png", "jpg", "bmp"};

	// 文本文件类型
	public static final String[] textExtensions = {"txt", "c", "cpp", "java", "xml"};

	// 音频文件类型
	public static final String[] audioExtensions = {"mp3", "m4a"};

	// 视频文件类型
	public static final String[] videoExtensions = {"mp4", "avi", "flv"};

	// constructor
	public FileTypes(){};

	// whether the extension belongs to the configured file type
	public static boolean isSupportedFile(String extension){
		// Matching is exact and case-sensitive, so callers pass lower-case extensions as
		// FileUtils.getExtension returns them; any fileType other than 1 to 4 uses
		// customExtensions.
		if(extension == null)return false;
		String[] refer = null;
		switch(FileSelectorConfig.fileType){
		case 1:
			refer = imageExtensions;
			break;
		case 2:
			refer = textExtensions;
			break;
		case 3:
			refer = audioExtensions;
			break;
		case 4:
			refer = videoExtensions;
			break;
		default:
			refer = FileSelectorConfig.customExtensions;
			break;
		}
		for(String each : refer){
			if(each.equals(extension))return true;
		}
		return false;
	}
}
