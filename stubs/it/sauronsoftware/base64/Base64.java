/*
 * Stand-in for the it.sauronsoftware.base64 library, whose jar no registry serves.
 * It holds only the member this project calls and hands the work on to java.util.Base64.
 */
package it.sauronsoftware.base64;

public class Base64 {

	/**
	 * Encodes the bytes with the standard Base64 alphabet.
	 */
	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}
}
