/*
 * The backend's answer envelope: the payload sits under data.
 */
package com.fenlebex.repository.io

data class Message<T>(val data: T?)
