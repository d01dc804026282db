/*
 * Stand-in for xUtils 2's @OnClick (no registry serves xUtils 2): marks a method taking a View
 * that ViewUtils.inject sets as the click listener of each view id given.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
