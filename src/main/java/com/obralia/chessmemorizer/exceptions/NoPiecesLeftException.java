/*
 * A checked exception with no message or cause, so callers must declare or catch it.
 */
package com.obralia.chessmemorizer.exceptions;

public class NoPiecesLeftException extends Exception {
    public NoPiecesLeftException() {
        super();
    }
}
