// Stand-in for the IDE host's kernel: changes to the one database, sagas and waiting on the database.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Counts the changes applied to the database; every query re-reads when it moves. */
val changes = MutableStateFlow(0L)

fun <S : ChangeScope, T> S.applyChange(f: S.() -> T): T = f().also { changes.value++ }

suspend fun <T> change(f: ChangeScope.() -> T): T = ChangeScope().applyChange(f)

fun <T> CoroutineScope.saga(entity: Entity? = null, body: suspend CoroutineScope.() -> T): Job = launch { body() }

fun ChangeScope.cascadeDelete(entity: Entity, dependent: Entity) {
  Db.cascades.getOrPut(entity.eid) { mutableListOf() } += dependent
}

suspend fun waitFor(condition: () -> Boolean) {
  changes.first { condition() }
}
