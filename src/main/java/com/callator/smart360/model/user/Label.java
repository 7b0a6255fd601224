package com.callator.smart360.model.user;

/**
 * 用户标签（服务器返回的标签列表项）
 */
public class Label {
}
