/*
 * Builds the goto-panel provider for picking a toolchain for the document in the current editor.
 * The companion factory resolves an ActiveToolchainBindEntity, looks up the builder and descriptor
 * entities keyed by it, and constructs the provider. The provider lists the descriptor's runtimes
 * through a reactive query, grouped by their group property and led by an add entry. Confirming a
 * runtime hands it to the descriptor, while the add entry, the suffix buttons and the header
 * button each launch a saga in the plugin scope.
 */
package fleet.toolchain.frontend.impl

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.rhizomedb.entity

import fleet.common.document.mediaType
import fleet.common.fs.findProjectRoots
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.components.withTooltip
import fleet.frontend.localPluginScope
import fleet.frontend.actions.lastEditorEntity
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.lastShownView
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderSearchOption
import fleet.frontend.ui.gotoPanel.GotoProviderWithSeparatedGroups
import fleet.frontend.ui.gotoPanel.GotoProviderWithSeparatedGroupsResult
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import fleet.kernel.saga
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.frontend.api.RuntimeSettingDescriptor
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import fleet.toolchain.protocol.group
import fleet.toolchain.protocol.isFromSettings

import kotlinx.coroutines.flow.Flow

import noria.NoriaContext
import noria.OptOutFromScopes
import noria.model.ActionContext
import noria.model.FleetActionIds
import noria.model.ThemeKey
import noria.model.Trigger
import noria.ui.text.Link

