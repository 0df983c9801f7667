/*
 * An empty class whose private constructor blocks instantiation from outside it.
 */
package com.instabug.apm.lifecycle

class LifecycleHelper private constructor()
