/*
 * Holds a scoped instance that is handed in through setValue instead of being built from the
 * definition. get throws until a value is set, and drop or dropAll clear it again.
 */
package org.koin.core.instance

import org.koin.core.definition.BeanDefinition
import org.koin.core.scope.Scope

/**
 * Definition Instance holder - for Scope instances
 *
 * @see BeanDefinition
 *
 */
class DeclaredScopedInstance<T>(beanDefinition: BeanDefinition<T>, val scopeID: String) : InstanceFactory<T>(
    beanDefinition
) {
    private var value: T? = null

    override fun get(context: ResolutionContext): T {
        return value ?: (throw IllegalStateException("Scoped instance not found for ${context.scope.id} in $beanDefinition"))
    }

    override fun isCreated(context: ResolutionContext?): Boolean = value != null

    /**
     * The scope argument is ignored, because this holder keeps a single value.
     */
    override fun drop(scope: Scope?) {
        value = null
    }

    override fun dropAll() {
        value = null
    }

    fun setValue(value: T) {
        this.value = value
    }
}
