/*
 * Contract for naming one item and preparing a list of items.
 */
package com.quanerio.unionpay.view;

import java.util.List;

/**
 * 
 * @describe 自定义的解析接口
 *
 */

public interface SelectNameList<T> {
	String getVoteName(T data);

	List<T> getInfo(List<T> list);
}
