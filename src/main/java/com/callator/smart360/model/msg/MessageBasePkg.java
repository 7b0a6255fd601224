/*
 * Serializable message record with id, type, title, intro, creation time and user id, all exposed
 * as plain get/set properties. Equality and hashing look at the id alone.
 */
package com.callator.smart360.model.msg;

import java.io.Serializable;

/**
 * 站内信基本信息；type为数字串：1推送 2-4其他 5优惠券
 */
public class MessageBasePkg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String title;
	private String contentIntro;
	private long createTime;
	/**
	 * Boxed Integer so the user id can be absent (null).
	 */
	private Integer userId;

	public MessageBasePkg() {
	}

	public MessageBasePkg(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentIntro() {
		return contentIntro;
	}

	public void setContentIntro(String contentIntro) {
		this.contentIntro = contentIntro;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 * 同一ID即同一条消息
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A message without an id equals only itself, because the null-id check comes after the
		// identity test. Two id-less copies are unequal even though both hash to 0.
		if (!(o instanceof MessageBasePkg) || id == null) {
			return false;
		}
		return id.equals(((MessageBasePkg) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
