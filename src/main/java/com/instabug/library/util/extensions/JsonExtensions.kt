package com.instabug.library.util.extensions

import org.json.JSONObject

/**
 * The object's top-level entries; JSON null becomes null.
 */
fun toMap(json: JSONObject): Map<String, Any?>? =
    json.keys().asSequence().associateWith { key -> json.opt(key).takeUnless { it == JSONObject.NULL } }
