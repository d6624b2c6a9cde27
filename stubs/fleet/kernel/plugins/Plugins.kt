// Stand-in for the IDE host's plug-in loader.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.applyChange
import kotlinx.coroutines.CoroutineScope

annotation class ContributionPoint

class PluginScope(scope: CoroutineScope) : CoroutineScope by scope

open class ContributionScope(val contributorScope: PluginScope) : ChangeScope()

/** What the host calls once when it loads a plug-in. */
interface Plugin {
  fun ContributionScope.load()
}

fun loadPlugin(scope: CoroutineScope, plugin: Plugin): PluginScope =
  PluginScope(scope).also { ContributionScope(it).applyChange { with(plugin) { load() } } }
