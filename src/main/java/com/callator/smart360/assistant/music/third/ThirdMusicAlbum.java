/*
 * An album record with plain getters and setters, filled from JSON by field name. Identity rests
 * on id alone, through equals and hashCode, so collections can drop duplicates across pages.
 * toString prints only the id and name.
 */
package com.callator.smart360.assistant.music.third;

import java.io.Serializable;

/**
 * An album of a music source (Gson, field names are the JSON keys). totalCount is the number of
 * albums of the whole query, for paging. Two albums are equal when their ids are.
 */
public class ThirdMusicAlbum implements Serializable {

    private String id;
    private String categoryId;
    private String name;
    private String artist;
    private String desc;
    private String picUrl;
    private int playCount;
    private int includeAudioCount;
    private int favoriteCount;
    /**
     * This count belongs to the whole query rather than to this album, so every album of one reply
     * is expected to carry the same value.
     */
    private int totalCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getIncludeAudioCount() {
        return includeAudioCount;
    }

    public void setIncludeAudioCount(int includeAudioCount) {
        this.includeAudioCount = includeAudioCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An album with a null id equals no other object, only itself, even another album with a
        // null id.
        if (!(o instanceof ThirdMusicAlbum) || id == null) {
            return false;
        }
        return id.equals(((ThirdMusicAlbum) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals, since null-id albums
        // equal only themselves.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "ThirdMusicAlbum{id=" + id + ", name=" + name + "}";
    }
}
