/*
 * A command for a call proxied to the partner; its parameters are held in a
 * CardItemPartnerProxyCallCommandParams.
 */
package com.elnotra.ui.rest.nga.data;

public class CardItemPartnerProxyCallCommand extends Command {
	
	protected CardItemPartnerProxyCallCommandParams params;

	public CardItemPartnerProxyCallCommandParams getParams() {
		return params;
	}

	public void setParams(CardItemPartnerProxyCallCommandParams params) {
		this.params = params;
	}

}
