/*
 * Plain public fields for one member bound to a box, read and written directly with no accessors.
 */
package com.callator.smart360.struct;

/**
 * 盒子绑定成员
 */
public class MemberStruct {
	public String photoUrl;
	/** 与孩子的关系，如"爸爸" */
	public String identifyType;
	public String mobile;
	public String comment;
	public boolean isAdmin;
}
