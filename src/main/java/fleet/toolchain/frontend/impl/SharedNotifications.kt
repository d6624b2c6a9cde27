/*
 * Registers frontend reporters that turn shared toolchain notification entities into visible
 * notifications. For a missing toolchain, the reporter skips keys that have no descriptor builder.
 * Otherwise, inside one change, it either revives an existing toolchain-category notification
 * whose payload is the same key or creates a new one with an action button. A new notification is
 * linked to the shared entity so that deleting either one takes the other with it. Invalid-setting
 * entities are handed to a separate reporter object.
 */
package fleet.toolchain.frontend.impl

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.lookup
import fleet.frontend.notifications.NotificationButtonPrimary
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.NotificationState
import fleet.frontend.notifications.SharedNotificationReporter
import fleet.frontend.notifications.sharedNotificationReporter
import fleet.frontend.notifications.showNotification
import fleet.kernel.cascadeDelete
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.saga
import fleet.toolchain.common.impl.ActiveToolchainBindEntity
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.SharedInvalidToolchainSettingNotificationEntity
import fleet.toolchain.common.impl.SharedMissingToolchainNotificationEntity
import fleet.toolchain.common.impl.durableId
import fleet.toolchain.frontend.api.toolchainNotificationCategory
import noria.impl.Runtime
import noria.model.FleetActionIds
import noria.model.performAction

fun ContributionScope.sharedNotificationReporters() {
  sharedNotificationReporter(SharedMissingToolchainNotificationEntity::class, object : SharedNotificationReporter<SharedMissingToolchainNotificationEntity> {
    override suspend fun report(notification: SharedMissingToolchainNotificationEntity): NotificationEntity? {
      // Returning null when no descriptor builder exists for the key means no notification is
      // shown at all for that toolchain.
      if (entity(ToolchainDescriptorBuilderEntity.Key, notification.toolchainKey) == null) {
        return null
      }
      return change {
        // Deduplicates per toolchain: any notification in the toolchain category whose payload
        // equals the key is reused, so repeated reports for one key do not stack up.
        val existingNotification = lookup(NotificationEntity::category, toolchainNotificationCategory.id)
          .firstOrNull { it.payload == notification.toolchainKey }
        if (existingNotification != null) {
          // Resetting the state to NEW re-surfaces the reused notification as fresh; its title,
          // subtitle and button keep what they were built with.
          existingNotification.state = NotificationState.NEW
          existingNotification
        }
        else {
          val settingsBuilder = entity(ToolchainDescriptorBuilderEntity.Key, notification.toolchainKey)
          // Falls back to the raw key text when no long name is available, so the title becomes
          // "No " followed by that key.
          val name = settingsBuilder?.longName ?: notification.toolchainKey.key
          val notificationEntity = showNotification(
            category = toolchainNotificationCategory,
            title = "No $name",
            icon = NotificationIcon.error,
            subtitle = settingsBuilder?.missingToolchainMessage,
            primaryButton = NotificationButtonPrimary(
              label = when (notification.triggeredBinding.boundEntity) {
                is HostOrRoot.Host -> "Select"
                else -> "Configure"
              },
              action = Runtime.closure(arrayOf<Any?>(this@sharedNotificationReporters, notification)) {
                // The button's work runs in a saga on the contributor scope. A host-bound trigger
                // is labelled Select and opens the toolchain panel; any other bound entity is
                // labelled Configure and opens the project-level toolchain settings.
                contributorScope.saga {
                  when (notification.triggeredBinding.boundEntity) {
                    is HostOrRoot.Host -> {
                      // Looks up the active binding for this key on the host by the host's durable
                      // id. When found, it is passed to the panel through
                      // gotoToolchainBindingDataKey; otherwise the panel opens with the plain
                      // action context.
                      val binding = entity(ActiveToolchainBindEntity.index, notification.toolchainKey to notification.triggeredBinding.boundEntity.durableId)

                      performAction(
                        if (binding != null) actionContext.put(gotoToolchainBindingDataKey, binding) else actionContext,
                        FleetActionIds.ShowGotoToolchainPanel.id
                      )
                    }
                    else -> fleet.frontend.navigation.navigate(
                      viewType = fleet.frontend.navigation.settingsViewType,
                      target = fleet.frontend.navigation.SettingsNavigationTarget.LocationAndGroup(
                        fleet.frontend.settings.SettingsGroups.TOOLCHAINS,
                        fleet.common.settings.SettingsLocation.PROJECT,
                      ),
                      opts = fleet.frontend.layout.ShowOpts(
                        windowEntity = fleet.frontend.actions.getWindowEntity(actionContext),
                      ),
                    )
                  }
                }
              }
            ),
            payload = notification.toolchainKey,
          )
          // the shown notification and the shared one are deleted together
          cascadeDelete(notification, notificationEntity)
          cascadeDelete(notificationEntity, notification)
          // The returned entity is the notification created within this same change.
          notificationEntity
        }
      }
    }
  })
  // Invalid-setting entities are reported by a separate reporter object rather than an inline one.
  sharedNotificationReporter(SharedInvalidToolchainSettingNotificationEntity::class, InvalidToolchainSettingNotificationReporter)
}
