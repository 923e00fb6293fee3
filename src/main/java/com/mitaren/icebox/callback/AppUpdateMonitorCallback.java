/*
 * Methods a listener implements to hear of finished scans and app changes.
 */
package com.mitaren.icebox.callback;

public interface AppUpdateMonitorCallback {
	public void updateScanAppSuccess();
	public void updateChanged();
}
