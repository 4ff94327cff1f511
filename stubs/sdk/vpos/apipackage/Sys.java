package vpos.apipackage;

/** Stands in for the payment board's system calls (a device): power and serial port always succeed. */
public class Sys {
	public static String comPath = "";

	public static int Lib_PowerOn() {
		return 0;
	}

	public static int Lib_SetComPath(String path) {
		comPath = path;
		return 0;
	}

	public static int Lib_GetVersion(byte[] version) {
		version[0] = 1;
		return 0;
	}
}
