// Stand-in for the offer-wall coin SDK's spend callback (the SDK is not rebuilt).
package com.dlnetwork;

public interface SpendMoneyListener {
	void spendMoneySuccess(long remaining);

	void spendMoneyFailed(String reason);
}
