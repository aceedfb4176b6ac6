package com.tencent.tauth;

// Stand-in for the QQ SDK's error answer; the sign-in stand-in signs in every time, so it gives none.
public class UiError {
	public String errorMessage;
}
