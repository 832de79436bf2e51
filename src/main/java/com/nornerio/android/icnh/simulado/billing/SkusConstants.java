/*
 * Defines three product identifiers as string constants, one per purchase tier.
 */
package com.nornerio.android.icnh.simulado.billing;

public class SkusConstants {
	/**
	 * Each identifier begins with the app's package name followed by its tier.
	 */
	public static final String SKU_NORMAL = "com.nornerio.android.icnh.simulado.sp.normal";
	public static final String SKU_PREMIUM = "com.nornerio.android.icnh.simulado.sp.premium";
	public static final String SKU_DELUXE = "com.nornerio.android.icnh.simulado.sp.deluxe";
}
