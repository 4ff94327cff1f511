package vpos.apipackage;

import com.prilalix.gxqic.ConvertTools;
import com.prilalix.gxqic.PinBlock;

/**
 * Stands in for the payment board's PIN pad (a device): from the PIN and PAN (ASCII bytes) it
 * writes the DES-encrypted ISO 9564 format-0 PIN block into the first 8 bytes of out.
 */
public class Pci {

	public static int Lib_PciGetPinEx(byte keyIndex, byte minLen, byte[] pin, byte[] pan, byte mode, byte[] out) {
		String p = ConvertTools.ASCIIToStr(ConvertTools.bytesToHexStr(pin));
		if (p.length() < minLen || p.length() > 12) {
			return -1;
		}
		byte[] block = PinBlock.block(p, new String(pan));
		System.arraycopy(block, 0, out, 0, block.length);
		return 0;
	}
}
