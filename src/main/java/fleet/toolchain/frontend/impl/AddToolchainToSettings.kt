/*
 * Saves a toolchain location chosen as a file address into host settings, then reports which
 * toolchain the provider added for it. A duplicate only raises a warning notification. Otherwise
 * the provider's current toolchain set is recorded before the value is appended. The provider's
 * list is then watched for a change, and the first new entry is returned.
 */
package fleet.toolchain.frontend.impl

import fleet.api.FileAddress
import fleet.common.fs.collapseUserHome
import fleet.common.fs.fsService
import fleet.common.settings.SettingsKey
import fleet.common.settings.querySettingsKey
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.commonCategory
import fleet.frontend.notifications.createSimpleNotificationWithText
import fleet.frontend.settings.appendInHostSettings
import fleet.kernel.change
import fleet.kernel.waitFor
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.common.impl.getProvidedToolchains
import fleet.toolchain.common.impl.getToolchainProviderId
import fleet.toolchain.frontend.api.ToolchainDescriptorBuilder
import fleet.toolchain.protocol.ToolchainDescription
import kotlinx.coroutines.withTimeoutOrNull

// Adds the transformed value to the host settings and returns the toolchain that the provider reports for it afterwards.
internal class AddToolchainToSettings(
  private val transformer: ToolchainDescriptorBuilder.Transformer.Impl,
  private val bind: ActiveToolchainBindEntity,
  private val builder: ToolchainDescriptorBuilderEntity,
) : suspend (FileAddress) -> ToolchainDescription? {

  override suspend fun invoke(fileAddress: FileAddress): ToolchainDescription? {
    // The method returns null without notifying when no file system service resolves the address
    // or when the transformer yields no value.
    val fs = fsService(fileAddress) ?: return null
    val path = transformer.transform(fileAddress) ?: return null
    // The check compares the transformed value with the stored list, but the warning shows the
    // original address with the home directory collapsed.
    if (path in querySettingsKey(transformer.settingsKey)) {
      change {
        createSimpleNotificationWithText(
          category = commonCategory,
          title = "Duplicate ${builder.longName} detected",
          icon = NotificationIcon.warning, text = "${builder.longName} at the path '${collapseUserHome(fileAddress)}' already exists."
        )
      }
      return null
    }
    val providedToolchains = getProvidedToolchains(bind.boundEntity, bind.rule.kind)
    val providedToolchainsForKey = providedToolchains.find { it.providerId == getToolchainProviderId(transformer.settingsKey) }
    // This set is captured before appending so that the later difference holds only toolchains
    // that appeared afterwards.
    val previousSet = providedToolchainsForKey?.toolchains
    @Suppress("UNCHECKED_CAST")
    appendInHostSettings(transformer.settingsKey as SettingsKey<List<Any>>, fs, path)
    // When no provider matches the key, the setting is still written, but null is returned because
    // there is nothing to compare.
    previousSet ?: return null
    // The wait is bounded at 10000 ms. On timeout the difference below may be empty, which yields
    // null.
    withTimeoutOrNull(10000L) {
      waitFor { providedToolchainsForKey.toolchains != previousSet }
    }
    // For example, if the set was [A, B] and is now [A, B, C], the result is C.
    return (providedToolchainsForKey.toolchains - previousSet).firstOrNull()
  }
}
