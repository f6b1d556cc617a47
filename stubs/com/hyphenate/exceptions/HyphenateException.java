package com.hyphenate.exceptions;

/**
 * Stand-in for the hosted chat service's SDK: thrown by its synchronous calls when the server
 * refuses them.
 */
public class HyphenateException extends Exception {
    /**
     * Unlike the SDK's exception, this one carries no error code.
     */
    public HyphenateException(String description) {
        super(description);
    }
}
