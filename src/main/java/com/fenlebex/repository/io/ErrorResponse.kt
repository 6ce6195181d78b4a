/*
 * A backend error: the HTTP status, its message and the name of the backend exception.
 */
package com.fenlebex.repository.io

data class ErrorResponse(
    val statusCode: Int,
    val message: String?,
    val exception: String?
)
