// Stand-in for the IDE host's frontend: the plug-in scope of what is being composed.
package fleet.frontend

import kotlinx.coroutines.CoroutineScope

class CompositionLocal<T>(var current: T)

val localPluginScope = CompositionLocal<CoroutineScope?>(null)
