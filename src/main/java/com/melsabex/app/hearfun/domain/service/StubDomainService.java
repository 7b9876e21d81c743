/*
 * A DomainService that only passes its context to the parent and always reports itself disabled.
 */
package com.melsabex.app.hearfun.domain.service;

import android.content.Context;

import com.melsabex.assistant.sqlmap.DomainService;

public class StubDomainService extends DomainService {

	public StubDomainService(Context context) {
		super(context);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
