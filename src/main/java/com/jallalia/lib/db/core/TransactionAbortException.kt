/*
 * An unchecked exception with no message or cause.
 */
package com.jallalia.lib.db.core

class TransactionAbortException : RuntimeException()
