package com.google.android.vending.licensing;

// Stand-in for the Play licensing library (LVL), which has no Maven artifact: the stand-in policy keeps
// nothing, so this obfuscator keeps and encodes nothing.

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
