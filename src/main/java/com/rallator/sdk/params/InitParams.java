/*
 * Adds brand, model, net_type and the game, SDK and OS versions to the device fields of
 * DevAccountsParams; Helper.getPackConfigure saves each of these keys except sdk_version in the
 * preferences.
 */
package com.rallator.sdk.params;

public class InitParams extends DevAccountsParams {
	private String brand;
	private String model;
	private String net_type;
	private String game_version;
	private String sdk_version;
	private String os_version;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNet_type(String net_type) {
		this.net_type = net_type;
	}

	public void setGame_version(String game_version) {
		this.game_version = game_version;
	}

	public void setSdk_version(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
}
