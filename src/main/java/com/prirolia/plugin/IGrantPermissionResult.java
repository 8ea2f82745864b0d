package com.prirolia.plugin;

/**
 * Notify Unity if grant permission success.
 */
public interface IGrantPermissionResult {

	/**
	 * Return a signal to GM.
	 * @param success:
	 *     0 grant success, -1 grant failed.
	 */
	public void RequestPermissionResult(int success);
}
