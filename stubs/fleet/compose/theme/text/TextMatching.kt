// Stand-in for the IDE host's UI toolkit: text matching in lists.
package fleet.compose.theme.text

object TextMatching {
  interface Matcher
}
