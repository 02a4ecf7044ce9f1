/*
 * Holds the ErrorHandler list built from ordered contributions; the request exception advice reads
 * it on each error and tries the handlers in this order.
 */
package com.googlecode.melnetec.errors;

import java.util.List;

import org.apache.tapestry5.ioc.annotations.UsesOrderedConfiguration;

@UsesOrderedConfiguration(ErrorHandler.class)
public class ErrorHandlerSource {

    private List<ErrorHandler> handlers;

    public ErrorHandlerSource(List<ErrorHandler> handlers){
        setHandlers(handlers);
    }

    public void setHandlers(List<ErrorHandler> handlers)
    {
        this.handlers = handlers;
    }

    public List<ErrorHandler> getHandlers()
    {
        return handlers;
    }
}
