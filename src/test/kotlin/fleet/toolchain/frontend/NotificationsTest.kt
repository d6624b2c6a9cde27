/*
 * Checks how shared toolchain notifications become shown notifications. A missing toolchain of a
 * root or a host binding, and an invalid setting, each give one notification whose texts, icon,
 * category and button are asserted. Adding the shared entity again marks the shown one new instead
 * of adding another, and deleting either side removes the other. Keys without a descriptor give
 * none. Notifications appear asynchronously, so notification waits for one and then requires
 * exactly one.
 */
package fleet.toolchain.frontend

import com.jetbrains.rhizomedb.Db
import example.jdkKey
import fleet.common.settings.SettingsLocation
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.SettingsNavigationTarget
import fleet.frontend.navigation.settingsViewType
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationIcon
import fleet.frontend.notifications.NotificationState
import fleet.frontend.notifications.commonCategory
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.ui.gotoPanel.shownGotoProvider
import fleet.kernel.change
import fleet.kernel.waitFor
import fleet.toolchain.common.impl.HostOrRoot
import fleet.toolchain.common.impl.SharedInvalidToolchainSettingNotificationEntity
import fleet.toolchain.common.impl.SharedMissingToolchainNotificationEntity
import fleet.toolchain.common.impl.ToolchainBindingRule
import fleet.toolchain.common.impl.bindToolchain
import fleet.toolchain.frontend.api.toolchainNotificationCategory
import fleet.toolchain.frontend.impl.ToolchainGotoProvider
import fleet.toolchain.protocol.ToolchainKey
import noria.model.ActionContext
import noria.ui.events.HandlerScope
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class NotificationsTest : HostTest() {
  private val window = WindowEntity()
  /**
   * Button actions run in a context carrying the window, whose location shows where they navigate.
   */
  private val click = HandlerScope(ActionContext().put(FleetDataKeys.window, window))

  private suspend fun notification(): NotificationEntity {
    waitFor { Db.all(NotificationEntity::class).isNotEmpty() }
    return Db.all(NotificationEntity::class).single()
  }

  @Test
  fun `a missing toolchain of a project root is shown once, as new again, and its Configure opens the toolchain settings`() = hostTest {
    val binding = bind(HostOrRoot.Root(root()))
    val shared = change { add(SharedMissingToolchainNotificationEntity(jdkKey, binding)) }
    val shown = notification()
    assertEquals(listOf("No Java SDK", "Select the JDK that builds the project.", toolchainNotificationCategory.id, jdkKey),
                 listOf(shown.title, shown.subtitle, shown.category, shown.payload))
    assertEquals(NotificationIcon.error, shown.icon)
    assertEquals("Configure", shown.primaryButton!!.label)
    // For a root binding, Configure navigates to the toolchains group of the project-level
    // settings view.
    shown.primaryButton!!.action(click)
    settle()
    assertEquals(settingsViewType to SettingsNavigationTarget.LocationAndGroup(SettingsGroups.TOOLCHAINS, SettingsLocation.PROJECT), window.location)

    // Marking it read and re-adding the shared entity turns it new again without a second
    // notification.
    shown.state = NotificationState.READ
    change { add(SharedMissingToolchainNotificationEntity(jdkKey, binding)) }
    waitFor { shown.state == NotificationState.NEW }
    assertEquals(listOf(shown), Db.all(NotificationEntity::class))
    // Deleting the shown notification also deletes the shared entity.
    change { delete(shown) }
    assertTrue(shared.eid !in Db.entities)
  }

  @Test
  fun `a missing toolchain of a host binding selects it in the panel, and goes with its shared notification`() = hostTest {
    val binding = bind(HostOrRoot.Host("remote"))
    val shared = change { add(SharedMissingToolchainNotificationEntity(jdkKey, binding)) }
    val shown = notification()
    // For a host binding the button is Select, which opens the panel on that binding.
    assertEquals("Select", shown.primaryButton!!.label)
    shown.primaryButton!!.action(click)
    settle()
    assertEquals(binding, (shownGotoProvider as ToolchainGotoProvider).binding)
    // Deleting the shared entity removes the shown notification.
    change { delete(shared) }
    assertTrue(shown.eid !in Db.entities)
  }

  @Test
  fun `an invalid setting is shown once as a warning, as new again, and goes with its shared notification`() = hostTest {
    val shared = change { add(SharedInvalidToolchainSettingNotificationEntity(jdkKey)) }
    val shown = notification()
    // An invalid setting goes to the common category with a warning icon, not to the toolchain
    // category.
    assertEquals(listOf("Java SDK changed to default", commonCategory.id, NotificationIcon.warning), listOf(shown.title, shown.category, shown.icon))
    shown.state = NotificationState.READ
    change { add(SharedInvalidToolchainSettingNotificationEntity(jdkKey)) }
    waitFor { shown.state == NotificationState.NEW }
    assertEquals(listOf(shown), Db.all(NotificationEntity::class))
    change { delete(shown) }
    assertTrue(shared.eid !in Db.entities)
  }

  @Test
  fun `a key without a descriptor gives no notification`() = hostTest {
    val python = ToolchainKey("python")
    // The python key has no registered builder, so neither shared entity gives a notification,
    // even after settle.
    val binding = change { bindToolchain(python, HostOrRoot.Host("local"), ToolchainBindingRule(kind)) }
    change {
      add(SharedMissingToolchainNotificationEntity(python, binding))
      add(SharedInvalidToolchainSettingNotificationEntity(python))
    }
    settle()
    assertTrue(Db.all(NotificationEntity::class).isEmpty())
  }
}
