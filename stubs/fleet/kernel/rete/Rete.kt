// Stand-in for the IDE host's reactive queries: each query is read again after every change.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.kernel.changes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform

class Query<T>(val produce: () -> List<T>)

class Match<T>(val value: T)

fun <E : Entity> each(type: EntityType<E>): Query<E> = Query { Db.all(type.kClass) }

fun <T, R : Any> Query<T>.mapNotNull(f: (T) -> R?): Query<R> = Query { produce().mapNotNull(f) }

fun <T> Query<T>.distinct(): Query<T> = Query { produce().distinct() }

fun <T> query(f: () -> T): Query<T> = Query { listOf(f()) }

/** Hands each value to [body] once, the first time the query gives it. */
suspend fun <T> Query<T>.collect(body: suspend (T) -> Unit) {
  val seen = HashSet<T>()
  changes.collect { produce().filter(seen::add).forEach { body(it) } }
}

fun <T> Query<T>.matchesFlow(): Flow<Match<T>> =
  changes.map { produce() }.distinctUntilChanged().transform { values -> values.forEach { emit(Match(it)) } }
