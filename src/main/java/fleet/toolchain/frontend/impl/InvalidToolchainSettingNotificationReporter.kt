/*
 * Turns a shared invalid-toolchain-setting notification into a shown frontend notification. It
 * does so only when a descriptor entity exists for the notification's toolchain key, and returns
 * null otherwise.
 */
package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.entity
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.SharedNotificationReporter
import fleet.kernel.change
import fleet.toolchain.common.impl.SharedInvalidToolchainSettingNotificationEntity

internal object InvalidToolchainSettingNotificationReporter : SharedNotificationReporter<SharedInvalidToolchainSettingNotificationEntity> {
  override suspend fun report(notification: SharedInvalidToolchainSettingNotificationEntity): NotificationEntity? {
    // Only report when a descriptor for this toolchain is registered
    entity(ToolchainDescriptorBuilderEntity.Key, notification.toolchainKey) ?: return null
    // The notification entity comes from running ShowInvalidToolchainSettingNotification inside a
    // database change, and is returned to the caller.
    return change(ShowInvalidToolchainSettingNotification(notification))
  }
}
