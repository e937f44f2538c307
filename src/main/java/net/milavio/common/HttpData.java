/*
 * Plain holder for a response body plus untyped cookie and header tables.
 */
package net.milavio.common;

import java.util.Hashtable;

public class HttpData {
	public String content = "";
	public Hashtable cookies = new Hashtable();
	public Hashtable headers = new Hashtable();
}
