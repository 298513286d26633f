/*
 * Carries a progress value and whether to show it; the int constructor derives that flag.
 */
package me.evtatia.app.event;

public class UpdateProgressEvent {
	int progress = 0;
	boolean showIt = false;
	
	public UpdateProgressEvent(boolean showIt) {
		super();
		this.showIt = showIt;
	}
	
	public UpdateProgressEvent(int progress) {
		super();
		this.progress = progress;
		// Shown only for 1 to 100: progress 0 or 101 leaves showIt false, while 50 sets it true.
		if(progress>0&&progress<=100)
			showIt = true;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public boolean isShowIt() {
		return showIt;
	}
	public void setShowIt(boolean showIt) {
		this.showIt = showIt;
	}
	

}
