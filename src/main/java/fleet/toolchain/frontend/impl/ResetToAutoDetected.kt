/*
 * Clears the selected runtime by passing null to the descriptor, inside a saga on the plugin scope
 * tied to the binding.
 */
package fleet.toolchain.frontend.impl

import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class ResetToAutoDetected(
  private val provider: ToolchainGotoProvider,
) : (HandlerScope) -> Unit {
  override fun invoke(button: HandlerScope) {
    provider.pluginScope.saga(provider.binding) {
      provider.descriptor.onRuntimeSelected(null)
    }
  }
}
