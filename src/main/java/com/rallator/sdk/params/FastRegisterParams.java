/*
 * Adds no fields, so its request holds only the device fields of DevAccountsParams.
 */
package com.rallator.sdk.params;

public class FastRegisterParams extends DevAccountsParams {
}
