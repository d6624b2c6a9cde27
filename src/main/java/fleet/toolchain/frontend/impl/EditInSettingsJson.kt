/*
 * Opens the host's settings file at the entry for this toolchain's settings key, then closes the
 * dialog the action came from. The host comes from the provider's binding, and the file is created
 * if it does not exist. The key is found or added to get an offset, and the editor is focused and
 * centred there before the close action runs.
 */
package fleet.toolchain.frontend.impl

import fleet.common.settings.findOrInitializeInDocument
import fleet.common.settings.getOrCreateHostSettingsFile
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.openTextDocument
import fleet.frontend.ui.layout.closeDialogAction
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.getHostId
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import kotlinx.coroutines.CoroutineScope
import noria.model.Propagate
import noria.model.performAction
import noria.ui.events.HandlerScope

internal class EditInSettingsJson(
  private val provider: ToolchainGotoProvider,
  private val link: HandlerScope,
  private val transformer: ToolchainDescriptorBuilder.Transformer.Impl,
) : suspend (CoroutineScope) -> Propagate {
  override suspend fun invoke(scope: CoroutineScope): Propagate {
    // The settings file lives on the host the binding belongs to
    val hostId = when (val boundEntity = provider.binding.boundEntity) {
      is HostOrRoot.Host -> boundEntity.getHostId()
      is HostOrRoot.Root -> boundEntity.root.fileAddress.hostId
    }
    val settingsFile = getOrCreateHostSettingsFile(hostId)
    // The lambda runs on the opened document, finding or writing the key, and the offset it
    // returns becomes the place to navigate to.
    val offset: Long = openTextDocument(settingsFile) { document ->
      transformer.settingsKey.findOrInitializeInDocument(document)
    }
    // Throws if the action context has no window, since the non-null assertion gives no fallback.
    val windowEntity: WindowEntity = link.actionContext[FleetDataKeys.window]!!
    val opts = ShowOpts(
      focus = true,
      preview = false,
      scrollToCenter = true,
      windowEntity = windowEntity,
    )
    navigate(settingsFile, offset, opts)

    // The close runs only after navigation, and its Propagate result goes back to the caller.
    return link.actionContext.performAction(closeDialogAction)
  }
}
