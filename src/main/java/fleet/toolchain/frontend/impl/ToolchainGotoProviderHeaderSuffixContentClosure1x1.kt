package fleet.toolchain.frontend.impl

import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class ToolchainGotoProviderHeaderSuffixContentClosure1x1(
  private val owner: ToolchainGotoProvider,
) : (HandlerScope) -> Unit {
  override fun invoke(button: HandlerScope) {
    owner.pluginScope.saga(owner.binding) {
      owner.descriptor.onRuntimeSelected(null)
    }
  }
}
