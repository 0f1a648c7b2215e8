/*
 * Declares an empty class with no fields or methods.
 */
package com.bk;

public class MyActionFragment {
}
