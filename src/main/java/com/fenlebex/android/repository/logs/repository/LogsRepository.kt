package com.fenlebex.android.repository.logs.repository

// The transaction logs, kept locally and sent remotely.
class LogsRepository(
    val logsLocalDataSource: LogsLocalDataSource,
    val logsRemoteDataSource: LogsRemoteDataSource,
)
