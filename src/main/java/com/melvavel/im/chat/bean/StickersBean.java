/*
 * Mutable model of a sticker with id, image url, cover url, digest, dimensions, size, and a game
 * type and value. MyLikeEmojiAdapter compares the id against reserved values to pick built-in
 * icons and otherwise loads coverUrl. The fields from digest through size match those of
 * StickersCollectAddApi.
 */
package com.melvavel.im.chat.bean;

public class StickersBean {
    /**
     * The reserved values "-99", "-10001" and "-10002" mark entries that MyLikeEmojiAdapter draws
     * as platform icons instead of loading coverUrl.
     */
    private String id;
    private String url;
    private String coverUrl;
    private String digest;
    private int width;
    private int height;
    /**
     * A long, matching the type taken by StickersCollectAddApi.setSize.
     */
    private long size;
    private int gameType;
    private String gameValue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getGameValue() {
        return gameValue;
    }

    public void setGameValue(String gameValue) {
        this.gameValue = gameValue;
    }
}
