// Stand-in for the UI toolkit of the IDE host: marks a function that renders UI.
package androidx.compose.runtime

annotation class Composable
