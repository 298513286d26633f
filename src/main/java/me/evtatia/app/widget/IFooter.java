/*
 * State codes and callbacks a loader uses to report paging results.
 */
package me.evtatia.app.widget;

public interface IFooter {
	int STATE_IDEL = 0;
	int STATE_LOADING = 1;
	int STATE_FINISHED = 2;
	int STATE_ALL = 3;
	int STATE_FAILED = 4;

	void onFaile();

	void finish();

	void finishAll();
}
