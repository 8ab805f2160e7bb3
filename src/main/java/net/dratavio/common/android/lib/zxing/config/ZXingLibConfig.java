/*
 * Holds two scanner options and is passed inside an Intent under INTENT_KEY, which requires it to
 * be Serializable.
 */
package net.dratavio.common.android.lib.zxing.config;

import java.io.Serializable;

public class ZXingLibConfig implements Serializable {

	private static final long serialVersionUID = -718816522243056216L;
	public final static String INTENT_KEY = "zxingLibConfig";

	public boolean copyToClipboard = false;
	public boolean reverseImage = false;
	
}
