/*
 * Unchecked wrapper, so cipher and encoding failures need no throws clause.
 */
package com.ixvalio;

public class CryptoException extends RuntimeException {

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
