/*
 * Declares a class with no fields, constructors or methods.
 */
package com.ralvelia.business.util.ui;

public class MyPhotoSelectDialog {
}
