/*
 * An unchecked exception with no message or cause, marked only by its type.
 */
package com.jallalia.encryptalbum.db.core

public class TransactionAbortException : RuntimeException()
