/*
 * Wraps a DomainService and returns that same object from getProxy, so callers cast the result and
 * their calls reach the service directly.
 */
package com.melsabex.assistant.sqlmap;

/**
 * Hands out a DomainService. DomainService is a class, not an interface, so the proxy is the
 * service itself.
 */
public class ServiceProxy {
	private final DomainService target;

	private ServiceProxy(DomainService target) {
		this.target = target;
	}

	public static ServiceProxy create(DomainService target) {
		return new ServiceProxy(target);
	}

	public Object getProxy() {
		return target;
	}
}
