// Stand-in for QQ Connect's error report.
package com.tencent.tauth;

public class UiError {
}
