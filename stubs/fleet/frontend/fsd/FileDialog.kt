// Stand-in for the IDE host's open-file dialog: it hands over the file that the window's user picked.
package fleet.frontend.fsd

import fleet.api.FileAddress
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.WindowEntity

suspend fun showOpenDialog(window: WindowEntity, forceCustomFileDialog: Boolean, onChosen: suspend (FileAddress) -> ConfirmDialogCommand) {
  val file = window.pickedFile ?: return
  if (onChosen(file) == ConfirmDialogCommand.CLOSE) window.pickedFile = null
}
