/*
 * Stand-in for the QQ Connect SDK's error value (com.tencent.tauth.UiError); the app only names the type.
 */
package com.tencent.tauth;

/**
 * No fields here, unlike QQ Connect's errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
