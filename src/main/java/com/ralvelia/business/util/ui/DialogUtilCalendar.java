/*
 * Holds one package-visible Calendar field, never assigned here, and no methods.
 */
package com.ralvelia.business.util.ui;

import java.util.Calendar;

public class DialogUtilCalendar {
	Calendar calendar;
}
