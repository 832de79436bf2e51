/*
 * Holds a Base64-encoded public key as a string constant for billing code.
 */
package com.nornerio.android.icnh.simulado.billing;

public class BillingPublicKey {
	public static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
