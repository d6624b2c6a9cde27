// Stand-in for the IDE host's action model: data keys, action contexts, triggers and the registered actions.
package noria.model

data class ThemeKey<T>(val id: String)

data class Trigger(val id: String)

class DataKey<T>(val name: String)

class ActionContext(private val data: Map<DataKey<*>, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T? = data[key] as T?

  fun <T> put(key: DataKey<T>, value: T): ActionContext = ActionContext(data + (key to value))
}

enum class Propagate { STOP, CONTINUE }

object FleetActionIds {
  object ShowGotoToolchainPanel {
    val id = Trigger("ShowGotoToolchainPanel")
  }
}

/** The actions that the host and its plug-ins registered, by trigger. */
val actions = HashMap<Trigger, (ActionContext) -> Unit>()

fun ActionContext.performAction(trigger: Trigger): Propagate {
  val action = actions[trigger] ?: return Propagate.CONTINUE
  action(this)
  return Propagate.STOP
}

@JvmName("performActionIn")
fun performAction(context: ActionContext, trigger: Trigger): Propagate = context.performAction(trigger)
