/*
 * Declares an empty singleton object with no members.
 */
package net.selravex.t3.net

object JsonBin
