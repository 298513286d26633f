/*
 * Lists the playback modes, each with an index equal to its declaration order, a display name, a
 * type and a c2dxType code.
 */
package me.evtatia.app.player.decorate.multipleRows;

public enum PlayMode {

	MODE_LISTENR(0,"试听模式",2,2),
	MODE_PRACTICE(1,"练习模式",1,3 ),
	MODE_SCORE(2,"评分模式",0,0 ),
	MODE_REPLAY(3,"回放模式",3,4 ),
	MODE_STEPPING(4,"弹错等待",4,5 );

	public int index;
	public String name;
	public int type;
	public int c2dxType;

	PlayMode(int index, String name, int type, int c2dxType) {
		this.index = index;
		this.name = name;
		this.type = type;
		this.c2dxType = c2dxType;
	}
}
