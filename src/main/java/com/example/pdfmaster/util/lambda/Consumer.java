/*
 * A single-method callback that takes one value and returns nothing, usable as a lambda target.
 */
package com.example.pdfmaster.util.lambda;

public interface Consumer<T> {
    void accept(T t);
}
