/*
 * The kinds of log a row can belong to: application or transactional.
 */
package com.fenlebex.android.repository.logs

enum class LogType { APPLICATION, TRANSACTIONAL }
