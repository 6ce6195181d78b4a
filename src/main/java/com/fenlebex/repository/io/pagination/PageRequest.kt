/*
 * Which page of a list to ask for, counted from 0, and how many items it holds.
 */
package com.fenlebex.repository.io.pagination

data class PageRequest(val page: Int, val size: Int)
