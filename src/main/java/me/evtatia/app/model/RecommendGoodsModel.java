/*
 * Describes one recommended item: cover image and target url strings, a title, and three separate
 * double amounts for sale_money, play_money and market_price. No method relates the three amounts,
 * so callers must compute any comparison themselves, and a missing amount reads as 0.0.
 */
package me.evtatia.app.model;

public class RecommendGoodsModel {

    private String cover_img;
    private double sale_money;
    private double play_money;
    private String title;
    private String url;
    private double market_price;

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public double getSale_money() {
        return sale_money;
    }

    public void setSale_money(double sale_money) {
        this.sale_money = sale_money;
    }

    public double getPlay_money() {
        return play_money;
    }

    public void setPlay_money(double play_money) {
        this.play_money = play_money;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getMarket_price() {
        return market_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }
}
