// Stand-in for J2V8's MemoryManager: releases every handle that its runtime made after it was created.
package com.eclipsesource.v8.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import com.eclipsesource.v8.ReferenceHandler;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Value;

public class MemoryManager {
    private final V8 v8;
    private final Set<V8Value> handles = new LinkedHashSet<>();
    private final ReferenceHandler handler = new ReferenceHandler() {
        @Override
        public void v8HandleCreated(V8Value object) {
            handles.add(object);
        }

        @Override
        public void v8HandleDisposed(V8Value object) {
            handles.remove(object);
        }
    };

    public MemoryManager(V8 v8) {
        this.v8 = v8;
        v8.addReferenceHandler(handler);
    }

    /** Releases the handles that are still open and stops tracking. */
    public void release() {
        v8.removeReferenceHandler(handler);
        for (V8Value handle : new ArrayList<>(handles)) handle.close();
        handles.clear();
    }
}
