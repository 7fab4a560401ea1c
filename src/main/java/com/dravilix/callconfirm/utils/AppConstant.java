/*
 * Two timing values: a 60,000 total and a 1,000 step, giving sixty steps.
 */
package com.dravilix.callconfirm.utils;

public class AppConstant {

	public static final int TOTAL_DURATION = 60*1000;
	public static final int INTERVEL = 1000;
}
