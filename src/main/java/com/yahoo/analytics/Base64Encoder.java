package com.yahoo.analytics;

/**
 * Class to perform the Base64 Encoding w/ a line feed after every 72 input bytes.
 */

final public class Base64Encoder {

	static String alphabet =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	static byte[] encodeTable;

	static {
		// Initialise base encoding table
		encodeTable = new byte[64];
		for (int i = 0; i < 64; ++i) {
			encodeTable[i] = (byte)alphabet.charAt(i);
		}
	}

	/**
	 * Encodes data as standard Base64 with '=' padding, adding '\n' after every 72 input bytes (96
	 * output characters). Empty input gives an empty string.
	 */
	public static String encode(byte[] data) {

		int start = 0;
		int length = data.length;

		// Create output array
		byte[] out = new byte[((length + 2) / 3) * 4 + length / 72];
		int end = start + length;

		// Loop through input array, doing the main groups of three input bytes
		int currentLineLength = 0;
		// b holds the previous input byte
		byte b = 0, c;
		int k = 0;
		int l = 0;
		for (int i = start; i < end; ++i) {
			c = data[i];
			switch(++l) {
				case 1:
					out[k++] = encodeTable[(c >> 2) & 0x3f];
					break;
				case 2:
					out[k++] = encodeTable[((b << 4) & 0x30) | ((c >> 4) & 0xf)];
					break;
				case 3:
					out[k++] = encodeTable[((b << 2) & 0x3c) | ((c >> 6) & 0x3)];
					out[k++] = encodeTable[c & 0x3f];
					l = 0;
					break;
			}
			if (++currentLineLength >= 72) {
				// Add line feed
				out[k++] = '\n';
				currentLineLength = 0;
			}
			b = c;
		}

		// Pick up any remaining bytes and add any required padding characters
		switch(l) {
			// One leftover byte yields two characters and "=="; two leftover bytes yield three
			// characters and "=".
			case 1:
				out[k++] = encodeTable[((b << 4) & 0x30)];
				out[k++] = '=';
				out[k++] = '=';
				break;
			case 2:
				out[k++] = encodeTable[((b << 2) & 0x3c)];
				out[k++] = '=';
				break;
		}

		// Finished
		return new String(out);
	}
}
