package com.fenlebex.android.repository.logs.repository

// Where logs are sent; the caller gives the backend address, or "" for none.
class LogsRemoteDataSource(val baseUrl: String)
