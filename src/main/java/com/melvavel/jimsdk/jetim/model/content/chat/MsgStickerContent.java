package com.melvavel.jimsdk.jetim.model.content.chat;

/**
 * A sticker message: the sticker's id, picture (url, coverUrl) and size; a game sticker carries
 * its game type (1 die, 2 rock-paper-scissors) and the value rolled instead.
 */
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
