package fleet.toolchain.frontend.impl

import fleet.kernel.rete.Match
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The values of the query's matches. */
internal class MatchValues<T>(matches: Flow<Match<T>>) : Flow<T> by matches.map({ it.value })
