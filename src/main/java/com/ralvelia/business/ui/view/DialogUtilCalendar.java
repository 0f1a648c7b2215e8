/*
 * Declares one package-visible Calendar field and has no methods.
 */
package com.ralvelia.business.ui.view;

import java.util.Calendar;

public class DialogUtilCalendar { 
	
	Calendar calendar;
}
