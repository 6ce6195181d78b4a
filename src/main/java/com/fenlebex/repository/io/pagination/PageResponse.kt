/*
 * One page of a list returned by the backend.
 */
package com.fenlebex.repository.io.pagination

data class PageResponse<T>(val content: List<T>)
