// Stand-in for the China Mobile music SDK's result callback.
package com.cmsc.cmmusic.common;

public interface CMMusicCallback<T> {

	public void operationResult(T result);
}
