/*
 * Static helpers that convert between hex strings, bytes, ints and text, with no shared state.
 * strToHexByte and bytesToHexStr form a pair, ASCIIToStr chains strToHexByte, GetString and
 * GetStringValue, and ToUInt16 goes from bytes to hex text to HexToInt.
 */
package com.prilalix.gxqic;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

/**
 * @ClassName: ConvertTools
 * @Description: 各种格式的转化
 *
 */
public class ConvertTools {
	
	
	public static byte[] strToHexByte(String asciiString) {
		if (asciiString != null && !asciiString.equals("")) {
			asciiString = asciiString.toUpperCase();
			// Each pair of characters becomes one byte, so an odd last character is dropped;
			// "0a1F" becomes "0A1F" and then {0x0A, 0x1F}.
			byte[] hexBytes = new byte[asciiString.length() / 2];
			int p = 0;

			char[] chars = asciiString.toCharArray();
			for (int i = 0; i < hexBytes.length; i++) {
				hexBytes[i] = (byte) (charToByte(chars[p]) << 4 | charToByte(chars[p + 1]));
				p += 2;
			}
			return hexBytes;
		} else {
			return null;
		}

	}

	private static byte charToByte(char c) {
		// A character's position in the table is its digit value, which is why the caller
		// uppercases the input first.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	// 将二进制转换为十六进制字符输出
	public static String bytesToHexStr(byte[] bytes) {
		String str = "";
		if (bytes != null) {
			for (int i = 0; i < bytes.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
				// byte 0x0A gives 266, then "10a", then "0a"; the output is lowercase.
				str += Integer.toString((bytes[i] & 0xFF) + 0x100, 16)
						.substring(1);
			}
		}
		return str;
	}

	public static String byteToBase64String(byte[] source) {
		return null;
	}

	/**
	 * 字符串转换成ASCII字符串
	 */
	public static String strToASCIIString(String value) {

		byte[] bytes = null;
		try {
			// If the encoding lookup throws, bytes stays null and bytesToHexStr returns an empty
			// string. For "AB" the result is "4142".
			bytes = value.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bytesToHexStr(bytes);
	}

	public static String ASCIIToStr(String strHex) {
		byte sRet[] = strToHexByte(strHex);
		String res = GetString(sRet);
		// The decoded text is cut at its first NUL character.
		return GetStringValue(res.toCharArray());
	}

	private static String GetString(byte[] a) {
		StringBuffer tStringBuf = new StringBuffer();
		int tRecvCount = a == null ? 0 : a.length;
		char tChars[] = new char[tRecvCount];
		for (int i = 0; i < tRecvCount; i++)
			tChars[i] = (char) a[i];
		tStringBuf.append(tChars);
		return tStringBuf.toString();

	}

	/**
	 * 根据填充类型补齐相应位数的字符串
	 * 
	 * @param str
	 * @param s
	 *            填充字符串
	 * @param s1
	 *            类型 0左补 1右补
	 * @return
	 */
	public static String StrCover(String str, int len, String s, int s1) {

		// Pads until the length is a multiple of len: "abc" with len 4, s "0" and mode 0 gives
		// "0abc". Any mode other than 0 or 1 returns str unchanged.
		if (s1 == 0) {
			while (true) {
				if (str.length() % len == 0) {
					break;
				} else {
					str = s + str;
				}
			}
		} else if (s1 == 1) {
			while (true) {
				if (str.length() % len == 0) {
					break;
				} else {
					str = str + s;
				}
			}
		}
		return str;
	}

	/**
	 * 16进制字符串 转 int
	 */
	public static int HexToInt(String Hex) {
		int sum = 0;
		char[] R = Hex.toCharArray();
		int temp;
		for (int i = Hex.length() - 1; i >= 0; i--) {
			char n = R[i];
			n = Character.toUpperCase(n);
			switch (n) {
			case 'A':
				temp = 10;
				break;
			case 'B':
				temp = 11;
				break;
			case 'C':
				temp = 12;
				break;
			case 'D':
				temp = 13;
				break;
			case 'E':
				temp = 14;
				break;
			case 'F':
				temp = 15;
				break;
			default:
				temp = Integer.parseInt(Character.toString(n));
				break;
			}
			// Digits are weighted by powers of 16 counted from the right, so "1F" gives 15*1 +
			// 1*16 = 31.
			sum += (int) (temp * Math.pow(16, (Hex.length() - 1 - i)));
		}
		return sum;
	}
	
	/**
	 * Divides by 16 repeatedly and prepends each remainder, then left-pads with "0" to len, or
	 * returns "OverFlow" if the digits exceed len. For 255 with len 4: remainder f, then f, giving
	 * "ff" and then "00ff".
	 */
	public static String DecToHex(int d,int len){
		String des = "";
		int chu = d;
		String temp = "";
		while(chu>=16){
			chu = d/16;
			int yu=d % 16;
			// 余数
			if(yu>9){// 大于10
				switch (yu) {
				case 10:
					temp = "a";
					break;
				case 11:
					temp = "b";
					break;
				case 12:
					temp = "c";
					break;
				case 13:
					temp = "d";
					break;
				case 14:
					temp = "e";
					break;
				case 15:
					temp = "f";
					break;

				default:
					break;
				}
			}else{// 小于10. 直接输出
				temp = String.valueOf(yu);
			}
			des = temp + des;
			d = chu;
			// Prints each partial result to standard output.
			System.out.println(des+des.length());
		}
		// 除完剩下小于16的最后一次处理
		if(d>9){
			switch (d) {
			case 10:
				temp = "a";
				break;
			case 11:
				temp = "b";
				break;
			case 12:
				temp = "c";
				break;
			case 13:
				temp = "d";
				break;
			case 14:
				temp = "e";
				break;
			case 15:
				temp = "f";
				break;

			default:
				break;
			}
		}else{
			temp = String.valueOf(d);
		}
		
		des = temp + des;
		if(des.length()<=len){
			while (des.length()<len) {
				des = "0"+des;
			}
		}else{
			des = "OverFlow";
		}
		
		return des;
	}

	/**
	 * 按顺序将各字节拼成16进制字符串后转为int
	 * @param bytearray
	 * @param index
	 * @return
	 */
	public static int ToUInt16(byte[] bytearray,int index){
		// Every byte's hex digits are joined in order before parsing, so {0x01, 0x02} gives "0102"
		// and then 258.
		byte b[][] = new byte[bytearray.length][1]; 
		for(int i=0;i<b.length;i++){
			byte bb[] = {bytearray[i]};
			b[i] = bb;
			
		}
		String temp = "";
		for(int i=0;i<b.length;i++){
			temp+=bytesToHexStr(b[i]);
		}
		return HexToInt(temp);
	}
	
	public static String GetStringValue(char[] scr) {
		String temp = "";
		for (char c : scr) {
			if (c == '\0') {
				break;
			} else {
				temp += String.valueOf(c);
			}
		}
		return temp;
	}
	
    public static byte[] intToByteArray(int i) throws Exception {
          byte[] _b=null;
          ByteArrayOutputStream buf=new ByteArrayOutputStream();
          DataOutputStream out=new DataOutputStream(buf);
          // writeInt writes four bytes, high byte first, so 258 gives {0, 0, 1, 2}.
          out.writeInt(i);
          _b=buf.toByteArray();
           out.close();
            buf.close();
          return _b;
     }
}
