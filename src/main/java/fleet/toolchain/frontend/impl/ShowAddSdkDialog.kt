package fleet.toolchain.frontend.impl

import fleet.frontend.actions.getWindowEntity
import fleet.frontend.fsd.showOpenDialog
import fleet.frontend.layout.ConfirmDialogCommand
import kotlinx.coroutines.CoroutineScope
import noria.model.ActionContext

internal class ShowAddSdkDialog(
  private val actionContext: ActionContext,
  private val provider: ToolchainGotoProvider,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val window = getWindowEntity(actionContext)
    // A file that yields no runtime, or a descriptor without an add action, leaves the selection
    // unchanged; otherwise the added runtime becomes the selection.
    showOpenDialog(window, provider.descriptor.forceCustomFileDialog) { file ->
      // The dialog closes whether or not a runtime could be added from the chosen file
      provider.descriptor.addRuntime?.invoke(file)?.also { provider.descriptor.onRuntimeSelected(it) }
      ConfirmDialogCommand.CLOSE
    }
  }
}
