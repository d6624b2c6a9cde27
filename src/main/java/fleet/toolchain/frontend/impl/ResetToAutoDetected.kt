package fleet.toolchain.frontend.impl

import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class ResetToAutoDetected(
  private val owner: ToolchainGotoProvider,
) : (HandlerScope) -> Unit {
  override fun invoke(button: HandlerScope) {
    owner.pluginScope.saga(owner.binding) {
      owner.descriptor.onRuntimeSelected(null)
    }
  }
}
