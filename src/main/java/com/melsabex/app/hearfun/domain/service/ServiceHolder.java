/*
 * Lazily builds one shared DomainService: a StubDomainService on the application context, wrapped
 * by ServiceProxy and cached in a static field after the first call.
 */
package com.melsabex.app.hearfun.domain.service;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.assistant.sqlmap.DomainService;
import com.melsabex.assistant.sqlmap.ServiceProxy;

public class ServiceHolder {
    private static DomainService service;
    public static DomainService getService() {
    	if (service == null) {
            service = (DomainService) ServiceProxy.create(new StubDomainService(MyApplication.getInstance())).getProxy();
        }
        return service;
    }
}
