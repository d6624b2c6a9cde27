/*
 * Removes a listed toolchain by passing its file address to the descriptor's remover.
 */
package fleet.toolchain.frontend.impl

import kotlinx.coroutines.CoroutineScope

internal class RemoveFromList(
  private val provider: ToolchainGotoProvider,
  private val item: ToolchainItem.SingleEntry
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Fails with IllegalArgumentException when the descriptor has no remover.
    val removeFun = requireNotNull(provider.descriptor.removeRuntime)
    removeFun(item.toolchain.fileAddress)
  }
}
