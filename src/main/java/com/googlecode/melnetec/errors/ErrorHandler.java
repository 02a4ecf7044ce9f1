/*
 * Handles one exception type, either handling it directly or giving an XHR status code.
 */
package com.googlecode.melnetec.errors;

public interface ErrorHandler<T extends Throwable> {

    public Class<T> getExceptionClass();

    public int getResponseStatusForXHR(T exception);

    public void handle(T exception) throws Exception;
}
