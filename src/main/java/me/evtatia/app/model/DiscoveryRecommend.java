/*
 * Groups a goods recommendation object with a list of albums and a list of simple user entries.
 * None is initialized, so each stays null until it is set or parsed.
 */
package me.evtatia.app.model;

import java.util.List;

public class DiscoveryRecommend {

    private RecommendGoods goods_list;
    private List<Album> album_list;
    private List<UserSimpleInfo> user_list;

    public RecommendGoods getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(RecommendGoods goods_list) {
        this.goods_list = goods_list;
    }

    public List<Album> getAlbum_list() {
        return album_list;
    }

    public void setAlbum_list(List<Album> album_list) {
        this.album_list = album_list;
    }

    public List<UserSimpleInfo> getUser_list() {
        return user_list;
    }

    public void setUser_list(List<UserSimpleInfo> user_list) {
        this.user_list = user_list;
    }


}
