/*
 * Lazy singleton factory that holds one IMPLQDDriver. Each createIQDDrivce call also publishes the
 * driver to QDDrveSo.iQDDriver, and onDestroy drops it so the next call creates a new driver.
 */
package com.prilalix.qdpayplugin.ui.view;

/** Hands out the one card reader driver, IMPLQDDriver. */
public class QDDriverFactory {
	private static QDDriverFactory instance;
	private IQDDriver driver;

	public static synchronized QDDriverFactory getInstance() {
		if (instance == null) {
			instance = new QDDriverFactory();
		}
		return instance;
	}

	public IQDDriver createIQDDrivce() {
		if (driver == null) {
			driver = new IMPLQDDriver();
		}
		QDDrveSo.iQDDriver = driver;
		return driver;
	}

	public void onDestroy() {
		driver = null;
	}
}
