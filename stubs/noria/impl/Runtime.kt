// Stand-in for the IDE host's UI toolkit runtime.
package noria.impl

import noria.ui.events.HandlerScope

object Runtime {
  /** A handler that keeps what it [captures]. */
  fun closure(captures: Array<Any?>, handler: HandlerScope.() -> Unit): HandlerScope.() -> Unit = handler
}
