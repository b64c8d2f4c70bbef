package com.example.ui

/**
 * The top-level screens MainScreen switches between: sign-in, the admin dashboard and the tabbed
 * main screen.
 */
enum class RootScreenState {
    AUTH,
    ADMIN,
    MAIN
}
