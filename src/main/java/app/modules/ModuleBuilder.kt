/*
 * Collects class-to-initializer pairs and turns them into a ViewModelProvider.Factory; add every
 * initializer before build, because build copies the current list into a new array.
 */
package app.modules

import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

internal class ModuleBuilder{

    private val initializers = ArrayList<ClassInitializer>()

    fun addInitializer(clazz: KClass<*>, initializer: (Any?) -> Any?) {
        initializers.add(ClassInitializer(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        return InitializerFactory(*initializers.toTypedArray())
    }

}
