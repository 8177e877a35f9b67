/*
 * Checked exception whose two constructors ignore their arguments and store no message.
 */
package com.velnerix.aswm.api.exceptions;

public class UnknownWorldException extends Exception {

    public UnknownWorldException(String worldName) {

    }

    public UnknownWorldException() {

    }
}
