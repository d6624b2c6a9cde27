/*
 * Builds the warning shown when a configured toolchain setting falls back to the auto-detected
 * default, as a function applied inside a database change. Invoking it either revives an existing
 * common-category notification carrying the same toolchain key or creates a new one. A new
 * notification is then tied to the shared entity's lifetime.
 */
package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.lookup
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.NotificationState
import fleet.frontend.notifications.commonCategory
import fleet.frontend.notifications.showNotification
import fleet.kernel.cascadeDelete
import fleet.toolchain.common.impl.SharedInvalidToolchainSettingNotificationEntity

internal class ShowInvalidToolchainSettingNotification(
  private val notification: SharedInvalidToolchainSettingNotificationEntity,
) : (ChangeScope) -> NotificationEntity {
  override fun invoke(change: ChangeScope): NotificationEntity {
    // Matches on payload only within the common category, so any common notification whose payload
    // equals this toolchain key is reused rather than duplicated.
    val existingNotification = lookup(NotificationEntity::category, commonCategory.id)
      .firstOrNull { it.payload == notification.toolchainKey }
    return if (existingNotification != null) {
      // Setting NEW again re-surfaces the reused notification, while its title and subtitle keep
      // their earlier text.
      existingNotification.state = NotificationState.NEW
      existingNotification
    }
    else {
      val settingsBuilder = entity(ToolchainDescriptorBuilderEntity.Key, notification.toolchainKey)
      // Without a builder or long name, the key text stands in for the name in both the title and
      // the subtitle.
      val name = settingsBuilder?.longName ?: notification.toolchainKey.key
      val notificationEntity = change.showNotification(
        category = commonCategory,
        title = "$name changed to default",
        icon = NotificationIcon.warning,
        subtitle = "The configured $name was deleted or cannot be found by Fleet. The default auto-detected $name will be used instead.",
        payload = notification.toolchainKey,
      )
      // removing the shown notification also removes the shared one
      change.cascadeDelete(notificationEntity, notification)
      // Only this direction is registered here, unlike the missing-toolchain reporter, which links
      // the two entities both ways.
      notificationEntity
    }
  }
}
