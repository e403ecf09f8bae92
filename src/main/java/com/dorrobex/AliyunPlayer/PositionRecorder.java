/*
 * Mutable holder of four public int fields, x, y, w and h, with no behavior.
 */
package com.dorrobex.AliyunPlayer;

public class PositionRecorder {
	public int x;
	public int y;
	public int w;
	public int h;
}
