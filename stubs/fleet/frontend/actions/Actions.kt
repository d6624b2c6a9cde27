// Stand-in for the IDE host's frontend: the data keys of an action's context.
package fleet.frontend.actions

import fleet.frontend.editor.EditorEntity
import fleet.frontend.layout.WindowEntity
import noria.model.ActionContext
import noria.model.DataKey

object FleetDataKeys {
  val window = DataKey<WindowEntity>("window")
  val editor = DataKey<EditorEntity>("editor")
}

val ActionContext.lastEditorEntity: EditorEntity? get() = this[FleetDataKeys.editor]

fun getWindowEntity(actionContext: ActionContext): WindowEntity = requireNotNull(actionContext[FleetDataKeys.window]) { "No window" }
