package com.callator.smart360.model.order;

/**
 * 订单及其评价详情（查询结果）
 */
public class OrderAndEvaluateDetail {
}
