package com.syroZo;

/**
 * An error raised by the SQL engine: a bad statement, an unknown name or a value of the wrong kind.
 */
public class SQLEngineException extends Exception {

    public SQLEngineException(String message) {
        super(message);
    }
}
