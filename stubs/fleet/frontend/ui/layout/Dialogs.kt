// Stand-in for the IDE host's dialogs.
package fleet.frontend.ui.layout

import noria.model.Trigger

val closeDialogAction = Trigger("closeDialog")
