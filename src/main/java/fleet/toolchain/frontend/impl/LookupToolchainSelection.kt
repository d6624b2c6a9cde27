/*
 * Reads back the toolchain selection stored under a binding's key, as a function object that
 * callers invoke whenever they need the current value.
 */
package fleet.toolchain.frontend.impl

import fleet.common.project.lookupMeta
import fleet.common.project.lookupProjectRootMetaEntity
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.getHostId
import fleet.toolchain.frontend.api.RuntimeDescriptionSelection
import fleet.toolchain.frontend.api.toRuntimeDescriptionSelection

internal class LookupToolchainSelection(
    private val boundEntity: HostOrRoot,
    private val binding: ActiveToolchainBindEntity,
) : () -> RuntimeDescriptionSelection? {
    /**
     * Host targets are looked up by host id and roots by the root itself; a missing entry yields
     * null instead of a selection.
     */
    override fun invoke() = when (boundEntity) {
        is HostOrRoot.Host -> lookupProjectRootMetaEntity(
            boundEntity.getHostId(),
            binding.key.key
        )
        is HostOrRoot.Root -> lookupMeta(
            boundEntity.root,
            binding.key.key
        )
    }?.toRuntimeDescriptionSelection()
}
