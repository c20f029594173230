package com.tencent.tauth;

/**
 * Stands in for the QQ sign-in SDK's error report. The stand-in sign-in never fails, so none is
 * ever made.
 */
public class UiError {
}
