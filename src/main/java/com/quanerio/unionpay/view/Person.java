/*
 * Plain mutable holder pairing a public name with an age.
 */
package com.quanerio.unionpay.view;

public class Person {
	public String name;
	public int age;
}
