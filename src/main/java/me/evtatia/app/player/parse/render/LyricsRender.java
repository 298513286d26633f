/*
 * One lyric string with its width, offset and int indices for placing it.
 */
package me.evtatia.app.player.parse.render;

public final class LyricsRender {
    public int beatRenderIndex;
    public String data;
    public int lyricsOffsetWidth;
    public int lyricsRenderIndex;
    public int lyricsWidth;
}
