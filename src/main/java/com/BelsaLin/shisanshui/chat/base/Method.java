/*
 * Contract for a named command: takes parameter and callback strings, returns a string.
 */
package com.BelsaLin.shisanshui.chat.base;

/**
 * 接口层,各功能实现层实现之,并注册到module
 **/
public interface Method 
{
	public String Execute(String parameter, String callback);
}
