package ru.zenlalia.yasync.auth

/** Injected by the app password screen, which calls nothing on it. */
class WebLoginHelper
