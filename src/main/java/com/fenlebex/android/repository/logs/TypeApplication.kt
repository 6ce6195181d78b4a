package com.fenlebex.android.repository.logs

// The application that wrote a log row.
enum class TypeApplication { FENLEBEX }
