// Stand-in for the IDE host's icons.
package fleet.frontend.icons

import noria.model.ThemeKey

object IconKeys {
  val close = ThemeKey<String>("close")
  val checkmark = ThemeKey<String>("checkmark")
  val undo = ThemeKey<String>("undo")
}
