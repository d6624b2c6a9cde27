// Stand-in for the IDE host's UI toolkit: a link.
package noria.ui.text

import noria.NoriaContext
import noria.Rendered
import noria.ui.events.HandlerScope

fun NoriaContext.Link(text: String, onClick: HandlerScope.() -> Unit) {
  rendered += Rendered(text, null, onClick)
}
