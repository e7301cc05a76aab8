package com.mivavan.explorercore.util;

import java.io.IOException;

/**
 * A failed file operation that has no message to give.
 */
public class NoNameIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public NoNameIOException() {
        super();
    }
}
