/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.example.ui.screens

object ProductRowItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
