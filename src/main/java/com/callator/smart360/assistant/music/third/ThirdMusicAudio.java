/*
 * Plain data holder for one track as decoded from a music source's JSON, carried between screens
 * through Java serialization. Each field has a getter and a setter and nothing is checked, so any
 * field may be null or zero when the JSON lacks it. Identity rests on id alone: equals and
 * hashCode both read only that field, so two objects from different requests that share an id
 * count as the same track in sets and list lookups.
 */
package com.callator.smart360.assistant.music.third;

import java.io.Serializable;

/**
 * A track of a music source (Gson, field names are the JSON keys). duration is in seconds and
 * fileSize in bytes; totalCount is the number of tracks of the whole album, for paging. Two
 * tracks are equal when their ids are.
 */
public class ThirdMusicAudio implements Serializable {

    /**
     * This is the only field that equals and hashCode read. Changing it while the object is in a
     * HashSet, or is a HashMap key, leaves it filed under the old hash, where lookups no longer
     * find it.
     */
    private String id;
    private String albumId;
    private String albumName;
    private String categoryId;
    private String name;
    private String intro;
    private String artist;
    private String picUrl;
    private String playUrl;
    private int duration;
    private long playCount;
    private long favoriteCount;
    private long commentCount;
    private long downloadCount;
    private long fileSize;
    private int totalCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public long getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(long favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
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
        // A null id makes this track unequal to every other object, even another track with a null
        // id; only the same instance matches, through the check above. The instanceof test also
        // returns false for a null argument.
        if (!(o instanceof ThirdMusicAudio) || id == null) {
            return false;
        }
        return id.equals(((ThirdMusicAudio) o).id);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0, which stays consistent with equals because such tracks only equal
        // themselves. For example, tracks with id "42" named "A" and "B" are equal and share one
        // hash.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Prints only id and name, leaving out the URLs and the counts.
        return "ThirdMusicAudio{id=" + id + ", name=" + name + "}";
    }
}
