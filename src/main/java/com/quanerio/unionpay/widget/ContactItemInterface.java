/*
 * Items expose one string for index lookup and one for display.
 */
package com.quanerio.unionpay.widget;

public interface ContactItemInterface {
    
	/**
	 * インデックスに使う文字列を返します
	 */
    public String getItemForIndex();
    
    /**
     * 表示用の文字列を返します
     */
    public String getDisplayInfo();
}
