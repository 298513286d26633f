package me.evtatia.app.imagecache;

/**
 * Holds one finished download: body bytes, reported length, URL, file name, type.
 */
public class DownloadResult {
    public byte[] data; // 下载的文件内容
    public int length; // 文件大小
    public String url; // 文件的下载地址
    public String fileName; // 文件名
    public String contentType;
}
