/*
 * Looks up the active toolchain bindings tied to a shared project root, wrapped as a reusable
 * function object.
 */
package fleet.toolchain.frontend.impl

import fleet.common.fs.SharedProjectRootEntity
import fleet.toolchain.common.impl.ActiveToolchainBindEntity

internal object ProjectRootBindings :
  (SharedProjectRootEntity) -> Set<ActiveToolchainBindEntity> {
  override fun invoke(it: SharedProjectRootEntity): Set<ActiveToolchainBindEntity> =
    ActiveToolchainBindEntity.byProjectRoot(it)
}
