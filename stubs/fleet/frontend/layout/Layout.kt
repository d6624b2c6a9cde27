// Stand-in for the IDE host's window layout: windows, shown views and dialogs.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.HostEntity
import fleet.api.FileAddress

/** A window: the file its user picks in a file dialog, and where it last navigated. */
class WindowEntity(var pickedFile: FileAddress? = null) : HostEntity() {
  var location: Any? = null
}

class ViewEntity(val viewType: String, val userEntity: Any?) : HostEntity()

fun lastShownView(viewType: String): ViewEntity? = Db.all(ViewEntity::class).lastOrNull { it.viewType == viewType }

enum class ConfirmDialogCommand { CLOSE, KEEP }

class ShowOpts(
  val focus: Boolean = true,
  val preview: Boolean = false,
  val scrollToCenter: Boolean = false,
  val windowEntity: WindowEntity,
)
