/*
 * Model holding four arrays of AdvertisementType under the names start, slide, banner and embed;
 * each stays null until set.
 */
package me.evtatia.app.model;

/**
 * 广告类型
 *
 */
public class Advertisement {

	private AdvertisementType[] start;
	private AdvertisementType[] slide;
	private AdvertisementType[] banner;
	private AdvertisementType[] embed;

	public AdvertisementType[] getStart() {
		// Getters and setters pass the array reference straight through, so changes to a returned
		// array show in this object.
		return start;
	}

	public void setStart(AdvertisementType[] start) {
		this.start = start;
	}

	public AdvertisementType[] getSlide() {
		return slide;
	}

	public void setSlide(AdvertisementType[] slide) {
		this.slide = slide;
	}

	public AdvertisementType[] getBanner() {
		return banner;
	}

	public void setBanner(AdvertisementType[] banner) {
		this.banner = banner;
	}

	public AdvertisementType[] getEmbed() {
		return embed;
	}

	public void setEmbed(AdvertisementType[] embed) {
		this.embed = embed;
	}

}
