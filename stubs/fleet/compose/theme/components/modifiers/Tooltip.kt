// Stand-in for the IDE host's UI toolkit: a tooltip modifier.
package fleet.compose.theme.components.modifiers

import androidx.compose.ui.Modifier

fun Modifier.tooltip(tooltipText: String): Modifier = Modifier(tooltipText)
