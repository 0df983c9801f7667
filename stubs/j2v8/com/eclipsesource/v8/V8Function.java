// Stand-in for J2V8's V8Function: a handle on a JavaScript function of a Rhino-backed runtime.
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;

public class V8Function extends V8Object {
    V8Function(V8 v8, Object js) {
        super(v8, js);
    }

    @Override
    public int getV8Type() {
        return V8_FUNCTION;
    }

    @Override
    public V8Function twin() {
        return new V8Function(v8, obj());
    }

    /** Calls the function with receiver as `this` (the global object when null) and the array's items as arguments. */
    public Object call(V8Object receiver, V8Array parameters) {
        return v8.call((Function) obj(), receiver == null ? v8.scope() : receiver.obj(), parameters);
    }
}
