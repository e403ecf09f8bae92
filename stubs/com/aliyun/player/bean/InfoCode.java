/*
 * Stand-in for the player SDK's info event codes.
 */
package com.aliyun.player.bean;

public enum InfoCode {
	CurrentPosition
}
