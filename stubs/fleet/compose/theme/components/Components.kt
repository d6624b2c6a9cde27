// Stand-in for the IDE host's UI toolkit: buttons and tooltips.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.Rendered
import noria.model.ThemeKey
import noria.ui.events.HandlerScope

data class ButtonStyle(val name: String)

fun ghostButtonStyle(): ButtonStyle = ButtonStyle("ghost")

fun NoriaContext.Button(modifier: Modifier = Modifier, style: ButtonStyle, icon: ThemeKey<String>, onClick: HandlerScope.() -> Unit) {
  rendered += Rendered(modifier.tooltip ?: tooltip, icon, onClick)
}

fun NoriaContext.withTooltip(tooltipText: String, content: () -> Unit) {
  tooltip = tooltipText
  content()
  tooltip = null
}
