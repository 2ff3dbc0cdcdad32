/*
 * Defines the two modes the app runs in: passenger or driver.
 */
package ru.zaldadex.app.data.repo

enum class AppMode { PASSENGER, DRIVER }
