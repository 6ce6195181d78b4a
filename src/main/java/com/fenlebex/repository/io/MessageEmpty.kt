/*
 * An answer whose body is not read (the webhook).
 */
package com.fenlebex.repository.io

class MessageEmpty
