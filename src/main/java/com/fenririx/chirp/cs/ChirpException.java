package com.fenririx.chirp.cs;

/**
 * Any exception occuring in the J2ME side.
 */
public class ChirpException extends Exception {
}
