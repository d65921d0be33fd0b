/*
 * Adds no members to BaseActivity; screens such as VerificationManualActivity extend it.
 */
package com.torritro.shop.base;

public class ShopActivity extends BaseActivity {
}
