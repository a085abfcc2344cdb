package ru.zenlalia.yasync.auth

/** The sign-in screen under the name the app password screen opens it by. */
typealias LoginActivity = YandexOAuthActivity
