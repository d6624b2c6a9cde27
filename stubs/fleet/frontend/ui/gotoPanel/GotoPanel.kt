// Stand-in for the IDE host's Go-to panel: the provider API, and the action that opens a registered factory's provider.
package fleet.frontend.ui.gotoPanel

import androidx.compose.runtime.Composable
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.closeDialogAction
import fleet.kernel.plugins.ContributionScope
import kotlinx.coroutines.flow.Flow
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.model.Trigger
import noria.model.actions

enum class GotoProviderSearchOption

interface GotoProvider<R> {
  suspend fun search(queryText: String, options: Map<GotoProviderSearchOption, Boolean>, limit: Int): Flow<R>
  fun NoriaContext.headerSuffixContent(result: R?)
}

class GotoProviderWithSeparatedGroupsResult<T>(val groups: List<List<T>>, val queryText: String, val selected: T?)

abstract class GotoProviderWithSeparatedGroups<T> : GotoProvider<GotoProviderWithSeparatedGroupsResult<T>> {
  abstract val reactive: Boolean
  abstract val indentItemsWithoutIcons: Boolean
  abstract fun emptyText(): String
  abstract fun itemName(item: T): String
  abstract fun tailText(item: T): String?
  abstract fun tailTooltip(item: T): String?
  abstract fun groupTitle(item: T): String?
  abstract fun itemIcon(item: T): ThemeKey<String>?
  abstract fun T.isCurrentlySelected(): Boolean
  @Composable
  abstract fun renderSuffixButton(noriaContext: NoriaContext, item: T)
  abstract fun onConfirm(actionContext: ActionContext, confirmedItem: T): Boolean
}

interface GotoProviderFactory<R> {
  data class ID(val id: String)

  val name: String
  val plaqueText: String?
  val trigger: Trigger
  val useSelectionForInitialQuery: Boolean
  @Composable
  fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<R>
}

/** The provider of the open Go-to panel, or null when none is open. */
var shownGotoProvider: GotoProvider<*>? = null

/** Registers [factory]: its trigger opens the panel with the provider it creates; closing a dialog closes it. */
fun ContributionScope.gotoProviderFactory(factory: GotoProviderFactory<*>) {
  val pluginScope = contributorScope
  actions[factory.trigger] = { context ->
    localPluginScope.current = pluginScope
    shownGotoProvider = with(factory) { NoriaContext().createProvider(context) }
  }
  actions[closeDialogAction] = { shownGotoProvider = null }
}
