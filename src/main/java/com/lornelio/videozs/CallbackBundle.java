/*
 * Declares one callback method that receives an Android Bundle argument.
 */
package com.lornelio.videozs;

import android.os.Bundle;

public interface CallbackBundle{
	abstract public void callback(Bundle bundle);
}
