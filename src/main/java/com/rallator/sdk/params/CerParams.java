/*
 * Adds true_name, id_card and a type of "login" or "pay" to the token that ComParams carries; each
 * field has only a setter.
 */
package com.rallator.sdk.params;

public class CerParams extends ComParams {
	private String true_name;
	private String id_card;
	/** "login" or "pay". */
	private String type;

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public void setId_card(String id_card) {
		this.id_card = id_card;
	}

	public void setType(String type) {
		this.type = type;
	}
}
