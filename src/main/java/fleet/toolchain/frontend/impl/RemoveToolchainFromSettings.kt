/*
 * Removes from host settings the entries that the transformer derives from a given file address.
 */
package fleet.toolchain.frontend.impl

import fleet.api.FileAddress
import fleet.common.settings.SettingsKey
import fleet.common.fs.fsService
import fleet.frontend.settings.removeInHostSettings
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder

internal class RemoveToolchainFromSettings(
    private val transformer: ToolchainDescriptorBuilder.Transformer.Impl,
) : suspend (FileAddress) -> Unit {
    override suspend fun invoke(fileAddress: FileAddress) {
        // Without a file system service for the address there are no settings to edit, so nothing
        // is removed.
        val fs = fsService(fileAddress) ?: return
        // If the transformer yields null for this file, the settings stay unchanged.
        transformer.transform(fileAddress)?.also { transformed ->
            // Drop every stored entry equal to the transformed value of this file
            @Suppress("UNCHECKED_CAST")
            removeInHostSettings(transformer.settingsKey as SettingsKey<List<Any>>, fs) { it == transformed }
        }
    }
}
