/*
 * Callback run once Weibo authorization and token storage finish.
 */
package com.ralrelix.funny.sina;

public interface SinaOperate
{
	public void operate();
}
