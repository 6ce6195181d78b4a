package com.fenlebex.android.repository.logs.repository

import com.fenlebex.android.repository.database.FenlebexDatabase

// The logs kept on the device, in the app's database.
class LogsLocalDataSource(val database: FenlebexDatabase)
