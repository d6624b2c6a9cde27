// Stand-in for the UI toolkit of the IDE host: a modifier carries an element's tooltip.
package androidx.compose.ui

open class Modifier(val tooltip: String? = null) {
  companion object : Modifier()
}
