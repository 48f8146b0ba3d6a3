/*
 * Declares a public class that has no fields or methods.
 */
package com.ralrelix.funny.util.zhongyin;

public class HandlerUtil {

}
