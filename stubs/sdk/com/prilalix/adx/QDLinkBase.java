package com.prilalix.adx;

/** Stands in for the audio-jack card reader SDK's base class (a device). */
public abstract class QDLinkBase {
	public abstract void start();

	public abstract void stop();
}
