/*
 * Registers the plug-in's contributions on load: shared notification reporters, the Go-to
 * toolchain provider, the runtime-settings schema and a background worker.
 */
package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.impl.registerSchema
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.toolchain.frontend.api.RuntimeSettingsExtensionEntityGeneratedRegistrar
import kotlinx.coroutines.launch

/** The plug-in's entry point, which the host calls when it loads the plug-in. */
object ToolchainFrontendPlugin : Plugin {
  override fun ContributionScope.load() {
    sharedNotificationReporters()
    gotoProviderFactory(ToolchainGotoProvider)
    registerSchema(RuntimeSettingsExtensionEntityGeneratedRegistrar)
    // The worker is launched and not awaited, so load() returns while it keeps running in
    // contributorScope.
    contributorScope.launch { activeBindingDescriptorsWorker(contributorScope) }
  }
}
