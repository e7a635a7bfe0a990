// A stand-in for the IM SDK's message content base type; not the vendor's code.
package io.rong.imlib.model;

public abstract class MessageContent {
}
