package com.google.android.vending.licensing;

// Stand-in for the Play licensing library (LVL), which has no Maven artifact: the answers a licence check
// gives. The stand-in checker only ever gives NOT_LICENSED.

public interface Policy {

	int LICENSED = 1;
	int NOT_LICENSED = 2;
}
