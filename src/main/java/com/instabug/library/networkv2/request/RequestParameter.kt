package com.instabug.library.networkv2.request

/** A parameter with a null key is not sent. */
class RequestParameter<T>(val key: String?, val value: T)
