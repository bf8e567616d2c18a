package com.lorlezo.gameopt.remote;

/**
 * Lower-case digits for hex strings, indexed by nibble value.
 */
class HexDigits {
	static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
}
