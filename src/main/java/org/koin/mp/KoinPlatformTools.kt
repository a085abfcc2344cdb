/*
 * Builds a fallback class name from the KClass hash code.
 */
package org.koin.mp

import kotlin.reflect.KClass

internal fun KoinPlatformTools.getKClassDefaultName(kClass: KClass<*>): String {
    return "KClass@${kClass.hashCode()}"
}
