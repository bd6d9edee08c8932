/*
 * Orders strings first by length and then lexically, ascending or descending according to the
 * state flag.
 */
package org.cocos2d.utils;

import java.util.Comparator;

public class StringSort implements Comparator<String> {

	
	/**
	 * 正序
	 */
	public final static int UP = 1;
	
	/**
	 * 倒序
	 */
	public final static int DOWM = -1;
	
	private int state;
	
	public StringSort(int state) {
		this.state = state;
	}
	
	/**
	 * Shorter strings come first, and equal-length strings go in lexical order. For example,
	 * ("ab", "c") gives UP, so "c" is placed before "ab".
	 */
	private int sortUp(String lhs,String rhs)
	{
		int result = DOWM;
		
		if(lhs.length()>= rhs.length())
		{
			if(lhs.length() > rhs.length())
				result = UP;
			else if(lhs.compareTo(rhs) >= 0)
			{
				result = lhs.compareTo(rhs) > 0 ?UP:0;
			}
		}
		return result;
	}
	
	/**
	 * Mirrors sortUp: longer strings come first, and equal-length strings go in reverse lexical
	 * order.
	 */
	private int sortDown(String lhs,String rhs)
	{
		//返回1 互换位置
		int result = UP;
		//result 0 不互换
		
		if(lhs.length()>= rhs.length())
		{
			if(lhs.length() > rhs.length())
				result = DOWM;
			else if(lhs.compareTo(rhs) > 0)
			{
				result = DOWM;
			}else if(lhs.compareTo(rhs) >= 0)
			{
				result = 0;
			}
		}
		return result;
	}
	
	@Override
	public int compare(String object1, String object2) {
		
		// Any state other than DOWM, not only UP, sorts ascending.
		if(state == DOWM)
			return sortDown(object1,object2);
		else
			return sortUp(object1,object2);
	}

}
