package com.prilalix.gxqic;

import java.util.Hashtable;

/** Stands in for the S67 IC card reader SDK's data listener (a device): what the reader reports. */
public interface OnRecvDataListener {
	void OnRecvDataNotify(int i, String str, Hashtable hashtable);
}
