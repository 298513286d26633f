/*
 * Wraps a list of recommended goods together with a separate more_url string. The list stays null
 * when absent, and both are plain fields with direct accessors.
 */
package me.evtatia.app.model;

import java.io.Serializable;
import java.util.List;

public class RecommendGoods implements Serializable {

    private List<RecommendGoodsModel> recommend_goods;
    private String more_url;

    public List<RecommendGoodsModel> getRecommend_goods() {
        return recommend_goods;
    }

    public void setRecommend_goods(List<RecommendGoodsModel> recommend_goods) {
        this.recommend_goods = recommend_goods;
    }

    public String getMore_url() {
        return more_url;
    }

    public void setMore_url(String more_url) {
        this.more_url = more_url;
    }
}