internal class ToolchainGotoProvider(
  internal val binding: ActiveToolchainBindEntity,
  internal val descriptor: RuntimeSettingDescriptor,
  private val builder: ToolchainDescriptorBuilderEntity,
  internal val pluginScope: PluginScope,
) : GotoProviderWithSeparatedGroups<ToolchainItem>() {
  /**
   * Marks results as reactive, matching search below, which returns a flow from a query rather
   * than a single list.
   */
  override val reactive: Boolean = true

  override fun emptyText() = "No suitable toolchain found"

  override suspend fun search(
    queryText: String,
    options: Map<GotoProviderSearchOption, Boolean>,
    limit: Int,
  ): Flow<GotoProviderWithSeparatedGroupsResult<ToolchainItem>> =
    query {
      // AddToolchain has a null group key, so it shares a bucket with ungrouped runtimes, and that
      // bucket comes first because groupBy keeps first-seen key order. For example, runtimes
      // A(null), B("x") and C(null) yield [[Add, A, C], [B]]. queryText is only passed through to
      // the result, not used to filter here.
      listOf<ToolchainItem>(ToolchainItem.AddToolchain)
        .plus(descriptor.runtimes.map { ToolchainItem.SingleEntry(it) })
        .groupBy { (it as? ToolchainItem.SingleEntry)?.toolchain?.properties?.group }
        .values
        .toList()
        .let { GotoProviderWithSeparatedGroupsResult(it, queryText, null) }
    }
      .matchesFlow()
      .let { MatchValues(it) }

  override fun itemName(item: ToolchainItem): String =
    when (item) {
      is ToolchainItem.SingleEntry -> builder.present(item.toolchain).title
      ToolchainItem.AddToolchain -> builder.addButtonText
    }

  override fun tailText(item: ToolchainItem): String? =
    if (item is ToolchainItem.SingleEntry) builder.present(item.toolchain).path else null

  override fun tailTooltip(item: ToolchainItem): String? =
    if (item is ToolchainItem.SingleEntry) item.toolchain.fileAddress.path.joinToString() else null

  override fun groupTitle(item: ToolchainItem): String? =
    if (item is ToolchainItem.SingleEntry) item.toolchain.properties.group else null

  @Composable
  override fun renderSuffixButton(noriaContext: NoriaContext, item: ToolchainItem) {
    val transformer = builder.transformer
    // Suffix buttons appear only for the Impl transformer, which EditInSettingsJson needs; with
    // any other transformer no item gets a suffix button.
    if (transformer is ToolchainDescriptorBuilder.Transformer.Impl) {
      with(noriaContext) {
        if (item == ToolchainItem.AddToolchain) {
          Link(
            text = "Edit in settings.json",
            onClick = {
              pluginScope.saga(body = EditInSettingsJson(this@ToolchainGotoProvider, this, transformer))
            },
          )
        }
        else if (item is ToolchainItem.SingleEntry) {
          val props = item.toolchain.properties
          // Removal is offered only for ungrouped entries that came from settings; grouped or
          // otherwise-sourced runtimes show no button.
          if (props.group == null && props.isFromSettings()) {
            Button(
              modifier = Modifier.tooltip(tooltipText = "Remove from list"),
              style = ghostButtonStyle(),
              icon = IconKeys.close,
              onClick = {
                pluginScope.saga(body = RemoveFromList(this@ToolchainGotoProvider, item))
              }
            )
          }
        }
      }
    }
  }

  /**
   * The current choice is the overridden runtime if set, else the detected one; when
   * defaultSelection() is null nothing matches, and AddToolchain is never selected.
   */
  override fun ToolchainItem.isCurrentlySelected() =
    this is ToolchainItem.SingleEntry && toolchain == descriptor.defaultSelection().let { it?.overridden ?: it?.detected }

  override fun itemIcon(item: ToolchainItem): ThemeKey<String>? =
    IconKeys.checkmark.takeIf { item.isCurrentlySelected() }

  override val indentItemsWithoutIcons: Boolean
    get() = true

  @OptOutFromScopes
  @Composable
  override fun NoriaContext.headerSuffixContent(result: GotoProviderWithSeparatedGroupsResult<ToolchainItem>?) {
    withTooltip(tooltipText = "Reset to auto-detected") {
      Button(
        style = ghostButtonStyle(),
        icon = IconKeys.undo,
        onClick = ResetToAutoDetected(this@ToolchainGotoProvider)
      )
    }
  }

  /**
   * Returns true once the runtime is passed to the descriptor; the add entry returns false and
   * only starts the dialog saga.
   */
  override fun onConfirm(actionContext: ActionContext, confirmedItem: ToolchainItem): Boolean {
    return when (confirmedItem) {
      is ToolchainItem.SingleEntry -> {
        descriptor.onRuntimeSelected(confirmedItem.toolchain)
        return true
      }

      ToolchainItem.AddToolchain -> {
        addSdk(actionContext)
        return false
      }
    }
  }

  private fun addSdk(actionContext: ActionContext) {
    // Runs asynchronously, so the dialog opens after onConfirm has already returned.
    pluginScope.saga(body = ShowAddSdkDialog(actionContext, this))
  }

  companion object : GotoProviderFactory<GotoProviderWithSeparatedGroupsResult<ToolchainItem>> {
    val ID: GotoProviderFactory.ID = GotoProviderFactory.ID("go-to-toolchain-chooser")

    override val name: String
      get() = "Toolchains"

    override val plaqueText: String?
      get() = null

    override val trigger: Trigger
      get() = FleetActionIds.ShowGotoToolchainPanel.id

    override val useSelectionForInitialQuery: Boolean
      get() = false

    @Composable
    override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoProviderWithSeparatedGroupsResult<ToolchainItem>> {
      // An explicit binding in the action context wins. Otherwise the document comes from the last
      // editor entity or the last shown editor view, and only if that editor is visible.
      val selectedBinding = actionContext[gotoToolchainBindingDataKey] ?: let {
        val lastEditor = actionContext.lastEditorEntity
                         ?: (lastShownView(editorViewTypeId)?.userEntity as EditorLayoutEntity?)?.editor

        val document = lastEditor?.takeIf { it.visible }?.document
        // Fall back to the first project root's bindings, then to the host's bindings.
        val bindings =
          document?.relatedToolchainBindings()
          ?: let {
            if (document != null) {
              logger.warn { "Missing toolchain binding for ${document.mediaType} document $document. Trying first project root toolchain." }
              // Takes just the first binding across all project roots of the document; an empty
              // result becomes null so the host fallback below still runs.
              val documentFromFirstProjectRoot = findProjectRoots(document)
                .flatMap(ProjectRootBindings)
                .take(1)
                .toList()
              documentFromFirstProjectRoot.takeIf { it.isNotEmpty() }
            }
            else null
          } ?: document?.documentOrWorkspaceHost()?.let { hostId ->
            logger.warn { "Missing toolchain binding for document $document. Trying first host toolchain." }
            // An empty host list also becomes null, letting the error below fire.
            ActiveToolchainBindEntity.byHost(hostId).takeIf { it.isNotEmpty() }
          }
        // Throws IllegalStateException when no document was found or every fallback produced
        // nothing.
        bindings?.firstOrNull() ?: error("Cannot show any suitable toolchain selector.")
      }
      // Both lookups are keyed by the chosen binding; a missing builder or descriptor throws
      // IllegalArgumentException instead of building a half-configured provider.
      val builder = requireNotNull(entity(ToolchainDescriptorBuilderEntity.Key, selectedBinding.key)) {
        "Missing toolchain settings descriptor for ${selectedBinding.key}"
      }
      val descriptor = requireNotNull(entity(ActiveToolchainSettingDescriptorEntity.Binding, selectedBinding))
      return ToolchainGotoProvider(
        binding = selectedBinding,
        descriptor = descriptor.descriptor,
        builder = builder,
        pluginScope = localPluginScope.current as PluginScope,
      )
    }
  }
}
