// Stand-in for J2V8's TypeAdapter: turns a value of a given V8Value type code into what the caller wants.
package com.eclipsesource.v8.utils;

public interface TypeAdapter {
    Object adapt(int type, Object value);
}
