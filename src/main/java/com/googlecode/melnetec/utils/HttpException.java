/*
 * Unchecked exception that carries an HTTP status code; the status-only constructor sets the
 * message to "HTTP " plus the status.
 */
package com.googlecode.melnetec.utils;

public class HttpException extends RuntimeException {

    private final int status;

    public HttpException(int status) {
        super("HTTP " + status);
        this.status = status;
    }

    public HttpException(Throwable cause, int status) {
        super(cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
