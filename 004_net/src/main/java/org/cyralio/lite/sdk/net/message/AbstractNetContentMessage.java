/*
 * Holds one mutable content value; the no-arg constructor leaves it null until content(T) sets it.
 */
package org.cyralio.lite.sdk.net.message;

public abstract class AbstractNetContentMessage<T> implements NetContentMessage<T> {
    protected T content;

    public AbstractNetContentMessage() {
    }

    public AbstractNetContentMessage(T content) {
        this.content = content;
    }

    public void content(T data) {
        this.content = data;
    }

    @Override
    public T content() {
        return content;
    }
}
