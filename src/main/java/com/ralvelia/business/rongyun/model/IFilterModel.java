/*
 * Single-method contract through which a data model supplies its filter key.
 */
package com.ralvelia.business.rongyun.model;

/**
 * 自定义的数据model需要实现该接口
 * <br/>
 * 保证返回key值的唯一性，才能实现过滤功能
 *
 */
public interface IFilterModel {
    public String getFilterKey();
}
