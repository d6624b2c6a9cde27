/*
 * Declares the notification category used for toolchain notifications.
 */
package fleet.toolchain.frontend.api

import fleet.frontend.notifications.NotificationCategory

val toolchainNotificationCategory = NotificationCategory("toolchains")
