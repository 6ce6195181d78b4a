package com.fenlebex.android.repository.logs

// How a logged transaction ended, when it did not end approved.
enum class MovementType { UNKNOWN, REVERSE, FAILED }
