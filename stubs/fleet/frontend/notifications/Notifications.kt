// Stand-in for the IDE host's notifications: shown notifications, and reporters of the backend's shared ones.
package fleet.frontend.notifications

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.HostEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.rete.Query
import fleet.kernel.rete.collect
import kotlinx.coroutines.launch
import noria.ui.events.HandlerScope
import kotlin.reflect.KClass

data class NotificationCategory(val id: String)

val commonCategory = NotificationCategory("common")

enum class NotificationIcon { error, warning }

enum class NotificationState { NEW, READ }

class NotificationButtonPrimary(val label: String, val action: HandlerScope.() -> Unit)

class NotificationEntity(
  val category: String,
  val title: String,
  val icon: NotificationIcon,
  val subtitle: String?,
  val primaryButton: NotificationButtonPrimary?,
  val payload: Any?,
) : HostEntity() {
  var state = NotificationState.NEW
}

fun ChangeScope.showNotification(
  category: NotificationCategory,
  title: String,
  icon: NotificationIcon,
  subtitle: String? = null,
  primaryButton: NotificationButtonPrimary? = null,
  payload: Any? = null,
): NotificationEntity = add(NotificationEntity(category.id, title, icon, subtitle, primaryButton, payload))

fun ChangeScope.createSimpleNotificationWithText(category: NotificationCategory, title: String, icon: NotificationIcon, text: String): NotificationEntity =
  showNotification(category, title, icon, subtitle = text)

interface SharedNotificationReporter<E : Entity> {
  suspend fun report(notification: E): NotificationEntity?
}

/** Hands every entity of [kClass] that appears to [reporter]. */
fun <E : Entity> ContributionScope.sharedNotificationReporter(kClass: KClass<E>, reporter: SharedNotificationReporter<E>) {
  contributorScope.launch { Query { Db.all(kClass) }.collect { reporter.report(it) } }
}
