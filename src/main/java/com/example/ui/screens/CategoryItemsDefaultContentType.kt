/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.example.ui.screens

object CategoryItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
