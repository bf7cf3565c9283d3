package com.google.android.vending.licensing;

// Stand-in for the Play licensing library (LVL), which has no Maven artifact: there is no licence server
// answer to keep, so this policy holds nothing.

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
