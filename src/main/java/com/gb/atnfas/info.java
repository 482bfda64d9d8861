/*
 * Plain mutable holder of public fields; nothing in it checks or derives values.
 */
package com.gb.atnfas;

public class info {
	public String title;
	public String body;
	public long timestamp;
	public String footer;
	public String link;
	public int version;
	public int status;
	
}
