/*
 * Unchecked exception for the app's own errors; one constructor builds its message through
 * String.format with the given arguments.
 */
package com.torvovio.mockapp.core.ex

open class MockAppException : RuntimeException {
    constructor() : super()
    constructor(message: String, vararg args: Any) : super(String.format(message, *args))
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(cause: Throwable) : super(cause)

}
