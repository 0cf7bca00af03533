/*
 * Sticker content built on image content: the superclass keeps width and height, the sticker image
 * goes in the inherited url, and an id, a cover URL, and a game type and value are added.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

public class MsgStickerContent extends MsgImageContent {
    private String id;
    private String coverUrl;
    private int gameType;
    private String gameValue;

    public MsgStickerContent(String id, String url, String coverUrl, int width, int height, int gameType, String gameValue) {
        super(width, height);
        this.id = id;
        setUrl(url);
        this.coverUrl = coverUrl;
        this.gameType = gameType;
        this.gameValue = gameValue;
    }

    public int getGameType() {
        return gameType;
    }

    public String getGameValue() {
        return gameValue;
    }
}
