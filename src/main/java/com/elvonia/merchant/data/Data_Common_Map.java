/*
 * Serializable holder that pairs an int id with a name.
 */
package com.elvonia.merchant.data;

import java.io.Serializable;

public class Data_Common_Map implements Serializable{
	private static final long serialVersionUID = 1L;
	/** id和名字 */
	public int id;
	public String name;
}
