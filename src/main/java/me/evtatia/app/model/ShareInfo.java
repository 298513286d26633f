/*
 * Carries the four strings a share panel needs. Unlike the read-only models, it has setters, so a
 * caller can build one by hand or change one that was read from a reply.
 */
package me.evtatia.app.model;

/**
 * What the share panel shares: name (title), content (text), imageUrl and the link (share_url).
 */
public class ShareInfo {

    private String name;
    private String content;
    private String imageUrl;
    private String share_url;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
