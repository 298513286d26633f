/*
 * Derives layout sizes as fixed fractions of the screen sides from ScreenMetrics, through one
 * lazily created instance. They read this instance's own metrics, which are filled only after
 * setContext is called on it.
 */
package me.evtatia.app.util2;

public class LayoutDimens extends ScreenMetrics {
	private static LayoutDimens instance2;

	private LayoutDimens() {
		super();
	}

	public static LayoutDimens getDimens() {
		if (instance2 == null) {
			synchronized (LayoutDimens.class) {
				if (instance2 == null) {
					instance2 = new LayoutDimens();
				}
			}
		}

		return instance2;
	}

	/**
	 * The smaller side times 0.6; e.g. a 1080x1920 screen gives 648, a panel of 550.8, a half
	 * panel of 275.4 and margins of 27.54 and 55.08.
	 */
	public float getBaseSize() {
		int shortSide = getShortSide();
		int longSide = getLongSide();

		return (shortSide < longSide ? shortSide : longSide) * 0.6f;
	}

	public float getPanelSize() {
		return getBaseSize() * 0.85f;
	}
	
	public float getHalfPanelSize() {
		return getPanelSize() * 0.5f;
	}
	
	public float getSmallMargin(){
		return getPanelSize() * 0.05f;
	}
	
	public float getMargin(){
		return getPanelSize() * 0.1f;
	}

	public float getShortSideQuarter() {
		return getShortSide() * 0.25f;
	}

	public float getLongSideSmall() {
		return getLongSide() * 0.06f;
	}

	public float getLongSideMedium() {
		return getLongSide() * 0.08f;
	}

	public float getShortSideFifteenth() {
		return getShortSide() * 0.15f;
	}
}
