// Stand-in for the IDE host's UI toolkit: a context that records what is rendered into it, so that a caller can click it.
package noria

import noria.model.ThemeKey
import noria.ui.events.HandlerScope

annotation class OptOutFromScopes

/** A link or button: its text (a button's is its tooltip), its icon and its click handler. */
class Rendered(val text: String?, val icon: ThemeKey<String>?, val onClick: HandlerScope.() -> Unit)

class NoriaContext {
  val rendered = mutableListOf<Rendered>()
  var tooltip: String? = null
}
