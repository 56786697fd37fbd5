/*
 * Holds a native handle that the constructor sets.
 */
package com.brivatia.sunlogin.jni;

/**
 * Base of the Java faces of native objects: the native object is made once, when the Java object
 * is constructed, and its handle kept.
 */
public abstract class JavaCxxObject {
    protected long mCxxObject;

    protected JavaCxxObject() {
        // The subclass hook runs from the base constructor, so the subclass's own fields are not
        // yet initialized when onCreateCxxObject runs.
        mCxxObject = onCreateCxxObject();
    }

    protected abstract long onCreateCxxObject();
}
